/*
 * Keeps one shared instance, created at class load, whose encrypt value each setEncrypt call
 * replaces.
 */
package com.teltavik.tools;

/**
 * 保存VAC支付成功后返回的encrypt值
 */
public class Utilities {

	private static Utilities instance = new Utilities();
	private String encrypt;

	public static Utilities getInstances() {
		return instance;
	}

	public void setEncrypt(String encrypt) {
		this.encrypt = encrypt;
	}
}
