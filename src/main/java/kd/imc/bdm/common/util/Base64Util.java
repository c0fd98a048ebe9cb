/*
 * Encodes text to standard Base64 after turning it into bytes with a named charset.
 */
package kd.imc.bdm.common.util;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * Base64 编码
 */
public class Base64Util {

    private Base64Util() {
    }

    /**
     * 按字符集取字节后做标准 Base64 编码，null 返回 null
     */
    public static String encode(String content, String charset) {
        // An unknown charset name makes Charset.forName throw.
        return content == null ? null : Base64.getEncoder().encodeToString(content.getBytes(Charset.forName(charset)));
    }
}
