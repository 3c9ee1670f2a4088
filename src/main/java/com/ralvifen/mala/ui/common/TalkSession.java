/*
 * Holds one entry of a conversation list. It stores the peer's id and mobile number, a display
 * name, and a summary of the latest message: its text, time, send status and direction. It also
 * keeps an unread counter, online and block flags, two distances, and an optional linked
 * UserFriend or MyGroup. The class has no logic beyond getters and setters, so the values are only
 * as consistent as the code that fills them.
 */
package com.ralvifen.mala.ui.common;

import com.ralvifen.mala.ui.common.group.MyGroup;

/**
 * 会话实体
 */
public class TalkSession
{

	/**
	 * Fields without a modifier are package-private, so classes in com.ralvifen.mala.ui.common can
	 * write them directly and skip the setters.
	 */
	String talk_id;
	int talk_type;
	String to_id;
	String to_mobile;
	String name;
	/**
	 * The last-message text and time start as empty strings rather than null; every other
	 * reference field starts as null until it is set.
	 */
	String last_content = "";
	String last_time = "";
	/**
	 * Stored as a short, but getOnline widens it to int while setOnline still takes a short, so a
	 * caller holding an int must cast before setting.
	 */
	short online;
	short   block;//黑名单标识
	int unread;
	int last_sendstatus; // 最后一条消息的发送状态
	int last_direction;  //	最后一条消息的接或发
	UserFriend friend;
	MyGroup mygroup;
	String create_time;

	private double distance;  //距离
	private double last_distance;//最近距离

	public short getBlock() {
		return block;
	}

	public void setBlock(short block) {
		this.block = block;
	}

	public String getTo_mobile() {
		return to_mobile;
	}
	public void setTo_mobile(String toMobile) {
		to_mobile = toMobile;
	}
	public String getTalk_id() {
		return talk_id;
	}
	public void setTalk_id(String talkId) {
		talk_id = talkId;
	}

	public int getTalk_type() {
		return talk_type;
	}
	public void setTalk_type(int talkType) {
		talk_type = talkType;
	}
	public String getTo_id() {
		return to_id;
	}
	public void setTo_id(String to_id) {
		this.to_id = to_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLast_content() {
		return last_content;
	}
	public void setLast_content(String lastContent) {
		last_content = lastContent;
	}
	public String getLast_time() {
		return last_time;
	}
	public void setLast_time(String lastTime) {
		last_time = lastTime;
	}
	public int getOnline() {
		return online;
	}
	public void setOnline(short online) {
		this.online = online;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String createTime) {
		create_time = createTime;
	}
	public int getLast_sendstatus() {
		return last_sendstatus;
	}
	public void setLast_sendstatus(int last_sendstatus) {
		this.last_sendstatus = last_sendstatus;
	}
	public int getLast_direction() {
		return last_direction;
	}
	public void setLast_direction(int last_direction) {
		this.last_direction = last_direction;
	}

	public UserFriend getFriend() {
		return friend;
	}

	public void setFriend(UserFriend friend) {
		this.friend = friend;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getLast_distance() {
		return last_distance;
	}

	public void setLast_distance(double last_distance) {
		this.last_distance = last_distance;
	}

	public MyGroup getMygroup() {
		return mygroup;
	}

	public void setMygroup(MyGroup mygroup) {
		this.mygroup = mygroup;
	}
}
