/*
 * Holds one user's profile, levels and dynamic-related values, and travels between activities as
 * the Serializable "userinfo" extra. Most members are plain accessors. The copy constructor and
 * setPhotoList build collections of their own, and user ids are kept as a comma-separated string
 * in a StringBuilder managed by containsUserId, addUserId and removeUserId. clear() drops the
 * name, the avatar and both collections, and the id helpers handle the null list that clear()
 * leaves.
 */
package com.galmeto.meshow.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户的详细信息
 * 
 */
public final class UserInfo implements Serializable {
	/**
	 * Fixed version id for Java serialization; data written under a different id fails to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int userId;
	private int roomId;

	private String avatarUrl;
	private String nickName;

	/**
	 * Defaults to 1 until a setter runs.
	 */
	private int sex = 1; // 用户性别（男/女）

	private int actorLevel; // 主播财富等级
	private long actorLevelCurrent; // 主播财富等级 ：当前经验值
	private long actorLevelStart; // 主播财富等级 ：开始经验值
	private long actorLevelEnd; // 主播财富等级：结束经验值

	private int richeLv;// 用户财富等级
	private long richeLvCurrent; // 用户财富等级：当前经验值
	private long richeLvStart; // 用户财富等级：开始经验值
	private long richeLvEnd; // 用户财富等级：结束经验值

	private long money;
	private int rank;
	private int guardCount; // 守护数
	private long updateTime;
	private long onlineTime;
	private long activeTime;
	private int followCount;

	/**
	 * Raw list; removeComment removes PhotoInfo elements from it.
	 */
	private ArrayList photoList; // 照片列表
	/**
	 * Stored as "3,12,45": ids separated by commas with no leading or trailing comma, the form
	 * addUserId builds.
	 */
	private StringBuilder userIdList; // 逗号分隔的用户ID列表

	// 动态相关的属性
	private  int newsId = 0;
	private String signature = "";
	/**
	 * A boxed Long starting at 0; setCoins accepts null, so getCoins can return null.
	 */
	private Long coins = (long)0;
	private String mark = "";
	private String remark = "";
	// 身份标识
	private int nobleLevel;
	private int fansCount;
	private int vipLevel;
	// city
	private int cityId;
	private String description;
	
	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public int getFollowCount() {
		return followCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public long getOnlineTime() {
		return onlineTime;
	}

	public void setOnlineTime(long onlineTime) {
		this.onlineTime = onlineTime;
	}

	public void setActiveTime(long activeTime) {
		this.activeTime = activeTime;
	}

	public long getActiveTime() {
		return activeTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Returns the live builder, so appending to it changes this object's list.
	 */
	public StringBuilder getUserIdList() {
		return userIdList;
	}
	public int getFansCount() {
		return fansCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	/**
	 * The argument must be non-null, since StringBuilder(String) throws on null.
	 */
	public void setUserIdList(String userIdList) {
		this.userIdList = null;
		this.userIdList = new StringBuilder(userIdList);
	}

	/**
	 * Returns the live list, or null after clear().
	 */
	public ArrayList getPhotoList() {
		return photoList;
	}

	/**
	 * Removes the first element equal to comment; photoList must not be null, as it is after
	 * clear().
	 */
	public void removeComment(PhotoInfo comment) {
		this.photoList.remove(comment);
	}

	/**
	 * 设置照片列表
	 * 
	 * @param photoList
	 */
	public void setPhotoList(ArrayList photoList) {
		// Reuses the existing list, or creates one after clear(), then copies the caller's
		// elements in, so later changes to the caller's list don't reach this one; a null argument
		// leaves the list empty.
		if (this.photoList != null) {
			this.photoList.clear();
		} else {
			this.photoList = new ArrayList();
		}
		if (photoList != null) {
			this.photoList.addAll(photoList);
		}
	}

	public int getRank() {
		return rank;
	}

	public long getActorLevelStart() {
		return actorLevelStart;
	}

	public void setActorLevelStart(long actorLevelStart) {
		this.actorLevelStart = actorLevelStart;
	}

	public long getActorLevelEnd() {
		return actorLevelEnd;
	}

	public void setActorLevelEnd(long actorLevelEnd) {
		this.actorLevelEnd = actorLevelEnd;
	}

	public long getRicheLvStart() {
		return richeLvStart;
	}

	public long getActorLevelCurrent() {
		return actorLevelCurrent;
	}

	public void setActorLevelCurrent(long actorLevelCurrent) {
		this.actorLevelCurrent = actorLevelCurrent;
	}

	public long getRicheLvCurrent() {
		return richeLvCurrent;
	}

	public void setRicheLvCurrent(long richeLvCurrent) {
		this.richeLvCurrent = richeLvCurrent;
	}

	public void setRicheLvStart(long richeLvStart) {
		this.richeLvStart = richeLvStart;
	}

	public long getRicheLvEnd() {
		return richeLvEnd;
	}

	public void setRicheLvEnd(long richeLvEnd) {
		this.richeLvEnd = richeLvEnd;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getGuardCount() {
		return guardCount;
	}

	public void setGuardCount(int guardCount) {
		this.guardCount = guardCount;
	}

	public long getMoney() {
		return money;
	}

	/**
	 * Both collections start non-null and empty.
	 */
	public UserInfo() {
		photoList = new ArrayList();
		userIdList = new StringBuilder();
	}

	/**
	 * 通过其他的UserInfo 来构造一个新的UserInfo
	 */
	public UserInfo(UserInfo info) {
		// Field initializers run first, so remark, nobleLevel, fansCount and vipLevel are not
		// copied here and keep their defaults ("" or 0) rather than the source's values.
		this.coins = info.coins;
		this.signature = info.signature;
		this.newsId = info.newsId;
		this.mark = info.mark;
		this.avatarUrl = info.avatarUrl;
		this.nickName = info.nickName;
		this.userId = info.userId;
		this.roomId = info.roomId;
		this.sex = info.sex;
		this.actorLevel = info.actorLevel;
		this.actorLevelCurrent = info.actorLevelCurrent;
		this.actorLevelStart = info.actorLevelStart;
		this.actorLevelEnd = info.actorLevelEnd;
		this.richeLv = info.richeLv;
		this.richeLvCurrent = info.richeLvCurrent;
		this.richeLvStart = info.richeLvStart;
		this.richeLvEnd = info.richeLvEnd;
		this.money = info.money;
		this.rank = info.rank;
		this.guardCount = info.guardCount;
		this.updateTime = info.updateTime;
		this.onlineTime = info.onlineTime;
		this.activeTime = info.activeTime;
		this.followCount = info.followCount;
		this.cityId = info.cityId;
		this.description = info.description;
		userIdList = null;
		// A null source builder becomes an empty one, so the copy always ends with a non-null
		// builder.
		if (info.userIdList != null) {
			this.userIdList = new StringBuilder(info.userIdList);
		} else {
			this.userIdList = new StringBuilder();
		}
		// The list is new, but its elements are the same objects as the source's.
		this.photoList = new ArrayList();
		if (info.photoList != null) {
			this.photoList.addAll(info.photoList);
		}
	}

	/**
	 * Shows only the name, id, avatar, sex, level and newsId fields.
	 */
	public final String toString() {
		return "[nickName=" + nickName + ",richeLvCurrent=" + richeLvCurrent
				+ ",richeLvEnd=" + richeLvEnd + ",richeLvStart=" + richeLvStart
				+ ",userId=" + userId + ",avatarUrl=" + avatarUrl + ",actorLevelStart=" + actorLevelStart + ",actorLevelCurrent=" + actorLevelCurrent
				+ ",actorLevelEnd=" + actorLevelEnd + ",sex=" + sex + ",actorLevel=" + actorLevel + ",richeLv=" + richeLv + ",newsId = "+ newsId
				+ "]";
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getActorLevel() {
		return actorLevel;
	}

	public void setActorLevel(int actorLevel) {
		this.actorLevel = actorLevel;
	}

	public int getRicheLv() {
		return richeLv;
	}

	public void setRicheLv(int richeLv) {
		this.richeLv = richeLv;
	}
	
	public int getNewsId() {
		return newsId;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public Long getCoins() {
		return coins;
	}

	public void setCoins(Long coins) {
		this.coins = coins;
	}
	
	
	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	
	public int getNobleLevel() {
		return nobleLevel;
	}

	public void setNobleLevel(int nobleLevel) {
		this.nobleLevel = nobleLevel;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}
	
	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}


	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean containsUserId(int userId) {
		// Wrapping both sides in commas makes the match whole-id only: the search string
		// ",3,12,45," holds ",12," but not ",1,", so 1 is not found. A null list returns false.
		return userIdList != null && ("," + userIdList + ",").indexOf("," + userId + ",") != -1;
	}

	public void addUserId(int userId) {
		// No duplicate check: adding 7 to "3" gives "3,7", and adding it again gives "3,7,7". An
		// empty or null list restarts without a leading comma.
		if (userIdList != null && !"".equals(userIdList.toString())) {
			userIdList.append("," + userId);
		} else {
			userIdList = null;
			userIdList = new StringBuilder();
			userIdList.append(userId);
		}
	}

	public void removeUserId(int userId) {
		if (userIdList != null && !"".equals(userIdList.toString())) {
			final String s = "" + userId;
			// index is measured in the comma-wrapped string, one character ahead of the builder.
			// Removing 12 from "3,12,45" gives index 2, so builder chars 1 to 4 (",12") go,
			// leaving "3,45". Removing 3 gives index 0, so chars 0 to 2 ("3,") go, leaving
			// "12,45"; for a lone "3" the end passes the length and is clamped, leaving "". Only
			// the first match is removed.
			int index = ("," + userIdList + ",").indexOf("," + s + ",");
			if (index != -1) {
				String msg = "ok ,delete this userid:" + userId;
				msg = "replace before->" + userIdList.toString();
				if (index == 0) {
					userIdList = userIdList.replace(index, index + s.length() + 1, "");
				} else {
					userIdList = userIdList.replace(index - 1, index + s.length(), "");
				}
				msg = "replace after->" + userIdList.toString();
			} else {
				String msg = "not in:" + userId;
			}
		}
	}

	

	/**
	 * Afterwards containsUserId returns false and addUserId and setPhotoList rebuild their
	 * collections, while getPhotoList returns null.
	 */
	public void clear() {
		this.avatarUrl = null;
		this.nickName = null;
		this.userIdList = null;
		if (this.photoList != null) {
			this.photoList.clear();
		}
		this.photoList = null;
	}
}
