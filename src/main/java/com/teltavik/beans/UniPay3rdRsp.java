/*
 * Holds the response fields of a third-party payment request as strings. There are no setters, so
 * values come only from outside assignment, and a field that is never assigned stays null. Getter
 * names use their own casing, such as getMENO for meno and getHRet for hRet, and callers must
 * match them.
 */
package com.teltavik.beans;

/**
 * 第三方支付(支付宝、神州付、银联)请求的响应，由XMLUtil按元素名填充
 */
public class UniPay3rdRsp {

	private String hRet;
	private String status;
	private String meno;
	private String woorderid;
	private String consumePrice;
	private String consumeName;
	private String callbackURL;
	private String returnURL;
	private String userid;
	private String merchantOrderId;
	private String merchantOrderTime;
	private String merchantId;
	private String sign3;

	public String getHRet() {
		return hRet;
	}

	public String getStatus() {
		return status;
	}

	public String getMENO() {
		return meno;
	}

	public String getWoorderid() {
		return woorderid;
	}

	public String getConsumePrice() {
		return consumePrice;
	}

	public String getConsumeName() {
		return consumeName;
	}

	public String getCallbackURL() {
		return callbackURL;
	}

	public String getReturnURL() {
		return returnURL;
	}

	public String getUserid() {
		return userid;
	}

	public String getMerchantOrderId() {
		return merchantOrderId;
	}

	public String getMerchantOrderTime() {
		return merchantOrderTime;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public String getSign3() {
		return sign3;
	}
}
