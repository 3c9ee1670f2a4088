package com.ralvifen.mala.ui.login;

/**
 * 新浪微博用户 (users/show 和 bilateral 的 users 项), 字段名同接口的json
 */
public class SinaUserInfo {

	String id;
	String name;
	String screen_name;
	String gender;// m 男, f 女, n 未知
	String description;
	String profile_image_url;// 50x50头像
	String avatar_large;// 大头像

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public String getGender() {
		return gender;
	}

	public String getDescription() {
		return description;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public String getAvatar_large() {
		return avatar_large;
	}
}
