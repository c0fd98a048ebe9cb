/*
 * Upper-cases only the first character of a string by delegating to commons-lang
 * StringUtils.capitalize.
 */
package kd.imc.bdm.lqpt.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * 乐企通用工具
 */
public class CommonUtil {

    private CommonUtil() {
    }

    /**
     * 首字母大写，如 nsrmc 得 Nsrmc；空串原样返回
     */
    public static String toUpperFirstOne(String name) {
        return StringUtils.capitalize(name);
    }
}
