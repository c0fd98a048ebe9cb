/*
 * Generates codes from a prefix, the current local time to the second, and a run of random digits.
 */
package kd.imc.bdm.common.util;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * 编码生成工具
 */
public class NumberGenerateUtil {

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /**
     * One SecureRandom instance is shared by all calls.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private NumberGenerateUtil() {
    }

    /**
     * 前缀 + 当前时间(yyyyMMddHHmmss) + randomLength 位随机数字，如 FK20240101120000123
     */
    public static String generateByPrefixWithRandom(String prefix, int randomLength) {
        StringBuilder sb = new StringBuilder(prefix).append(LocalDateTime.now().format(TIME_FORMAT));
        for (int i = 0; i < randomLength; i++) {
            // Each digit is drawn from 0–9 independently, so leading zeros can occur. Two calls
            // within the same second differ only in these digits; with randomLength 3 there are
            // 1000 possible suffixes.
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
