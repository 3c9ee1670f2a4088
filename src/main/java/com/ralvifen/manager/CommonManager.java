package com.ralvifen.manager;

public class CommonManager {

	/**
	 * null、空串或只有空白时为true
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
