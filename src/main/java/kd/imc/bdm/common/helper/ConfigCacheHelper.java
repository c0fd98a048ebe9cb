/*
 * Reads a parameter value as an integer. It checks the cache first and queries
 * invsm_param_configuration only on a miss.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.util.CacheHelper;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 按配置键读取参数配置(invsm_param_configuration)，结果缓存一小时
 */
public class ConfigCacheHelper {

    private static final String CACHE_PREFIX = "imc_param_config_";

    private ConfigCacheHelper() {
    }

    /**
     * 配置值转为整数，没有配置或不是整数时返回 0
     */
    public static int getIntegerValueByParamConfig(String configKey) {
        String value = CacheHelper.get(CACHE_PREFIX + configKey);
        if (value == null) {
            DynamicObject row = QueryServiceHelper.queryOne("invsm_param_configuration", "config_value",
                    new QFilter("config_key", "=", configKey).toArray());
            // A missing row or null value is cached as an empty string, so later calls hit the
            // cache instead of querying again; spaces are trimmed before caching.
            value = row == null ? "" : StringUtils.defaultString(row.getString("config_value")).trim();
            // 3600 is the lifetime argument; a changed configuration is seen only after the entry
            // expires.
            CacheHelper.put(CACHE_PREFIX + configKey, value, 3600);
        }
        // Examples: a stored value of space, 12, space is trimmed to 12 and gives 12; abc or an
        // empty value gives 0, so 0 also means not configured.
        return NumberUtils.toInt(value, 0);
    }
}
