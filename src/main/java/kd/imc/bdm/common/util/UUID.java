/*
 * Generates 32-character lowercase hex serials, either random or time-prefixed.
 */
package kd.imc.bdm.common.util;

import java.util.concurrent.ThreadLocalRandom;

/**
 * 流水号生成：32 位小写十六进制，无连字符。
 */
public class UUID {

    private UUID() {
    }

    /**
     * 随机流水号
     */
    public static String randomUUID() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 按时间递增的流水号：前 12 位为毫秒时间，后 20 位随机
     */
    public static String next() {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        // 12 hex digits of epoch millis, then two 10-digit parts, each random below 2^40.
        return String.format("%012x%010x%010x", System.currentTimeMillis(), r.nextLong(0x10000000000L), r.nextLong(0x10000000000L));
    }
}
