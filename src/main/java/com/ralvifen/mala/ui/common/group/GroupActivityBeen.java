/*
 * Parcelable value object for a group activity and its participants. writeToParcel flattens six
 * strings, two ints, two doubles and the member list in a fixed order. CREATOR reads them back in
 * that same order into a fresh instance, filling the list that the field initializer created.
 * add_explain, owner_id and the coordinates have only setters, yet they still travel through the
 * parcel.
 */
package com.ralvifen.mala.ui.common.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 群活动, 以Parcelable经extra "groupa" 传递
 */
public class GroupActivityBeen implements Parcelable {

	String id, address, detail, time, add_explain, owner_id;
	int join_num, join_status;
	double longitude, latitude;
	ArrayList<GroupMember> members = new ArrayList<GroupMember>();// 参加者, 从不为null

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setAdd_explain(String add_explain) {
		this.add_explain = add_explain;
	}

	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
	}

	public int getJoin_num() {
		return join_num;
	}

	public void setJoin_num(int join_num) {
		this.join_num = join_num;
	}

	public int getJoin_status() {
		return join_status;
	}

	public void setJoin_status(int join_status) {
		this.join_status = join_status;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Returns the live list, so callers that add or remove entries change this activity directly.
	 */
	public ArrayList<GroupMember> getMembers() {
		return members;
	}

	public void setMembers(ArrayList<GroupMember> members) {
		this.members = members;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the content flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 顺序须与CREATOR读取一致
		dest.writeString(id);
		dest.writeString(address);
		dest.writeString(detail);
		dest.writeString(time);
		dest.writeString(add_explain);
		dest.writeString(owner_id);
		dest.writeInt(join_num);
		dest.writeInt(join_status);
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		// Members are written as a typed list, each through GroupMember.writeToParcel. The reader
		// must pass GroupMember.CREATOR to match.
		dest.writeTypedList(members);
	}

	public static final Parcelable.Creator<GroupActivityBeen> CREATOR = new Parcelable.Creator<GroupActivityBeen>() {
		public GroupActivityBeen createFromParcel(Parcel source) {
			// A new instance is created first so that the default empty members list exists for
			// readTypedList to fill.
			GroupActivityBeen v = new GroupActivityBeen();
			v.id = source.readString();
			v.address = source.readString();
			v.detail = source.readString();
			v.time = source.readString();
			v.add_explain = source.readString();
			v.owner_id = source.readString();
			v.join_num = source.readInt();
			v.join_status = source.readInt();
			v.longitude = source.readDouble();
			v.latitude = source.readDouble();
			source.readTypedList(v.members, GroupMember.CREATOR);
			return v;
		}

		public GroupActivityBeen[] newArray(int size) {
			return new GroupActivityBeen[size];
		}
	};

}
