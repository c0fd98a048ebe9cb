/*
 * Encrypts UTF-8 text to Base64 SM4 ciphertext and back, with Bouncy Castle doing the block work.
 * Both public methods go through crypt, which builds a fresh padded cipher on every call, so no
 * cipher state is shared between calls; keyBytes supplies the 16 key bytes. Bad Base64, bad keys
 * and failed final blocks all surface as IllegalArgumentException.
 */
package kd.imc.bdm.lqpt.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.DecoderException;
import org.bouncycastle.util.encoders.Hex;

/**
 * 乐企报文加解密：SM4/ECB/PKCS7 填充，明文 UTF-8，密文 Base64。
 * 秘钥为 32 位十六进制（16 字节）；否则取其 UTF-8 字节，须正好 16 字节。
 */
public class SM4Util {

    private SM4Util() {
    }

    public static String encryptEcb(String key, String plainText) {
        byte[] out = crypt(true, key, plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decryptEcb(String key, String cipherText) {
        byte[] in;
        try {
            in = Base64.getDecoder().decode(cipherText.trim());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("密文不是Base64文本", e);
        }
        return new String(crypt(false, key, in), StandardCharsets.UTF_8);
    }

    private static byte[] crypt(boolean encrypt, String key, byte[] in) {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
        cipher.init(encrypt, new KeyParameter(keyBytes(key)));
        // getOutputSize is an upper bound that leaves room for padding, so len tracks the bytes
        // really written and only those are copied out.
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int len = cipher.processBytes(in, 0, in.length, out, 0);
        try {
            // doFinal adds PKCS7 padding on encrypt and checks and strips it on decrypt, so bad
            // padding fails here rather than in processBytes.
            len += cipher.doFinal(out, len);
        } catch (InvalidCipherTextException | IllegalStateException | DataLengthException e) {
            throw new IllegalArgumentException("SM4解密失败：" + e.getMessage(), e);
        }
        byte[] result = new byte[len];
        System.arraycopy(out, 0, result, 0, len);
        return result;
    }

    private static byte[] keyBytes(String key) {
        if (key == null) {
            throw new IllegalArgumentException("SM4秘钥为空");
        }
        // A key of exactly 32 characters is read only as hex, giving 16 bytes, and is never
        // retried as text; other lengths must encode to 16 UTF-8 bytes, so multibyte characters
        // count more than once.
        if (key.length() == 32) {
            try {
                return Hex.decode(key);
            } catch (DecoderException e) {
                throw new IllegalArgumentException("SM4秘钥须为32位十六进制或16字节");
            }
        }
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        if (bytes.length != 16) {
            throw new IllegalArgumentException("SM4秘钥须为32位十六进制或16字节");
        }
        return bytes;
    }
}
