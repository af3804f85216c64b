/*
 * Holds one AES key and a pair of ciphers that are built from it once, when the class loads. The
 * encrypt and decrypt helpers run a whole byte array through those ciphers and return null on any
 * failure.
 */
package com.tormerel;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil 
{
	public static String key;
	static {
		key = "AESKEYPLACEHOLDERBASE6==";
		// The literal is Base64 text, and its decoded bytes become the key string. The next static
		// block turns that string back into ASCII bytes, so this block must run first, as textual
		// order guarantees.
		key = new String(Base64.decode(key, Base64.DEFAULT));
	}
	public static Cipher encryptCipher;
	public static Cipher decryptCipher;
	static
	{
		SecretKeySpec secretKeySpec;
		try {
			byte[] rawKey = key.getBytes("ASCII");
			secretKeySpec = new SecretKeySpec(rawKey, "AES");
			encryptCipher = Cipher.getInstance("AES");
			encryptCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
			decryptCipher = Cipher.getInstance("AES");
			decryptCipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String encryptName = "en";
	public static String decryptName = "de";
	
	/**
	 * Returns null if doFinal throws or if decryptCipher was never set, because the resulting
	 * exception is swallowed too; callers must check for null.
	 */
	public static byte[] decrypt(byte[] data)
	{
		byte[] ret = null;
		try {
			ret = decryptCipher.doFinal(data);
		} catch (Exception e) {
		}
		return ret;
	}
	
	public static byte[] encrypt(byte[] data)
	{
		byte[] ret = null;
		try {
			ret = encryptCipher.doFinal(data);
		} catch (Exception e) {
		}
		return ret;
	}
}
