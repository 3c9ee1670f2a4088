/*
 * Parcelable snapshot of one group with its members and photo list, passed between screens as a
 * whole. Each field has a matching getter and setter with no checks, so values stay exactly as
 * they were set, and distance is kept as text. writeToParcel writes sixteen strings, thirteen
 * ints, two doubles and then the two typed lists. CREATOR reads them back one for one into a new
 * instance, so any new field must be added at the same position in both methods.
 */
package com.ralvifen.mala.ui.common.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvifen.mala.ui.common.Pic;

import java.util.ArrayList;

/**
 * 群组(圈子): 表talk_group的一行加上功能2402返回的成员和照片
 */
public class MyGroup implements Parcelable {

	/**
	 * All text fields, including the times and distance, are stored as strings as received.
	 * Nothing here parses or formats them.
	 */
	String id, theme, address, address_type, owner_id, owner_name, introduction, create_time,
			update_time, city, wap_url, activity_detail, aid, head_url, head_url_local, distance;
	/**
	 * Flags and counters are plain ints with no range checks; their meaning is set by the code
	 * that fills them.
	 */
	int join, own, groupstatus, modify_status, message_switch, hide_switch, join_num, level,
			rise_need_num, active_day_num, member_number, allow_max_member_number, type;
	double longitude, latitude;
	/**
	 * Both lists start empty rather than null, which CREATOR relies on when it calls readTypedList
	 * on them.
	 */
	ArrayList<GroupMember> members = new ArrayList<GroupMember>();
	ArrayList<Pic> picids = new ArrayList<Pic>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress_type() {
		return address_type;
	}

	public void setAddress_type(String address_type) {
		this.address_type = address_type;
	}

	public String getOwner_id() {
		return owner_id;
	}

	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
	}

	public String getOwner_name() {
		return owner_name;
	}

	public void setOwner_name(String owner_name) {
		this.owner_name = owner_name;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getWap_url() {
		return wap_url;
	}

	public void setWap_url(String wap_url) {
		this.wap_url = wap_url;
	}

	public String getActivity_detail() {
		return activity_detail;
	}

	public void setActivity_detail(String activity_detail) {
		this.activity_detail = activity_detail;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getHead_url() {
		return head_url;
	}

	public void setHead_url(String head_url) {
		this.head_url = head_url;
	}

	public String getHead_url_local() {
		return head_url_local;
	}

	public void setHead_url_local(String head_url_local) {
		this.head_url_local = head_url_local;
	}

	/**
	 * Distance is whatever string was set; no unit or formatting is applied here.
	 */
	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getJoin() {
		return join;
	}

	public void setJoin(int join) {
		this.join = join;
	}

	public int getOwn() {
		return own;
	}

	public void setOwn(int own) {
		this.own = own;
	}

	public int getGroupstatus() {
		return groupstatus;
	}

	public void setGroupstatus(int groupstatus) {
		this.groupstatus = groupstatus;
	}

	public int getModify_status() {
		return modify_status;
	}

	public void setModify_status(int modify_status) {
		this.modify_status = modify_status;
	}

	public int getMessage_switch() {
		return message_switch;
	}

	public void setMessage_switch(int message_switch) {
		this.message_switch = message_switch;
	}

	public int getHide_switch() {
		return hide_switch;
	}

	public void setHide_switch(int hide_switch) {
		this.hide_switch = hide_switch;
	}

	public int getJoin_num() {
		return join_num;
	}

	public void setJoin_num(int join_num) {
		this.join_num = join_num;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getRise_need_num() {
		return rise_need_num;
	}

	public void setRise_need_num(int rise_need_num) {
		this.rise_need_num = rise_need_num;
	}

	public int getActive_day_num() {
		return active_day_num;
	}

	public void setActive_day_num(int active_day_num) {
		this.active_day_num = active_day_num;
	}

	public int getMember_number() {
		return member_number;
	}

	public void setMember_number(int member_number) {
		this.member_number = member_number;
	}

	public int getAllow_max_member_number() {
		return allow_max_member_number;
	}

	public void setAllow_max_member_number(int allow_max_member_number) {
		this.allow_max_member_number = allow_max_member_number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	/**
	 * Returns the live list. Changes made by the caller show up in this group and in the next
	 * parcel written from it.
	 */
	public ArrayList<GroupMember> getMembers() {
		return members;
	}

	/**
	 * Replaces the list reference itself, so a list passed here is shared with the caller rather
	 * than copied.
	 */
	public void setMembers(ArrayList<GroupMember> members) {
		this.members = members;
	}

	/**
	 * Same live-list behaviour as getMembers, for the photo list.
	 */
	public ArrayList<Pic> getPicids() {
		return picids;
	}

	public void setPicids(ArrayList<Pic> picids) {
		this.picids = picids;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 顺序须与CREATOR读取一致
		dest.writeString(id);
		dest.writeString(theme);
		dest.writeString(address);
		dest.writeString(address_type);
		dest.writeString(owner_id);
		dest.writeString(owner_name);
		dest.writeString(introduction);
		dest.writeString(create_time);
		dest.writeString(update_time);
		dest.writeString(city);
		dest.writeString(wap_url);
		dest.writeString(activity_detail);
		dest.writeString(aid);
		dest.writeString(head_url);
		dest.writeString(head_url_local);
		dest.writeString(distance);
		// The ints follow the strings in declaration order, with join first and type last, as
		// CREATOR expects.
		dest.writeInt(join);
		dest.writeInt(own);
		dest.writeInt(groupstatus);
		dest.writeInt(modify_status);
		dest.writeInt(message_switch);
		dest.writeInt(hide_switch);
		dest.writeInt(join_num);
		dest.writeInt(level);
		dest.writeInt(rise_need_num);
		dest.writeInt(active_day_num);
		dest.writeInt(member_number);
		dest.writeInt(allow_max_member_number);
		dest.writeInt(type);
		// Coordinates are written as doubles, so they round-trip without precision loss.
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		// Typed lists go last: members through GroupMember's writer, then picids through Pic's.
		// Each list is written as its size followed by its items.
		dest.writeTypedList(members);
		dest.writeTypedList(picids);
	}

	public static final Parcelable.Creator<MyGroup> CREATOR = new Parcelable.Creator<MyGroup>() {
		public MyGroup createFromParcel(Parcel source) {
			// A fresh instance supplies the empty lists. Every other field is overwritten below,
			// so no constructor default survives the read.
			MyGroup v = new MyGroup();
			v.id = source.readString();
			v.theme = source.readString();
			v.address = source.readString();
			v.address_type = source.readString();
			v.owner_id = source.readString();
			v.owner_name = source.readString();
			v.introduction = source.readString();
			v.create_time = source.readString();
			v.update_time = source.readString();
			v.city = source.readString();
			v.wap_url = source.readString();
			v.activity_detail = source.readString();
			v.aid = source.readString();
			v.head_url = source.readString();
			v.head_url_local = source.readString();
			v.distance = source.readString();
			// Reading switches from strings to ints right after distance, the sixteenth string. An
			// extra or missing readString above shifts every later value.
			v.join = source.readInt();
			v.own = source.readInt();
			v.groupstatus = source.readInt();
			v.modify_status = source.readInt();
			v.message_switch = source.readInt();
			v.hide_switch = source.readInt();
			v.join_num = source.readInt();
			v.level = source.readInt();
			v.rise_need_num = source.readInt();
			v.active_day_num = source.readInt();
			v.member_number = source.readInt();
			v.allow_max_member_number = source.readInt();
			v.type = source.readInt();
			v.longitude = source.readDouble();
			v.latitude = source.readDouble();
			// Lists are read with the creators that match what was written, members before picids.
			// Reading them in the other order would decode photo data as members.
			source.readTypedList(v.members, GroupMember.CREATOR);
			source.readTypedList(v.picids, Pic.CREATOR);
			return v;
		}

		// Used by the framework to build arrays of groups when a parcel holds an array.
		public MyGroup[] newArray(int size) {
			return new MyGroup[size];
		}
	};

}
