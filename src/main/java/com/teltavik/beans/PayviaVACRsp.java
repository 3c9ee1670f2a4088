/*
 * Response holder with no constructor or setters; its fields are assigned from outside, and each
 * getter returns null until that happens.
 */
package com.teltavik.beans;

/**
 * VAC话费支付的响应
 */
public class PayviaVACRsp {

	private String hRet;
	private String status;
	private String encrypt;

	public String getHRet() {
		return hRet;
	}

	public String getStatus() {
		return status;
	}

	public String getEncrypt() {
		return encrypt;
	}
}
