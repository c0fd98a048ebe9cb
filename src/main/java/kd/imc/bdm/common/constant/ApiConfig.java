/*
 * Holds the two API processing limits as process-wide values: 500 documents and 50000 detail lines
 * until the settings save replaces them.
 */
package kd.imc.bdm.common.constant;

/**
 * API 处理上限（全局变量）：单次处理单据数与明细行数，由 API 参数设置（invsm_apiconfig_setting）保存时更新。
 */
public class ApiConfig {
    private static volatile int disposeLimit = 500;
    private static volatile int detailLimit = 50000;

    private ApiConfig() {
    }

    /**
     * Synchronized so two concurrent saves cannot interleave and leave one limit from each call;
     * the volatile fields make the new values visible to other threads.
     */
    public static synchronized void setApiConfigLimit(int disposeLimit, int detailLimit) {
        ApiConfig.disposeLimit = disposeLimit;
        ApiConfig.detailLimit = detailLimit;
    }
}
