/*
 * Holds the login type codes returned in AllEleLoginResponseDTO.loginType.
 */
package kd.imc.bdm.common.constant.allele;

/**
 * 电子税局账号登录方式
 */
public class AllEleLonType {
    /** 自动登录，无需弹出登录界面 */
    public static final String AUTO_LOGIN = "1";

    private AllEleLonType() {
    }
}
