/*
 * Both result strings stay null until they are assigned from outside, because there are no
 * setters.
 */
package com.teltavik.beans;

/**
 * 银联插件的支付结果
 */
public class upomp {

	private String respCode;
	private String respDesc;

	public String getRespCode() {
		return respCode;
	}

	public String getRespDesc() {
		return respDesc;
	}
}
