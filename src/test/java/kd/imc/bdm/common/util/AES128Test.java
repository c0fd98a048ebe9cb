/*
 * Checks the AES128 helpers: the GCM pair round-trips a text, and both ECB encryptors return an
 * empty string for a five-character key.
 */
package kd.imc.bdm.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class AES128Test {

    private static final String KEY = "abcd1234EFGH5678";

    @Test
    void gcmRoundTripKeepsTheIvCipherTagLayout() throws Exception {
        String text = "{\"invoiceNo\":\"发票00000101\"}";
        String encrypted = AES128.encrypt(text, KEY);
        assertEquals(text, AES128.decrypt(encrypted, KEY));
        byte[] message = Base64.getDecoder().decode(encrypted);
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        // 12 bytes of IV, then ciphertext as long as the UTF-8 text, then a 16-byte tag.
        assertEquals(12 + plain.length + 16, message.length);
    }

    @Test
    void ecbEncryptionNeedsASixteenCharacterKey() throws Exception {
        assertEquals("", AES128.aesEncrypt("data", "short"));
        assertEquals("", AES128.encryptOld("data", "short"));
    }
}
