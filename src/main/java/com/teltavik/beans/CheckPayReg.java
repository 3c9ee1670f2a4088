/*
 * Immutable holder for a payment-list check response: the constructor sets all seven values once,
 * and the class has no setters, so a built instance never changes.
 */
package com.teltavik.beans;

/**
 * 支付名单检查的响应
 */
public class CheckPayReg {

	private String imsi;
	private String mdn;
	private String passwd;
	private int smsUp;
	private int hRet;
	private int status;
	private int usertype;

	public CheckPayReg(String imsi, String mdn, String passwd, int smsUp, int hRet, int status, int usertype) {
		this.imsi = imsi;
		this.mdn = mdn;
		this.passwd = passwd;
		this.smsUp = smsUp;
		this.hRet = hRet;
		this.status = status;
		this.usertype = usertype;
	}

	public int getHRet() {
		return hRet;
	}

	public int getStatus() {
		return status;
	}

	public String getMdn() {
		return mdn;
	}

	public String getPasswd() {
		return passwd;
	}

	public int getUsertype() {
		return usertype;
	}
}
