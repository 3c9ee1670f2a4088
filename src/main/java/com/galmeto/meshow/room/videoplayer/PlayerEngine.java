package com.galmeto.meshow.room.videoplayer;

import java.security.MessageDigest;

/**
 * Stand-in for the native engine's request signing: the credential as hex text and an MD5 of
 * text plus key. The stand-in servers take both as opaque values.
 */
public class PlayerEngine {

	public static String EncodeUserNameAndPassword(String text) {
		return text == null ? null : hex(text.getBytes());
	}

	public static String EncodeMD5(String text, String key) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest((text + key).getBytes("UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x & 0xff));
		return s.toString();
	}
}
