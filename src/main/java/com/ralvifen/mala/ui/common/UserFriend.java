/*
 * Carries one other user's profile as a Parcelable, so it can pass between Android components in
 * an Intent or Bundle. The profile covers identity, portrait and background image paths, location
 * and distance, relationship flags, profile text, freeze state, group memberships and a summary of
 * the latest diary entry. writeToParcel flattens the fields in a fixed order, and
 * CREATOR.createFromParcel reads them back in exactly that order into a new instance made with the
 * no-argument constructor. A parcel carries no field names, so the two sequences must stay in
 * lockstep or later reads land on the wrong values.
 */
package com.ralvifen.mala.ui.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvifen.mala.ui.common.group.MyGroup;

import java.util.ArrayList;

public class UserFriend implements Parcelable
{
	/**
	 * Fields are package-private, so code in this package may set them without the setters;
	 * createFromParcel assigns them directly.
	 */
	String thirdpartys;
	String portrait_url;
	String portrait_url_local;
	String birthday;
	public String getDiary_published_date() {
		return diary_published_date;
	}
	public void setDiary_published_date(String diary_published_date) {
		this.diary_published_date = diary_published_date;
	}
	public String getDiary_image_local() {
		return diary_image_local;
	}
	public void setDiary_image_local(String diary_image_local) {
		this.diary_image_local = diary_image_local;
	}
	/**
	 * Used by createFromParcel. It leaves references null and numbers zero, except grouplist,
	 * which the field initializer sets to an empty list.
	 */
	public UserFriend()
	{
		super();
	}
	String portrait;
	int sex;
	String user_id;
	int type;
	String name;
	double longtitude;
	double latitude;
	/**
	 * Distance is kept twice, as a String here and as an int in place_distance_int; nothing in
	 * this class keeps the two in step, so setting one leaves the other unchanged.
	 */
	String place_distance;
	int place_distance_int;
	String place_time;
	String login_time;
	/**
	 * chating, inblack, innotice and infollow are plain ints with no range check here; the code
	 * that fills them decides their values, and they are parcelled in this order.
	 */
	int chating;
	int inblack;
	int innotice;
	int infollow;
	String signature;
	String sort_key;
	/**
	 * catalog is the only byte field; it round-trips through writeByte and readByte.
	 */
	byte catalog;
	String mala_uid;
	String mala_name;
	String email;
	String fans_count;
	String recommend_count;
	int relation;
	String reg_time;
	String favor;
	String job;
	String company;
	String school;
	String perennial_place;
	String person_web;
	int relation_source;
	int freeze;
	String freeze_detail;

	/**
	 * Starts as an empty list, so a newly built friend can be parcelled with writeTypedList.
	 * setGrouplist replaces the reference, and the getter returns this same list, so callers that
	 * add to it change this object.
	 */
	ArrayList<MyGroup> grouplist = new ArrayList<MyGroup>();
	/**
	 * The background and latest-diary fields keep a remote value and, for the images, a separate
	 * _local value beside it; each one is parcelled on its own.
	 */
	String background_id;       //最新背景图
	String backgroud_url;
	String backgroud_url_local;
	String diary_id; 			//最新一则日记id
	String diary_content;
	String diary_distance;
	String image_id;			//最新一则日记第一张图的id
	String diary_image;    		//最新一则日记第一张图对应的缩略图
	String diary_image_local;
	String diary_published_date;//最新日记发布时间

	public String getBackground_id() {
		return background_id;
	}
	public void setBackground_id(String background_id) {
		this.background_id = background_id;
	}
	public String getBackgroud_url() {
		return backgroud_url;
	}
	public void setBackgroud_url(String backgroud_url) {
		this.backgroud_url = backgroud_url;
	}
	public String getBackgroud_url_local() {
		return backgroud_url_local;
	}
	public void setBackgroud_url_local(String backgroud_url_local) {
		this.backgroud_url_local = backgroud_url_local;
	}
	/**
	 * Exposes the same CREATOR constant that Android looks up when unparcelling this class.
	 */
	public static Parcelable.Creator<UserFriend> getCreator() {
		return CREATOR;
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
	public String getImage_id() {
		return image_id;
	}
	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}
	public String getDiary_image() {
		return diary_image;
	}
	public void setDiary_image(String diary_image) {
		this.diary_image = diary_image;
	}

	public int getFreeze() {
		return freeze;
	}
	public void setFreeze(int freeze) {
		this.freeze = freeze;
	}
	public String getFreeze_detail() {
		return freeze_detail;
	}
	public void setFreeze_detail(String freeze_detail) {
		this.freeze_detail = freeze_detail;
	}
	public int getRelation_source() {
		return relation_source;
	}
	public void setRelation_source(int relation_source) {
		this.relation_source = relation_source;
	}
	public String getReg_time() {
		return reg_time;
	}
	public void setReg_time(String reg_time) {
		this.reg_time = reg_time;
	}
	public int getRelation() {
		return relation;
	}
	public void setRelation(int relation) {
		this.relation = relation;
	}
	public String getFans_count() {
		return fans_count;
	}
	public void setFans_count(String fans_count) {
		this.fans_count = fans_count;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMala_uid() {
		return mala_uid;
	}
	public void setMala_uid(String mala_uid) {
		this.mala_uid = mala_uid;
	}
	public String getMala_name() {
		return mala_name;
	}
	public void setMala_name(String mala_name) {
		this.mala_name = mala_name;
	}
		public String getSort_key() {
		return sort_key;
	}
	public void setSort_key(String sort_key) {
		this.sort_key = sort_key;
	}
	public String getThirdpartys() {
		return thirdpartys;
	}
	public void setThirdpartys(String thirdpartys) {
		this.thirdpartys = thirdpartys;
	}
	public String getPortrait_url() {
		return portrait_url;
	}
	public void setPortrait_url(String portrait_url) {
		this.portrait_url = portrait_url;
	}
	public String getPortrait_url_local() {
		return portrait_url_local;
	}
	public void setPortrait_url_local(String portrait_url_local) {
		this.portrait_url_local = portrait_url_local;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getPortrait() {
		return portrait;
	}
	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getLongtitude() {
		return longtitude;
	}
	public void setLongtitude(double longtitude) {
		this.longtitude = longtitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public String getPlace_distance() {
		return place_distance;
	}
	public void setPlace_distance(String place_distance) {
		this.place_distance = place_distance;
	}
	public int getPlace_distance_int() {
		return place_distance_int;
	}
	public void setPlace_distance_int(int place_distance_int) {
		this.place_distance_int = place_distance_int;
	}
	public String getPlace_time() {
		return place_time;
	}
	public void setPlace_time(String place_time) {
		this.place_time = place_time;
	}
	public ArrayList<MyGroup> getGrouplist() {
		return grouplist;
	}
	public void setGrouplist(ArrayList<MyGroup> grouplist) {
		this.grouplist = grouplist;
	}
	public int getChating() {
		return chating;
	}
	public void setChating(int chating) {
		this.chating = chating;
	}
	public int getInblack() {
		return inblack;
	}
	public void setInblack(int inblack) {
		this.inblack = inblack;
	}
	public int getInnotice() {
		return innotice;
	}
	public void setInnotice(int innotice) {
		this.innotice = innotice;
	}
	public int getInfollow() {
		return infollow;
	}
	public void setInfollow(int infollow) {
		this.infollow = infollow;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public byte getCatalog() {
		return catalog;
	}
	public void setCatalog(byte catalog) {
		this.catalog = catalog;
	}
	public String getLogin_time() {
		return login_time;
	}
	public void setLogin_time(String login_time) {
		this.login_time = login_time;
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
	public String getPerson_web() {
		return person_web;
	}
	public void setPerson_web(String person_web) {
		this.person_web = person_web;
	}
	public String getRecommend_count() {
		return recommend_count;
	}
	public void setRecommend_count(String recommend_count) {
		this.recommend_count = recommend_count;
	}
	/**
	 * Returns 0 because no field is a file descriptor; only strings, numbers, a byte and a typed
	 * list are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(thirdpartys);
		dest.writeString(portrait_url);
		dest.writeString(portrait_url_local);
		dest.writeString(portrait);
		dest.writeString(birthday);
		dest.writeInt(sex);
		dest.writeString(user_id);
		dest.writeInt(type);
		dest.writeString(name);
		dest.writeDouble(longtitude);
		dest.writeDouble(latitude);
		dest.writeString(place_distance);
		dest.writeInt(place_distance_int);
		dest.writeString(place_time);
		dest.writeString(login_time);
		dest.writeInt(chating);
		dest.writeInt(inblack);
		dest.writeInt(innotice);
		dest.writeInt(infollow);
		dest.writeString(signature);
		dest.writeString(sort_key);
		dest.writeByte(catalog);
		dest.writeString(mala_uid);
		dest.writeString(mala_name);
		dest.writeString(email);
		dest.writeString(fans_count);
		dest.writeString(recommend_count);
		dest.writeInt(relation);
		dest.writeString(reg_time);
		dest.writeString(favor);
		dest.writeString(job);
		dest.writeString(company);
		dest.writeString(school);
		dest.writeString(perennial_place);
		dest.writeString(person_web);
		dest.writeInt(relation_source);
		dest.writeInt(freeze);
		dest.writeString(freeze_detail);
		// Writes the list's size and then each MyGroup through its own parcelling; it is read back
		// with MyGroup.CREATOR.
		dest.writeTypedList(grouplist);
		dest.writeString(background_id);
		dest.writeString(backgroud_url);
		dest.writeString(backgroud_url_local);
		dest.writeString(diary_id);
		dest.writeString(diary_content);
		dest.writeString(diary_distance);
		dest.writeString(image_id);
		dest.writeString(diary_image);
		dest.writeString(diary_image_local);
		dest.writeString(diary_published_date);
	}
	
	/**
	 * Android uses this public static CREATOR to rebuild UserFriend objects, one at a time through
	 * createFromParcel or as arrays through newArray.
	 */
	public static final Parcelable.Creator<UserFriend> CREATOR = new Parcelable.Creator<UserFriend>() {
		
		@Override
		public UserFriend[] newArray(int size) {
			// Returns an array of the requested size whose slots are all null.
			return new UserFriend[size];
		}
		
		@Override
		public UserFriend createFromParcel(Parcel source) {
			// Reads each value in the same order writeToParcel wrote it and assigns the fields of
			// the new instance directly.
			UserFriend uf = new UserFriend();
			uf.thirdpartys = source.readString();
			uf.portrait_url = source.readString();
			uf.portrait_url_local = source.readString();
			uf.portrait = source.readString();
			uf.birthday = source.readString();
			uf.sex = source.readInt();
			uf.user_id = source.readString();
			uf.type = source.readInt();
			uf.name = source.readString();
			uf.longtitude = source.readDouble();
			uf.latitude = source.readDouble();
			uf.place_distance = source.readString();
			uf.place_distance_int = source.readInt();
			uf.place_time = source.readString();
			uf.login_time = source.readString();
			uf.chating = source.readInt();
			uf.inblack = source.readInt();
			uf.innotice = source.readInt();
			uf.infollow = source.readInt();
			uf.signature = source.readString();
			uf.sort_key = source.readString();
			uf.catalog = source.readByte();
			uf.mala_uid = source.readString();
			uf.mala_name = source.readString();
			uf.email = source.readString();
			uf.fans_count = source.readString();
			uf.recommend_count = source.readString();
			uf.relation = source.readInt();
			uf.reg_time = source.readString();
			uf.favor = source.readString();
			uf.job = source.readString();
			uf.company = source.readString();
			uf.school = source.readString();
			uf.perennial_place = source.readString();
			uf.person_web = source.readString();
			uf.relation_source = source.readInt();
			uf.freeze = source.readInt();
			uf.freeze_detail = source.readString();
			// A fresh ArrayList receives the groups decoded by MyGroup.CREATOR, so the rebuilt
			// friend never shares its list with the object that was written.
			uf.grouplist = new ArrayList<MyGroup>();
			source.readTypedList(uf.grouplist, MyGroup.CREATOR);
			// The background and diary fields are read last because writeToParcel appends them
			// after the group list. A new field belongs after diary_published_date on both sides,
			// so the positions of the existing fields do not change.
			uf.background_id = source.readString();
			uf.backgroud_url = source.readString();
			uf.backgroud_url_local = source.readString();
			uf.diary_id = source.readString();
			uf.diary_content = source.readString();
			uf.diary_distance = source.readString();
			uf.image_id = source.readString();
			uf.diary_image = source.readString();
			uf.diary_image_local = source.readString();
			uf.diary_published_date = source.readString();

			return uf;
		}
	};

}
