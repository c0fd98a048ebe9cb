/*
 * Checks whether a string is an 11-digit mainland mobile number.
 */
package kd.imc.bdm.common.util;

import java.util.regex.Pattern;

/**
 * 常用格式校验
 */
public class RegexUtil {

    /** 中国大陆手机号：1 开头，第二位 3-9，共 11 位 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private RegexUtil() {
    }

    public static boolean isMobile(String mobile) {
        // Null returns false, and surrounding spaces are trimmed before matching.
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }
}
