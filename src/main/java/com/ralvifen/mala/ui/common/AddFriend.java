/*
 * Parcelable value object carrying one user profile between Android components. writeToParcel
 * writes the fields in a fixed sequence, and CREATOR.createFromParcel reads them back in that same
 * sequence into a new instance. The two sequences must stay in lockstep: a Parcel holds no field
 * names, so one shifted or mistyped entry corrupts every value read after it. The remaining
 * methods are plain getters and setters with no checks.
 */
package com.ralvifen.mala.ui.common;

import android.os.Parcel;
import android.os.Parcelable;

public class AddFriend implements Parcelable {
	/**
	 * Counts such as fans_count and times such as reg_time and login_time are kept as strings
	 * exactly as set; no parsing happens in this class.
	 */
	String thirdpartys, portrait_url, portrait_url_local, portrait, birthday,
			user_id, name, place_distance, place_time, login_time, signature,
			sort_key, mala_uid, mala_name, email, fans_count, reg_time, favor,
			job, company, school, perennial_place, person_web;
	int sex, relation;
	/**
	 * Flags such as chating, inblack, innotice and infollow are ints rather than booleans and
	 * travel through writeInt and readInt.
	 */
	int type, place_distance_int, chating, inblack, innotice, infollow;
	byte catalog;
	double longtitude, latitude;

	/**
	 * Returns 0 because nothing written to the parcel is a file descriptor.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * This order is the parcel layout. For example, sex is the sixth entry, an int between
	 * birthday and user_id, and createFromParcel must read an int at that same place. A new field
	 * has to be added to both methods at the same position. Null strings are allowed, since
	 * writeString records null and readString gives it back.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(thirdpartys);
		dest.writeString(portrait_url);
		dest.writeString(portrait_url_local);
		dest.writeString(portrait);
		dest.writeString(birthday);
		// sex, type and the other ints are mixed in among the strings rather than grouped, and the
		// read side follows that same mix.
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
		// catalog is a single byte, so any byte value round-trips unchanged.
		dest.writeByte(catalog);
		dest.writeString(mala_uid);
		dest.writeString(mala_name);
		dest.writeString(email);
		dest.writeString(fans_count);
		dest.writeInt(relation);
		dest.writeString(reg_time);
		dest.writeString(favor);
		dest.writeString(job);
		dest.writeString(company);
		dest.writeString(school);
		dest.writeString(perennial_place);
		dest.writeString(person_web);
	}

	/**
	 * The framework looks up this public static field by name to rebuild instances from a parcel.
	 */
	public static final Parcelable.Creator<AddFriend> CREATOR = new Parcelable.Creator<AddFriend>() {
		public AddFriend createFromParcel(Parcel source) {
			// The fields are package-private, so the creator fills them directly on an instance
			// made with the implicit no-argument constructor.
			AddFriend uf = new AddFriend();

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

			// The fields from mala_uid to person_web come after catalog here, just as they do in
			// writeToParcel.
			uf.mala_uid = source.readString();
			uf.mala_name = source.readString();
			uf.email = source.readString();
			uf.fans_count = source.readString();
			uf.relation = source.readInt();
			uf.reg_time = source.readString();
			uf.favor = source.readString();
			uf.job = source.readString();
			uf.company = source.readString();
			uf.school = source.readString();
			uf.perennial_place = source.readString();
			uf.person_web = source.readString();

			return uf;
		}

		// Used when reading typed arrays; returns an array of the requested size whose slots are
		// all null.
		public AddFriend[] newArray(int size) {
			return new AddFriend[size];
		}
	};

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

	/**
	 * Returns the raw byte exactly as it was stored or read from the parcel.
	 */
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

	/**
	 * Last field in the parcel order, so a field appended after it must also be written and read
	 * last.
	 */
	public String getPerson_web() {
		return person_web;
	}

	public void setPerson_web(String person_web) {
		this.person_web = person_web;
	}

}
