/*
 * Carries the hRet and checkResult strings of a redeem-code check, exposed read-only.
 */
package com.teltavik.tools;

/**
 * 兑换码校验的响应，由XMLUtil按元素名填充
 */
public class CheckRedeemRsp {

	private String hRet;
	private String checkResult;

	public String getHRet() {
		return hRet;
	}

	public String getCheckResult() {
		return checkResult;
	}
}
