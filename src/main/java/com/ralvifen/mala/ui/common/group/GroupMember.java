/*
 * Parcelable holder for one member or participant, carried inside the member lists of group and
 * activity objects. Its four strings are written and read back in one fixed order, and readString
 * gives back null wherever null was written.
 */
package com.ralvifen.mala.ui.common.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 群成员 / 活动参加者
 */
public class GroupMember implements Parcelable {

	String user_id, user_name, portrait_url, url_local;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getPortrait_url() {
		return portrait_url;
	}

	public void setPortrait_url(String portrait_url) {
		this.portrait_url = portrait_url;
	}

	public String getUrl_local() {
		return url_local;
	}

	public void setUrl_local(String url_local) {
		this.url_local = url_local;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 顺序须与CREATOR读取一致
		dest.writeString(user_id);
		dest.writeString(user_name);
		dest.writeString(portrait_url);
		dest.writeString(url_local);
	}

	public static final Parcelable.Creator<GroupMember> CREATOR = new Parcelable.Creator<GroupMember>() {
		// Reading order must match writeToParcel: user_id, user_name, portrait_url, url_local.
		// Swapping two lines would silently swap the values.
		public GroupMember createFromParcel(Parcel source) {
			GroupMember v = new GroupMember();
			v.user_id = source.readString();
			v.user_name = source.readString();
			v.portrait_url = source.readString();
			v.url_local = source.readString();
			return v;
		}

		public GroupMember[] newArray(int size) {
			return new GroupMember[size];
		}
	};

}
