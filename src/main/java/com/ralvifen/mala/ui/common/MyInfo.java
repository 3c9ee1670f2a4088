/*
 * Holds the signed-in user's profile as plain mutable fields. These cover account and login data,
 * profile text, third-party binding, the background, the latest diary, quiet-hours settings,
 * location and the photo list. Each accessor reads or writes one field directly, with no checks or
 * conversion. Strings therefore stay null, numbers zero and flags false until set. Some fields
 * have only a getter or only a setter, and no setter updates any field but its own.
 */
package com.ralvifen.mala.ui.common;

import java.util.ArrayList;

/**
 * 我的资料(Constants.myInfo): 表user中的一行加上登录时服务器返回的资料
 */
public class MyInfo {

	/**
	 * All of these are kept as text, including ids, counts, dates and the diary distance. Nothing
	 * here parses or checks them: a recommend_count of "12" stays the String "12".
	 */
	String user_id, loginname, password, serial, nickname, mobile, malaluntan_id, malaluntan_name,
			email, signature, birthday, reg_time, favor, job, company, school, perennial_place, alwaystay,
			person_web, freeze_detail, thirdparty_uid, access_token, recommend_count, portrait_url,
			background_id, backgroud_url, backgroud_url_local, diary_id, diary_content, diary_distance,
			diary_image, diary_image_local, diary_published_date, image_id, portrait_id, expires_in;
	/**
	 * These flags are false until set. expires has only a setter, so only code in this package can
	 * read it back.
	 */
	boolean expires, soundoff, newusermsgon;
	/**
	 * These hold codes whose meaning this class does not define. The default is 0, and a caller
	 * cannot tell that apart from a stored 0.
	 */
	int sex, status, freeze, thirdparty_id, source;
	/**
	 * The quiet period is kept as four separate ints. A window from 22:30 to 07:00 is hour_start
	 * 22, minute_start 30, hour_end 7 and minute_end 0. Nothing here checks ranges or compares
	 * start with end.
	 */
	int nosoundhour_start, nosoundhour_end, nosoundminute_start, nosoundminute_end;// 免打扰时段
	/**
	 * Coordinates default to 0.0, which looks the same as a real position on the equator or the
	 * prime meridian.
	 */
	double longtitud, latitude;
	/**
	 * 我的照片, 从不为null
	 */
	ArrayList<Pic> picids = new ArrayList<Pic>();

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * mobile has no setter, so it stays null unless code in this package writes the field.
	 */
	public String getMobile() {
		return mobile;
	}

	public String getMalaluntan_id() {
		return malaluntan_id;
	}

	public void setMalaluntan_id(String malaluntan_id) {
		this.malaluntan_id = malaluntan_id;
	}

	public String getMalaluntan_name() {
		return malaluntan_name;
	}

	public void setMalaluntan_name(String malaluntan_name) {
		this.malaluntan_name = malaluntan_name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getReg_time() {
		return reg_time;
	}

	public void setReg_time(String reg_time) {
		this.reg_time = reg_time;
	}

	public String getFavor() {
		return favor;
	}

	public void setFavor(String favor) {
		this.favor = favor;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getPerennial_place() {
		return perennial_place;
	}

	public void setPerennial_place(String perennial_place) {
		this.perennial_place = perennial_place;
	}

	public String getAlwaystay() {
		return alwaystay;
	}

	public void setAlwaystay(String alwaystay) {
		this.alwaystay = alwaystay;
	}

	public String getPerson_web() {
		return person_web;
	}

	public void setPerson_web(String person_web) {
		this.person_web = person_web;
	}

	public String getFreeze_detail() {
		return freeze_detail;
	}

	public void setFreeze_detail(String freeze_detail) {
		this.freeze_detail = freeze_detail;
	}

	public String getThirdparty_uid() {
		return thirdparty_uid;
	}

	public void setThirdparty_uid(String thirdparty_uid) {
		this.thirdparty_uid = thirdparty_uid;
	}

	public String getAccess_token() {
		return access_token;
	}

	/**
	 * The token, thirdparty_uid and thirdparty_id are set independently; setting one leaves the
	 * others as they were.
	 */
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getRecommend_count() {
		return recommend_count;
	}

	public void setRecommend_count(String recommend_count) {
		this.recommend_count = recommend_count;
	}

	public String getPortrait_url() {
		return portrait_url;
	}

	public void setPortrait_url(String portrait_url) {
		this.portrait_url = portrait_url;
	}

	public String getBackground_id() {
		return background_id;
	}

	public void setBackground_id(String background_id) {
		this.background_id = background_id;
	}

	public String getBackgroud_url() {
		return backgroud_url;
	}

	/**
	 * The remote URL and the local path are separate fields. Setting one does not touch the other,
	 * so they can point at different pictures until both are set.
	 */
	public void setBackgroud_url(String backgroud_url) {
		this.backgroud_url = backgroud_url;
	}

	public String getBackgroud_url_local() {
		return backgroud_url_local;
	}

	public void setBackgroud_url_local(String backgroud_url_local) {
		this.backgroud_url_local = backgroud_url_local;
	}

	public String getDiary_id() {
		return diary_id;
	}

	public void setDiary_id(String diary_id) {
		this.diary_id = diary_id;
	}

	public String getDiary_content() {
		return diary_content;
	}

	public void setDiary_content(String diary_content) {
		this.diary_content = diary_content;
	}

	public String getDiary_distance() {
		return diary_distance;
	}

	public void setDiary_distance(String diary_distance) {
		this.diary_distance = diary_distance;
	}

	public String getDiary_image() {
		return diary_image;
	}

	/**
	 * As with the background, diary_image and diary_image_local are set separately and can
	 * disagree until both are updated.
	 */
	public void setDiary_image(String diary_image) {
		this.diary_image = diary_image;
	}

	public String getDiary_image_local() {
		return diary_image_local;
	}

	public void setDiary_image_local(String diary_image_local) {
		this.diary_image_local = diary_image_local;
	}

	public String getDiary_published_date() {
		return diary_published_date;
	}

	public void setDiary_published_date(String diary_published_date) {
		this.diary_published_date = diary_published_date;
	}

	public String getImage_id() {
		return image_id;
	}

	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}

	/**
	 * portrait_id has no setter here, so it is null unless code in this package writes the field.
	 */
	public String getPortrait_id() {
		return portrait_id;
	}

	/**
	 * expires_in is stored as text and has no getter.
	 */
	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

	public void setExpires(boolean expires) {
		this.expires = expires;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFreeze() {
		return freeze;
	}

	public void setFreeze(int freeze) {
		this.freeze = freeze;
	}

	public int getThirdparty_id() {
		return thirdparty_id;
	}

	public void setThirdparty_id(int thirdparty_id) {
		this.thirdparty_id = thirdparty_id;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getNosoundhour_start() {
		return nosoundhour_start;
	}

	/**
	 * No range check: an hour of 25 is stored as given, and so are the other quiet-hour setters'
	 * values.
	 */
	public void setNosoundhour_start(int nosoundhour_start) {
		this.nosoundhour_start = nosoundhour_start;
	}

	public int getNosoundhour_end() {
		return nosoundhour_end;
	}

	public void setNosoundhour_end(int nosoundhour_end) {
		this.nosoundhour_end = nosoundhour_end;
	}

	public int getNosoundminute_start() {
		return nosoundminute_start;
	}

	public void setNosoundminute_start(int nosoundminute_start) {
		this.nosoundminute_start = nosoundminute_start;
	}

	public int getNosoundminute_end() {
		return nosoundminute_end;
	}

	public void setNosoundminute_end(int nosoundminute_end) {
		this.nosoundminute_end = nosoundminute_end;
	}

	public boolean isSoundoff() {
		return soundoff;
	}

	public void setSoundoff(boolean soundoff) {
		this.soundoff = soundoff;
	}

	public boolean isNewusermsgon() {
		return newusermsgon;
	}

	public void setNewusermsgon(boolean newusermsgon) {
		this.newusermsgon = newusermsgon;
	}

	public double getLongtitud() {
		return longtitud;
	}

	/**
	 * The name is spelled this way, and getLongtitud pairs with it; latitude is kept separately.
	 */
	public void setLongtitud(double longtitud) {
		this.longtitud = longtitud;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Returns the list itself, not a copy, so adding or removing photos through it changes this
	 * object directly.
	 */
	public ArrayList<Pic> getPicids() {
		return picids;
	}

}
