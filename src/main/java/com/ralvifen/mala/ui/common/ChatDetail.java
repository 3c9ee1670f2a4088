/*
 * Mutable record for one chat entry. It holds the message text, timing, send and local status,
 * media file names, two coordinate pairs, and the related UserFriend or MyGroup. The byte
 * constants are the values direct can take, and direct starts as TO. Apart from getCont_time,
 * which fills in the current time when none is set, every accessor reads or writes a field without
 * checks.
 */
package com.ralvifen.mala.ui.common;

import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.utils.Util;

public class ChatDetail {
	/**
	 * TO, FROM, DATE and GROUP_INFOR are the distinct values 0 to 3 that direct may hold.
	 */
	public static final byte TO = 0;
	public static final byte FROM = 1;
	public static final byte DATE = 2;
	public static final byte GROUP_INFOR = 3;

	String talk_id, content_id, content, cont_time, cont_date;
	int direct = TO;
	/**
	 * Both statuses start at -1, apart from any value of 0 or above that a setter stores;
	 * cont_type starts at 0.
	 */
	int sendstatus = -1;
	int cont_type = 0;
	int local_status = -1;

	String smail_file, large_file;
	double longitude, latitude, distance;
	/**
	 * A second coordinate pair kept apart from longitude and latitude, each with its own getter
	 * and setter.
	 */
	double m_longitude, m_latitude;
	float record_duration;
	long local_time;
	int filesize;
	String user_id;
	String from_user_id;
	/**
	 * Stored as the passed reference, so changes to the UserFriend or MyGroup object show through
	 * this record.
	 */
	UserFriend uf;
	MyGroup group;

	public String getContent_id() {
		return content_id;
	}

	public void setContent_id(String contentId) {
		content_id = contentId;
	}

	public String getTalk_id() {
		return talk_id;
	}

	public void setTalk_id(String talkId) {
		talk_id = talkId;
	}

	public int getDirect() {
		return direct;
	}

	public void setDirect(int direct) {
		this.direct = direct;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * When Util.isNull(cont_time) holds on a read, Util.gettime() is stored, so later reads return
	 * that same value rather than a new time; a getter call can therefore change the field.
	 */
	public String getCont_time() {
		if (Util.isNull(cont_time))
			cont_time = Util.gettime();
		return cont_time;
	}

	public void setCont_time(String cont_time) {
		this.cont_time = cont_time;
	}

	public String getCont_date() {
		return cont_date;
	}

	public void setCont_date(String cont_date) {
		this.cont_date = cont_date;
	}

	public int getSendstatus() {
		return sendstatus;
	}

	public void setSendstatus(int sendstatus) {
		this.sendstatus = sendstatus;
	}

	public int getCont_type() {
		return cont_type;
	}

	public void setCont_type(int cont_type) {
		this.cont_type = cont_type;
	}

	public String getSmail_file() {
		return smail_file;
	}

	public void setSmail_file(String smail_file) {
		this.smail_file = smail_file;
	}

	public String getLarge_file() {
		return large_file;
	}

	public void setLarge_file(String large_file) {
		this.large_file = large_file;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public int getLocal_status() {
		return local_status;
	}

	public void setLocal_status(int localStatus) {
		local_status = localStatus;
	}

	public double getM_longitude() {
		return m_longitude;
	}

	public void setM_longitude(double m_longitude) {
		this.m_longitude = m_longitude;
	}

	public double getM_latitude() {
		return m_latitude;
	}

	public void setM_latitude(double m_latitude) {
		this.m_latitude = m_latitude;
	}

	public float getRecord_duration() {
		return record_duration;
	}

	public void setRecord_duration(float recordDuration) {
		record_duration = recordDuration;
	}

	public long getLocal_time() {
		return local_time;
	}

	public void setLocal_time(long localTime) {
		local_time = localTime;
	}

	
	/**
	 * File size as set by the caller; an int caps it at Integer.MAX_VALUE.
	 */
	public int getFilesize() {
		return filesize;
	}
	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}


	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}

	/**
	 * Stored as given; the class never computes it from the coordinates.
	 */
	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getFrom_user_id() {
		return from_user_id;
	}

	public void setFrom_user_id(String from_user_id) {
		this.from_user_id = from_user_id;
	}

	public UserFriend getUf() {
		return uf;
	}

	public void setUf(UserFriend uf) {
		this.uf = uf;
	}

	public MyGroup getGroup() {
		return group;
	}

	public void setGroup(MyGroup group) {
		this.group = group;
	}
	
}
