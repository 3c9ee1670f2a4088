/*
 * Immutable holder for one error-message row; only notice and adv are readable, and adv still
 * contains its separators.
 */
package com.teltavik.errormsg;

/**
 * 一条错误提示：错误码、说明、提示、建议(以 ";:;" 分隔)
 */
public class ErrorMsgBean {

	private String key;
	private String msg;
	private String notice;
	private String adv;

	public ErrorMsgBean(String key, String msg, String notice, String adv) {
		this.key = key;
		this.msg = msg;
		this.notice = notice;
		this.adv = adv;
	}

	public String getNotice() {
		return notice;
	}

	public String getAdv() {
		return adv;
	}
}
