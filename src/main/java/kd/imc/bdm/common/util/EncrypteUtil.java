package kd.imc.bdm.common.util;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 签名摘要工具
 */
public class EncrypteUtil {

    private EncrypteUtil() {
    }

    /**
     * 对内容做 SHA-256 摘要，返回 64 位小写十六进制串(注册时其前 16 位用作响应数据的 AES 密钥)
     */
    public static String enc2Hex(String content) {
        return DigestUtils.sha256Hex(content == null ? "" : content);
    }
}
