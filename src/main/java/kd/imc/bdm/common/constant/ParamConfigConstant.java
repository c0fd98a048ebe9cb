/*
 * Collects fixed values of parameter configuration entries, grouped by entry in nested holder
 * classes.
 */
package kd.imc.bdm.common.constant;

/**
 * 参数配置(invsm_param_configuration)的取值
 */
public class ParamConfigConstant {

    private ParamConfigConstant() {
    }

    /**
     * botp_bill_need_error_callback：业务系统编码 -> 是否通过BOTP回调系统单据
     */
    public static class ErrorCallBack {
        /**
         * Value of the entry that turns the BOTP bill callback on; it is compared as a string.
         */
        public static final String YES = "1";

        private ErrorCallBack() {
        }
    }
}
