/*
 * Holds merchant settings in static fields, so one assignment is seen by every caller in the
 * process; the notify URL is reached only through its setter and getter.
 */
package com.teltavik.Alipay;

/**
 * 支付宝合作商户配置。商户ID、收款账户与私钥未配置时不能发起快捷支付
 */
public class PartnerConfig {

	public static String PARTNER = "";
	public static String SELLER = "";
	public static String RSA_PRIVATE = "";
	private static String notify_url = "";

	public static void setNotify_url(String url) {
		notify_url = url;
	}

	public static String getNotify_url() {
		return notify_url;
	}
}
