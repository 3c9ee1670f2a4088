/*
 * Read-only holder that Gson fills from the QQ simple-userinfo JSON. It has no setters, so Gson
 * sets the fields directly, and it ignores keys not listed here.
 */
package com.ralvifen.mala.ui.login;

/**
 * QQ用户 (user/get_simple_userinfo), 字段名同接口的json
 */
public class QqUserInfo {

	String nickname;
	String gender;// 男, 女
	String figureurl_qq_1;// 40x40头像
	String figureurl_qq_2;// 100x100头像

	public String getNickname() {
		return nickname;
	}

	public String getGender() {
		return gender;
	}

	public String getFigureurl_qq_1() {
		return figureurl_qq_1;
	}

	public String getFigureurl_qq_2() {
		return figureurl_qq_2;
	}
}
