/*
 * Encrypts and decrypts request and response bodies with AES under the single key in the static
 * key field, converting strings to and from UTF-8 and optionally Base64. The static helpers all go
 * through a lazily created singleton, whose constructor builds one encrypt Cipher and one decrypt
 * Cipher. Errors are printed and then dropped: decrypt helpers return "" and encrypt helpers
 * return null or "", so callers see a failure only as empty output. key is read only in
 * initCiphers, so changing it after getInstance has first run does not affect the existing
 * instance.
 */
package com.tormerel;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil2 {

    public SecretKeySpec keySpec;
    public Cipher encryptCipher;
    public Cipher decryptCipher;
    /**
     * Its ASCII bytes become the raw key, so its length must be 16, 24 or 32 characters for AES to
     * initialise.
     */
    public static String key = "YOUR_AES_KEY_16B";

    public AesUtil2() {
        initCiphers();
    }

    /**
     * Base64 text is decoded and then decrypted as one whole buffer. Any failure, including the
     * null that decryptRange returns for an empty buffer, ends in the catch block and yields "".
     */
    public static String decryptBase64(String base64s) {
        if (base64s == null) {
            return "";
        }
        String out = "";
        try {

            byte[] inBuff = Base64.decode(base64s, Base64.DEFAULT);
            byte[] outBuff = getInstance().decryptRange(inBuff, 0, inBuff.length);
            out = new String(outBuff, "utf-8");


        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Same as decryptBase64, but the input is already raw cipher bytes. This is how GameTimeApi
     * reads the HTTP reply, and a null reply gives "".
     */
    public static String decryptBytes(byte[] inputs) {
        if (inputs == null) {
            return "";
        }
        String out = "";
        try {

            byte[] outBuff = getInstance().decryptRange(inputs, 0, inputs.length);
            out = new String(outBuff, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Returns null when the buffer is null, when len is not positive, or when doFinal throws.
     * doFinal resets the shared cipher, so it can be reused on the next call.
     */
    public byte[] decryptRange(byte[] inBuff, int off, int len) {
        byte[] outBuff = null;
        if (inBuff != null && len > 0) {
            try {
                outBuff = decryptCipher.doFinal(inBuff, off, len);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outBuff;
    }

    /**
     * If anything here throws, the ciphers stay null. Every later encrypt or decrypt then fails
     * inside its own try block and returns null or "".
     */
    private void initCiphers() {
        try {
            keySpec = new SecretKeySpec(key.getBytes("ASCII"), "AES");
            encryptCipher = Cipher.getInstance("AES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec);
            decryptCipher = Cipher.getInstance("AES");
            decryptCipher.init(Cipher.DECRYPT_MODE, keySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null input gives null. An empty string also gives null, because encryptBytes skips
     * zero-length input.
     */
    public static byte[] encryptToBytes(String inputs) {
        if (inputs == null) {
            return null;
        }
        byte[] outBuff = null;
        try {
            byte[] inBuff = inputs.getBytes("utf-8");
            outBuff = getInstance().encryptBytes(inBuff);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return outBuff;
    }

    /**
     * Base64.DEFAULT wraps the output with line breaks. A null cipher result makes encodeToString
     * throw, which the catch turns into "".
     */
    public static String encryptToBase64(String inputs) {
        if (inputs == null) {
            return "";
        }
        String out = "";
        try {
            byte[] inBuff = inputs.getBytes("utf-8");
            byte[] outBuff = getInstance().encryptBytes(inBuff);
            out = Base64.encodeToString(outBuff, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Empty input gives null rather than the ciphertext of an empty message.
     */
    public byte[] encryptBytes(byte[] inputs) {
        byte[] outBuff = null;
        try {
            if (inputs != null && inputs.length > 0) {
                outBuff = encryptCipher.doFinal(inputs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outBuff;
    }

    public static AesUtil2 instance;

    /**
     * Lazily creates the one shared instance; the method is synchronized, so concurrent first
     * calls still build it only once.
     */
    public static synchronized AesUtil2 getInstance() {
        if (instance == null) {
            instance = new AesUtil2();
        }
        return instance;
    }

}
