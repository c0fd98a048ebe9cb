/*
 * Names parameter configuration entries by type and key; ImcConfigUtil reads each value using
 * both.
 */
package kd.imc.bdm.common.enums;

/**
 * 参数配置项：配置类型(config_type)与配置键(config_key)，由 ImcConfigUtil 读取
 */
public enum CacheKeyEnum {

    /** 单据合并可选的表头扩展字段，逗号分隔 */
    BDM_MERGE_BILL_HEAD_FIELD("bdm_merge_config", "bill_head_field"),
    /** 单据合并可选的明细扩展字段，逗号分隔 */
    BDM_MERGE_BILL_DETAIL_FIELD("bdm_merge_config", "bill_detail_field");

    /**
     * Both merge entries share the type bdm_merge_config and differ only by key.
     */
    private final String configType;
    private final String configKey;

    CacheKeyEnum(String configType, String configKey) {
        this.configType = configType;
        this.configKey = configKey;
    }

    public String getConfigType() {
        return configType;
    }

    public String getConfigKey() {
        return configKey;
    }
}
