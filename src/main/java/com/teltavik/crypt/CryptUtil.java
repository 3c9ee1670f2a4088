/*
 * Encrypts and decrypts UTF-8 text with Triple DES in ECB mode and PKCS5 padding, carrying the
 * ciphertext as unwrapped Base64. Both methods build their Cipher through the same key helper and
 * return an empty string on any failure.
 */
package com.teltavik.crypt;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES加密后Base64，密钥按字节补足24位
 */
public class CryptUtil {

	public static String encryptBy3DesAndBase64(String data, String key) {
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 解不开时返回 "" */
	public static String decryptBy3DesAndBase64(String data, String key) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] k = new byte[24];
		byte[] b = key.getBytes("UTF-8");
		// A key longer than 24 bytes is cut to 24; a shorter one is padded with zero bytes, so a
		// 16-byte key leaves bytes 16 to 23 at zero.
		System.arraycopy(b, 0, k, 0, Math.min(b.length, 24));
		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(k, "DESede"));
		return c;
	}
}
