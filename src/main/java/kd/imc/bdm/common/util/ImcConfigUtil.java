/*
 * Serves parameter configuration by type from a cache and falls back to the database on a miss.
 * putCache queries every config_key and config_value row of the type and caches the map as JSON
 * for an hour. removeCache drops the entry, so the next read reloads it from the database.
 */
package kd.imc.bdm.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.enums.CacheKeyEnum;

/**
 * 参数配置(invsm_param_configuration)读取工具：按配置类型(config_type)读取 config_key -> config_value，
 * 结果以 JSON 缓存在 CacheHelper 中，缓存键即配置类型。
 */
public class ImcConfigUtil {

    private static final String ENTITY = "invsm_param_configuration";

    /** 缓存保留时间(秒) */
    private static final int CACHE_TIMEOUT = 3600;

    private ImcConfigUtil() {
    }

    /**
     * 读取一个配置类型的全部配置，先读缓存，缓存没有时从数据库读并放入缓存；没有配置时返回空 Map
     */
    public static Map<String, String> getValue(String configType) {
        String cached = CacheHelper.get(configType);
        // A blank cached text counts as a miss.
        if (StringUtils.isNotBlank(cached)) {
            return JSON.parseObject(cached, new TypeReference<HashMap<String, String>>() {
            });
        }
        return putCache(configType);
    }

    /**
     * 读取一个配置项的值，没有时返回 null
     */
    public static String getValue(String configType, String configKey) {
        // The map from getValue is never null, so a missing key simply gives null here.
        return getValue(configType).get(configKey);
    }

    public static String getValue(CacheKeyEnum cacheKeyEnum) {
        return getValue(cacheKeyEnum.getConfigType(), cacheKeyEnum.getConfigKey());
    }

    public static void removeCache(String configType) {
        CacheHelper.remove(configType);
    }

    /**
     * 从数据库重新读取一个配置类型并放入缓存(没有配置时不缓存)，返回读到的配置
     */
    public static Map<String, String> putCache(String configType) {
        Map<String, String> config = new HashMap<>(16);
        QFilter filter = new QFilter("config_type", "=", configType);
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, "config_key,config_value", filter.toArray())) {
            // When the rows repeat a key, the value from the last of those rows is kept.
            config.put(row.getString("config_key"), row.getString("config_value"));
        }
        // Empty results are not cached, so a type with no rows goes to the database on every read.
        if (!config.isEmpty()) {
            CacheHelper.put(configType, JSON.toJSONString(config), CACHE_TIMEOUT);
        }
        return config;
    }
}
