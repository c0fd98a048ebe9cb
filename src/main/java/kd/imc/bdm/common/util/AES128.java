/*
 * Encrypts and decrypts strings with AES under a key taken from the UTF-8 bytes of a
 * caller-supplied string, and returns the ciphertext as Base64. encrypt and decrypt are a matched
 * pair: encrypt writes a 12-byte GCM IV, then the ciphertext and its 16-byte tag, and decrypt
 * reads that same layout back. encryptOld and aesEncrypt are encryption-only ECB/PKCS5Padding
 * variants with no IV. Their output cannot be read by decrypt.
 */
package kd.imc.bdm.common.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.message.exception.MsgException;

import org.apache.commons.codec.binary.Base64;

public class AES128 {


    public static final String PASS_WORD = "PLACEHOLDER_KEY1";

    private static final String ENCODING = "UTF-8";
    private static final Log LOGGER = LogFactory.getLog(AES128.class);

    /**
     * 加密字符串
     * @param content 需要加密的字符串
     * @param passwd  加密密钥，长度必须是16字节
     * @return 标准Base64编码后的密文字符串
     * @throws GeneralSecurityException
     * @throws UnsupportedEncodingException
     */
    public static String encrypt(String content, String passwd) throws GeneralSecurityException, UnsupportedEncodingException {
        if (StringUtils.isEmpty(content)) {
            return content;
        }
        // The key is the raw UTF-8 bytes of passwd, so its byte length must be 16, 24 or 32, or
        // cipher init throws InvalidKeyException.
        SecretKey key = new SecretKeySpec(passwd.getBytes(ENCODING), "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is supplied, so the provider generates a fresh random one on each call.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // 初始向量由GCM自动生成，长度为12字节
        final byte[] iv = cipher.getIV();
        assert iv.length == 12;
        byte[] contentByte = content.getBytes(ENCODING);
        byte[] encryptData = cipher.doFinal(contentByte);
        assert encryptData.length == contentByte.length + 16;
        // Example: a 5-byte content gives 12 + 5 + 16 = 33 bytes, which Base64 encodes as 44
        // characters.
        byte[] message = new byte[12 + contentByte.length + 16];
        System.arraycopy(iv, 0, message, 0, 12);
        System.arraycopy(encryptData, 0, message, 12, encryptData.length);
        return Base64.encodeBase64String(message);

    }


    /**
     * 解密字符串
     * @param content   加密后的密文字符串
     * @param passwd    密钥
     * @return 原文字符串
     * @throws GeneralSecurityException
     * @throws UnsupportedEncodingException
     */

    public static String decrypt(String content, String passwd) throws GeneralSecurityException, UnsupportedEncodingException {
        // A null or empty input is returned unchanged, mirroring encrypt.
        if (StringUtils.isEmpty(content)) {
            return content;
        }
        byte[] message = Base64.decodeBase64(content);

        // GCM的TAG长度为16字节，与AES的块长度相同
        if (message.length < 12 + 16) {
            throw new IllegalArgumentException();
        }
        SecretKey key = new SecretKeySpec(passwd.getBytes(ENCODING), "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Takes the IV from the first 12 bytes and uses a 128-bit tag, matching the layout built
        // by encrypt.
        GCMParameterSpec params = new GCMParameterSpec(128, message, 0, 12);
        cipher.init(Cipher.DECRYPT_MODE, key, params);
        // Decrypts everything after the IV. GCM checks the trailing tag here and throws
        // AEADBadTagException if the data or the key does not match.
        byte[] decryptData = cipher.doFinal(message, 12, message.length - 12);

        return new String(decryptData, StandardCharsets.UTF_8);
    }


    /**
     * AES/ECB 模式加密，密钥长度须为16，否则返回空串
     */
    public static String encryptOld(String content, String password) throws Exception {
        // Concatenating with an empty string turns a null password into "null", which then fails
        // the length check.
        password = password + "";
        int l = password.length();
        // The length check counts chars, not bytes. The key is still built from the UTF-8 bytes.
        if (l != 16) {
            return "";
        }
        byte[] raw = password.getBytes("utf-8");
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance(getFinal());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        // Empty or null content yields an empty string only after the cipher has already been
        // initialised with the key.
        if (StringUtils.isEmpty(content)) {
            return "";
        } else {
            byte[] encrypted = cipher.doFinal(content.getBytes("utf-8"));
            return new Base64().encodeToString(encrypted);
        }
    }

    private static String getFinal() {
        return "AES/ECB/PKCS5Padding";
    }

    /**
     * aes 统一ECB+PKCS5Padding 模式加密
     */
    public static String aesEncrypt(String content, String encryptkey) {
        // A wrong key length is logged and returns an empty string rather than throwing, and a
        // null key throws NullPointerException here.
        if(encryptkey.length() != 16) {
            LOGGER.error("发票云请求参数加密错误：" + encryptkey.length());
            return "";
        }
        try {
            byte[] raw = encryptkey.getBytes(StandardCharsets.UTF_8.name());
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            char[] modeChars = new char[]{'E','C','B','/','P','K','C','S','5','P','a','d','d','i','n','g'};

            // The assembled transformation is "AES/ECB/PKCS5Padding", the same one getFinal
            // returns, so equal inputs always produce equal ciphertext.
            Cipher cipher = Cipher.getInstance("AES" + "/" + String.valueOf(modeChars));
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8.name()));
            return new Base64().encodeToString(encrypted);
        } catch (Exception e) {
            LOGGER.error("请求发票云参数加密失败", e);
            throw new MsgException(e, ResManager.loadKDString("请求发票云参数加密失败", "AES128_1", "imc-bdm-common"));
        }
    }


}
