/*
 * Holds process-wide static settings: four server URLs derived from one base, and per-session
 * strings that start empty and are replaced by setters.
 */
package com.teltavik.tools;

/**
 * 支付SDK的全局配置与会话值
 */
public class MultimodeConfig {

	public static String CLIENT_URL;
	public static String VAC_URL;
	public static String VERCODE_URL;
	public static String GETPASSWD_URL;

	static {
		// 服务器地址，可由系统属性 teltavik.server 改写
		setServer(System.getProperty("teltavik.server", "http://unipay.example"));
	}

	/**
	 * Each URL is the base plus a fixed path, so a base B gives B/client, B/vac, B/vercode and
	 * B/getpasswd. Callers read the fields at request time, so a later call affects only later
	 * requests.
	 */
	public static void setServer(String base) {
		CLIENT_URL = base + "/client";
		VAC_URL = base + "/vac";
		VERCODE_URL = base + "/vercode";
		GETPASSWD_URL = base + "/getpasswd";
	}

	private static String callbackUrl = "";
	private static String payType = "";
	private static String handphone = "";
	private static String phone = "";
	private static String imsi = "";

	public static void setCallbackUrl(String url) {
		callbackUrl = url;
	}

	public static String getCallbackUrl() {
		return callbackUrl;
	}

	public static void setPayType(String type) {
		payType = type;
	}

	public static String getPayType() {
		return payType;
	}

	/** 请求头里带的登录手机号 */
	public static void setHandphone(String number) {
		handphone = number;
	}

	public static String getHandphone() {
		return handphone;
	}

	/** 号码查询得到的本机号码 */
	public static void setPhone(String number) {
		phone = number;
	}

	public static String getPhone() {
		return phone;
	}

	public static void setImsi(String value) {
		imsi = value;
	}

	public static String getImsi() {
		return imsi;
	}

	/** 本地保存号码信息(vacmsg)所用的密钥 */
	public static String getAuthKeyStr() {
		// A fixed constant, so every install uses the same key.
		return "UniPayVacMsgKey";
	}

	/** 帮助提示，以 ":;:" 分隔 */
	public static String getHelpMsg() {
		// Split on :;: this yields five entries.
		return "话费支付的金额将计入您的手机账单:;:首次使用需发送一条0.1元的鉴权短信:;:兑换码仅限联通号码使用:;:其他支付方式需先完善资料或登录:;:如有疑问请拨打客服电话";
	}
}
