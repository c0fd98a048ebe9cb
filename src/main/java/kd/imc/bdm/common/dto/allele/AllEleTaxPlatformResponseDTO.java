/*
 * Returns the login page result together with the parameters the page was opened with.
 */
package kd.imc.bdm.common.dto.allele;

import java.util.HashMap;
import java.util.Map;

/**
 * 税局登录界面(bdm_tax_login)登录成功后返回给调用方的结果，customParams 带回打开时的参数(如 checkAuth)
 */
public class AllEleTaxPlatformResponseDTO {
    private Map<String, Object> customParams = new HashMap<>(4);

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        // A null argument is replaced by a fresh map, so getCustomParams never returns null and
        // callers can put into it directly.
        this.customParams = customParams == null ? new HashMap<>(4) : customParams;
    }
}
