/*
 * Serializable bean holding a policy code and a description. IssuePolicyHelper fills it from the
 * invoice's bizcontrol JSON, where fastjson maps the keys policyCode and policyDesc onto these
 * properties.
 */
package kd.imc.bdm.common.openapi;

import java.io.Serializable;

/**
 * 业务管控信息：开票请求带来的管控策略，回调时原样带回给业务系统(bizControl)
 */
public class BizControlVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String policyCode;
    private String policyDesc;

    public String getPolicyCode() {
        return policyCode;
    }

    public void setPolicyCode(String policyCode) {
        this.policyCode = policyCode;
    }

    public String getPolicyDesc() {
        return policyDesc;
    }

    public void setPolicyDesc(String policyDesc) {
        this.policyDesc = policyDesc;
    }
}
