/*
 * Hashes text to an MD5 hex digest using Commons Codec.
 */
package kd.imc.bdm.common.util;

import org.apache.commons.codec.digest.DigestUtils;

public class MD5 {
    private MD5() {
    }

    /**
     * UTF-8 文本的 MD5 摘要，32 位小写十六进制
     */
    public static String md5Hex(String text) {
        return DigestUtils.md5Hex(text);
    }
}
