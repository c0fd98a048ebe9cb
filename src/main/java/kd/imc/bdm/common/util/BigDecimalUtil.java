/*
 * Normalises numeric text by dropping redundant trailing zeros and leaves unparseable input
 * unchanged.
 */
package kd.imc.bdm.common.util;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

/**
 * 数值文本工具
 */
public class BigDecimalUtil {

    private BigDecimalUtil() {
    }

    /**
     * 去掉数值文本末尾多余的 0，如 "12.5000" 得 "12.5"、"100.00" 得 "100"；空白或非数值原样返回
     */
    public static String getBigDecimalStr(String value) {
        if (StringUtils.isBlank(value)) {
            return value;
        }
        try {
            // toPlainString avoids exponent form, so the 1E+2 that stripTrailingZeros yields for
            // "100.00" prints as "100". Surrounding spaces are trimmed only on this path.
            return new BigDecimal(value.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
