/*
 * Both ciphers are built once from the same DES key in the constructor, so one instance serves
 * repeated encrypt and decrypt calls. encryptToHex turns UTF-8 text into padded ciphertext and
 * then lowercase hex; decryptHex parses the hex back and decrypts it.
 */
package com.tellelix.sdk.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of locally cached text, written as hex.
 */
public class DesCipher {
    private static final byte[] KEY = "midsdk01".getBytes(StandardCharsets.UTF_8);
    private final Cipher encryptCipher;
    private final Cipher decryptCipher;

    public DesCipher() throws Exception {
        javax.crypto.SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY));
        encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        encryptCipher.init(Cipher.ENCRYPT_MODE, key);
        decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        decryptCipher.init(Cipher.DECRYPT_MODE, key);
    }

    public String encryptToHex(String text) throws Exception {
        // PKCS5 padding rounds up to whole 8-byte blocks: 5 bytes of text give 8 bytes and 16 hex
        // digits, while 8 bytes give 16 bytes and 32 digits.
        byte[] bytes = encryptCipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    public String decryptHex(String hex) throws Exception {
        // Two hex digits make one byte; an odd trailing digit is dropped by the division.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(decryptCipher.doFinal(bytes), StandardCharsets.UTF_8);
    }
}
