/*
 * Keeps the signed-in user's state in one process-wide instance, backed by the private preferences
 * file "setting". init builds the instance and loads account, platform, device id, profile fields
 * and first-use flags from that file; getInstance hands it out afterwards. Some setters change
 * memory only, others change memory and commit to the file at once. saveMyProfile merges a server
 * profile and commits its persisted part in one write. logout resets both memory and the stored
 * login and profile keys.
 */
package com.galmeto.meshow;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmeto.meshow.model.PhotoInfo;
import com.galmeto.meshow.model.UserInfo;
import com.galmeto.meshow.room.poplayout.GiftScroller;
import com.galmeto.meshow.util.MeshowUtils;

import java.util.ArrayList;
import java.util.List;

public final class UserSession {
	private static final String CITYID_KEY = "cityId";
	private static final String ROOMID_KEY = "UserLuckyId";
	private static final String USERID_KEY = "UserId";
	private static final String TAG_KEY = "actorTag";
	private static final String AVATARURL_KEY = "AvatarUrl";
	private static final String NICKNAME_KEY = "NickName";
	private static final String SEX_KEY = "Sex";
	private static final String ACCOUNT_KEY = "account";
	private static final String PASSWORD_KEY = "pwd";
	private static final String UP_KEY = "up";
	private static final String FILE_NAME = "setting";
	private static final String CHATROOMGIFTFIRST = "chat_room_gift_first";
	private static final String TASKHINT_FIRST = "task_hint_first";
	private static final String CHATFIRST = "chat_first";
	private static final String VERSONCODE_KEY = "versonCode";
	private static final String SENDPHONEINFO_KEY = "sendPhoneInfo";
	private static final String ACTORCURRENT = "profile_actorcurrent";
	private static final String ACTORSTART = "profile_actorstart";
	private static final String ACTOREND = "profile_actorend";
	private static final String RICHEFCURRENT = "profile_richcurrent";
	private static final String RICHEFSTART = "profile_richstart";
	private static final String RICHEFEND = "profile_richend";
	private static final String OPEN_PLATFORM_KEY = "openPlatform";
	private static final String UID_KEY = "uid";
	private static final String DEVICE_UUID_KEY = "device_uuid";

	/**
	 * Null until init runs. Each later init replaces the instance and its in-memory state.
	 */
	private static UserSession instance=null;

	private SharedPreferences preferences;

	/**
	 * Starts empty, and setFillMoneyList replaces it only with a non-empty list, so it is never
	 * null.
	 */
	@SuppressWarnings("rawtypes")
	private List fillMoneyList;
	private int firstFillMoney;

	private String deviceInfo;
	private boolean chatRoomGiftFirst;
    private boolean chatFirst;
	/**
	 * Held only in memory: it starts null in every new instance and logout clears it.
	 */
	private String token = null;
	
	/**
	 * Persisted by setDeviceUuid; logout leaves both the field and its key in place, so the value
	 * outlives sign-outs.
	 */
	private String deviceUuid;

	private UserInfo profile;
	
	private String account;
	private String up;
	private String uid;

	/**
	 * -1 is both the default when the key is absent and the value logout restores.
	 */
	private int openPlatform;

	private boolean sendPhoneInfo;

	/**
	 * Reads each stored value once and uses the defaults given here for absent keys, e.g. sex 1,
	 * ids and levels 0, openPlatform -1, strings null, first-use flags true. firstFillMoney always
	 * starts at 2.
	 */
	@SuppressWarnings("rawtypes")
	private UserSession(Context context) {
		fillMoneyList = new ArrayList();
		firstFillMoney = 2;
		chatRoomGiftFirst = true;
		chatFirst = true;
		this.preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		this.preferences.registerOnSharedPreferenceChangeListener(new PreferenceChangeListener(this));
		this.profile = new UserInfo();
		this.account = this.preferences.getString(ACCOUNT_KEY, null);
		this.up = this.preferences.getString(UP_KEY, null);
		this.preferences.getString(PASSWORD_KEY, null);
		this.uid = this.preferences.getString(UID_KEY, null);
		this.openPlatform = this.preferences.getInt(OPEN_PLATFORM_KEY, -1);
		this.deviceUuid = this.preferences.getString(DEVICE_UUID_KEY, null);
		this.preferences.getInt(VERSONCODE_KEY, 0);
		this.profile.setAvatarUrl(this.preferences.getString(AVATARURL_KEY, null));
		this.profile.setSex(this.preferences.getInt(SEX_KEY, 1));
		this.profile.setCityId(this.preferences.getInt(CITYID_KEY, 0));
		this.profile.setUserId(this.preferences.getInt(USERID_KEY, 0));
		this.profile.setRoomId(this.preferences.getInt(ROOMID_KEY, 0));
		this.profile.setNickName(this.preferences.getString(NICKNAME_KEY, null));
		this.profile.setVipLevel(this.preferences.getInt(TAG_KEY, 0));
		// Values may have been stored as int; fall back to reading them that way
		try {
			// For example, a key holding int 5 makes getLong throw ClassCastException; the catch
			// reads it with getInt and widens it to 5L. A long value passes straight through.
			this.profile.setActorLevelCurrent(this.preferences.getLong(ACTORCURRENT, 0 ));
		} catch (ClassCastException ex) {
			this.profile.setActorLevelCurrent((long)this.preferences.getInt(ACTORCURRENT, 0 ));
		}
		try {
			this.profile.setActorLevelStart(this.preferences.getLong(ACTORSTART, 0 ));
		} catch (ClassCastException ex) {
			this.profile.setActorLevelStart((long)this.preferences.getInt(ACTORSTART, 0 ));
		}
		try {
			this.profile.setActorLevelEnd(this.preferences.getLong(ACTOREND, 0 ));
		} catch (ClassCastException ex) {
			this.profile.setActorLevelEnd((long)this.preferences.getInt(ACTOREND, 0 ));
		}
		try {
			this.profile.setRicheLvCurrent(this.preferences.getLong(RICHEFCURRENT, 0 ));
		} catch (ClassCastException ex) {
			this.profile.setRicheLvCurrent((long)this.preferences.getInt(RICHEFCURRENT, 0 ));
		}
		try {
			this.profile.setRicheLvEnd(this.preferences.getLong(RICHEFEND, 0 ));
		} catch (ClassCastException ex) {
			this.profile.setRicheLvEnd((long)this.preferences.getInt(RICHEFEND, 0 ));
		}
		try {
			this.profile.setRicheLvStart(this.preferences.getLong(RICHEFSTART, 0 ));
		} catch (ClassCastException ex) {
			this.profile.setRicheLvStart((long)this.preferences.getInt(RICHEFSTART, 0 ));
		}
			
		this.sendPhoneInfo = this.preferences.getBoolean(SENDPHONEINFO_KEY, false);
		this.chatRoomGiftFirst = this.preferences.getBoolean(CHATROOMGIFTFIRST, true);
		this.preferences.getBoolean(TASKHINT_FIRST, true);
		this.chatFirst = this.preferences.getBoolean(CHATFIRST, true);
		// deviceInfo is not stored in the file. It is recomputed on every init, and setDeviceInfo
		// changes it in memory only.
		this.deviceInfo = MeshowUtils.readApkSource(context);
	}

	/**
	 * Each call builds a fresh instance, so in-memory state of the previous one, such as token,
	 * money or photos, is dropped. Code that kept the old instance goes on using it.
	 */
	public static void init(Context context) {
		if (context == null){
			throw new NullPointerException();
		}
		instance = new UserSession(context);
	}

	public static boolean isInitialized() {
		return instance != null;
	}

	public final void setFirstFillMoney(int firstFillMoney) {
		this.firstFillMoney = firstFillMoney;
	}

	public final int getFirstFillMoney() {
		return firstFillMoney;
	}

	@SuppressWarnings("rawtypes")
	public final void setFillMoneyList(List fillMoneyList) {
		// A null or empty argument keeps the current list. For example, passing an empty list
		// after a three-item list leaves the three items.
		if ((fillMoneyList != null) && (fillMoneyList.size() > 0)) {
			 this.fillMoneyList = fillMoneyList;
		}
	}

	@SuppressWarnings("rawtypes")
	public final List getFillMoneyList() {
		return fillMoneyList;
	}

	public static UserSession getInstance() {
		// Any call before the first init ends here.
		if (instance == null) {
			throw new IllegalStateException("call init() first.");
		}
		return instance;
	}

	public final boolean isSendPhoneInfo() {
		return sendPhoneInfo;
	}

	/**
	 * Memory and file change together; logout resets this key to false.
	 */
	public final void setSendPhoneInfo(boolean sendPhoneInfo) {
		this.sendPhoneInfo = sendPhoneInfo;
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean(SENDPHONEINFO_KEY, sendPhoneInfo);
		editor.commit();
	}

	public final int getVipType() {
		return profile.getFansCount();
	}

	public final void setVipType(int vipType) {
		profile.setFansCount(vipType);
	}

	public final String getDeviceInfo() {
		return deviceInfo;
	}

	public final void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	/**
	 * Only written to the file; no field holds it.
	 */
	public final void setVersionCode(int versionCode) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt(VERSONCODE_KEY, versionCode);
		editor.commit();
	}

	/**
	 * Zero, null or empty values in usr mean no change, and the current profile value is kept.
	 * Only city, avatar, nickname, sex, user id, room id, vip level and the six level-range values
	 * go to the file, gathered in one editor and committed once at the end. Money, rank, followed
	 * ids, guard and fans counts, actor and rich levels and photos change in memory only.
	 */
	@SuppressWarnings("rawtypes")
	public final void saveMyProfile(UserInfo usr) {
		SharedPreferences.Editor editor = this.preferences.edit();
		// mergeProfile runs first, so the money check just below can overwrite the money value it
		// set.
		mergeProfile(usr);
		if (usr.getMoney() != 0) {
			profile.setMoney(usr.getMoney());
		}
		if (usr.getRank() != 0) {
			profile.setRank(usr.getRank());
		}
		if (usr.getUserIdList() != null) {
			// Copied only when its string form is non-empty and differs from the profile's current
			// list.
			String userIdList = usr.getUserIdList().toString();
			if ((userIdList != null)
					&& (!"".equals(userIdList))
					&& (!userIdList.equals(profile.getUserIdList()))) {
				profile.setUserIdList(usr.getUserIdList().toString());
			}
		}
		if (usr.getGuardCount() != 0) {
			profile.setGuardCount(usr.getGuardCount());
		}
		if (usr.getActorLevel() != 0) {
			profile.setActorLevel(usr.getActorLevel());
		}
		if (usr.getCityId() != 0) {
			profile.setCityId(usr.getCityId());
			editor.putInt(CITYID_KEY, usr.getCityId());
			profile.setCityId(usr.getCityId());
		}
		String avatarUrl = usr.getAvatarUrl();
		if ((avatarUrl != null)
				&& (!"".equals(avatarUrl))
				&& (!usr.getAvatarUrl().equals(
						profile.getAvatarUrl()))) {
			profile.setAvatarUrl(avatarUrl);
			editor.putString(AVATARURL_KEY, avatarUrl);
		}
		String nick = usr.getNickName();
		if ((nick != null) && (!"".equals(nick))
				&& (!nick.equals(profile.getNickName()))) {
			profile.setNickName(nick);
			editor.putString(NICKNAME_KEY, nick);
		}
		if ((usr.getRicheLv() != 0)
				&& (usr.getRicheLv() != profile.getRicheLv())) {
			profile.setRicheLv(usr.getRicheLv());
		}
		// Sex has no zero guard, unlike the fields around it: any differing value, 0 included, is
		// applied and stored.
		if (usr.getSex() != profile.getSex()) {
			profile.setSex(usr.getSex());
			editor.putInt(SEX_KEY, usr.getSex());
		}
		if (usr.getUserId() != 0) {
			profile.setUserId(usr.getUserId());
			editor.putInt(USERID_KEY, usr.getUserId());
		}
		if (usr.getRoomId() != 0) {
			profile.setRoomId(usr.getRoomId());
			editor.putInt(ROOMID_KEY, usr.getRoomId());
		}

		// usr.getPhotoList() must not return null here; an empty list keeps the current photos.
		if (usr.getPhotoList().size() != 0) {
			profile.setPhotoList(usr.getPhotoList());
		}
		
		// The file always receives a vip level: usr's value when non-zero, otherwise 0.
		if (usr.getVipLevel() != 0) {
			profile.setVipLevel(usr.getVipLevel());
			editor.putInt(TAG_KEY, usr.getVipLevel());
		} else {
			editor.putInt(TAG_KEY, 0);
		}
		if (usr.getActorLevelCurrent() != 0) {
			profile.setActorLevelCurrent(usr.getActorLevelCurrent());
			editor.putLong(ACTORCURRENT, usr.getActorLevelCurrent());
		}
		if (usr.getActorLevelEnd() != 0) {
			profile.setActorLevelEnd(usr.getActorLevelEnd());
			editor.putLong(ACTOREND, usr.getActorLevelEnd());
		}
		if (usr.getActorLevelStart() != 0) {
			profile.setActorLevelStart(usr.getActorLevelStart());
			editor.putLong(ACTORSTART, usr.getActorLevelStart());
		}
		if (usr.getRicheLvCurrent() != 0) {
			profile.setRicheLvCurrent(usr.getRicheLvCurrent());
			editor.putLong(RICHEFCURRENT, usr.getRicheLvCurrent());
		}
		if (usr.getRicheLvEnd() != 0) {
			profile.setRicheLvEnd(usr.getRicheLvEnd());
			editor.putLong(RICHEFEND, usr.getRicheLvEnd());
		}
		if (usr.getRicheLvStart() != 0) {
			profile.setRicheLvStart(usr.getRicheLvStart());
			editor.putLong(RICHEFSTART, usr.getRicheLvStart());
		}
		if (usr.getFansCount() != 0) {
			profile.setFansCount(usr.getFansCount());
		}
		// A single commit writes every put above together, and the vip key is always among them.
		editor.commit();
	}

	public final String getToken() {
		return token;
	}

	public final void setToken(String token) {
		this.token = token;
	}

	public final String getAccount() {
		return account;
	}

	public final String getUid() {
		return uid;
	}

	/**
	 * Writes uid and platform in the same commit; logout clears both and sets the platform back to
	 * -1.
	 */
	public final void setUid(String uid, int openPlatform) {		
		this.uid = uid;
		this.openPlatform = openPlatform;
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt(OPEN_PLATFORM_KEY, openPlatform);
		editor.putString(UID_KEY, uid);
		editor.commit();
	}

	public final int getOpenPlatform() {
		return openPlatform;
	}

	public final String getUp() {
		return up;
	}

	/**
	 * Clears the login and profile keys in one commit, then resets memory. Device uuid, version
	 * code and the first-use flags keep their stored values, and fillMoneyList, firstFillMoney and
	 * deviceInfo stay unchanged in memory.
	 */
	public final void logout() {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString(ACCOUNT_KEY, null);
		editor.putString(PASSWORD_KEY, null);
		editor.putString(UP_KEY, null);
		editor.putString(UID_KEY, null);
		editor.putInt(OPEN_PLATFORM_KEY, -1);
		editor.putBoolean(SENDPHONEINFO_KEY, false);
		editor.putString(AVATARURL_KEY, null);
		editor.putString(NICKNAME_KEY, null);
		editor.putString(CITYID_KEY, null);
		editor.putString(USERID_KEY, null);
		editor.putString(ROOMID_KEY, null);
		editor.putInt(SEX_KEY, 1);
		editor.putInt(TAG_KEY, 0);
		editor.putLong(ACTORCURRENT, 0);
		editor.putLong(ACTOREND, 0);
		editor.putLong(ACTORSTART, 0);
		editor.putLong(RICHEFCURRENT, 0);
		editor.putLong(RICHEFEND, 0);
		editor.putLong(RICHEFSTART, 0);
		editor.commit();		
		// The old profile is cleared and then replaced. Code that kept the reference from
		// getProfile is left holding the old object, not the new one.
		if (profile != null) {
			profile.clear();
		}
		profile = new UserInfo();
		token = null;
		account = null;
		up = null;
		uid = null;
		openPlatform = -1;
		sendPhoneInfo = false;
		GiftScroller.reset();
	}

	/**
	 * Changes memory only and writes nothing to the file. A blank or whitespace-only signature and
	 * zero coins keep the current values, while mark and noble level are copied as given, zero
	 * included. usr.getSignature() must not return null.
	 */
	public final void mergeProfile(UserInfo usr) {
		if (usr.getNewsId() != 0L) {
			profile.setMoney(usr.getNewsId());
		}

		if (!usr.getSignature().trim().equals("")) {
			profile.setSignature(usr.getSignature());
		}

		if ((usr.getCoins()) != 0L) {
			profile.setCoins(usr.getCoins());
		}
		
		profile.setMark(usr.getMark());		
		profile.setNobleLevel(usr.getNobleLevel());
	}

	@SuppressWarnings("rawtypes")
	public final ArrayList getPhotoList() {
		return profile.getPhotoList();
	}

	public final void removePhoto(PhotoInfo photo) {
		// A null photo is ignored; any other is handed to the profile for removal.
		if (photo != null){
			profile.removeComment(photo);
		}
	}

	@SuppressWarnings("rawtypes")
	public final void setPhotoList(ArrayList photoList) {
		profile.setPhotoList(photoList);
	}

	public final int getFollowCount() {
		return profile.getGuardCount();
	}

	/**
	 * Memory only, like setMoney, setVipType, setPhotoList and the followed-id helpers; these
	 * values are lost on the next init.
	 */
	public final void setFollowCount(int followCount) {
		profile.setGuardCount(followCount);
	}

	public final long getMoney() {
		return profile.getMoney();
	}

	public final int getUserId() {
		return profile.getUserId();
	}

	public final int getLuckyId() {
		return profile.getRoomId();
	}

	public final UserInfo getProfile() {
		return profile;
	}

	public final String getAvatarUrl() {
		return profile.getAvatarUrl();
	}

	public final String getNickName() {
		return profile.getNickName();
	}

	public final int getActorTag() {
		return profile.getVipLevel();
	}

	/**
	 * The room id is stored under the UserLuckyId key, the same key the constructor and
	 * saveMyProfile use.
	 */
	public final void setLuckyId(int roomId) {
		profile.setRoomId(roomId);
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt(ROOMID_KEY, roomId);
		editor.commit();
	}

	public final void setMoney(long money) {
		profile.setMoney(money);
	}

	public final void setAvatarUrl(String avatarUrl) {
		profile.setAvatarUrl(avatarUrl);
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString(AVATARURL_KEY, avatarUrl);
		editor.commit();
	}

	public final void setNickName(String nickName) {
		profile.setNickName(nickName);
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString(NICKNAME_KEY, nickName);
		editor.commit();
	}

	public final int getSex() {
		return profile.getSex();
	}

	public final void setSex(int sex) {
		profile.setSex(sex);
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt(SEX_KEY, sex);
		editor.commit();
	}

	public final int getRichLevel() {
		return profile.getRicheLv();
	}

	public final void addFollowedId(int userId) {
		profile.addUserId(userId);
	}

	public final void removeFollowedId(int userId) {
		profile.removeUserId(userId);
	}

	public final int getCityId() {
		return profile.getCityId();
	}

	public final void setCityId(int cityId) {
		profile.setCityId(cityId);
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt(CITYID_KEY, cityId);
		editor.commit();
	}

	public final boolean isFollowed(int userId) {
		return profile.containsUserId(userId);
	}

	/**
	 * The argument is not read: any call sets the flag to false and stores it. Logout leaves this
	 * key alone, so the flag stays false across sign-outs and restarts.
	 */
	public final void setChatRoomGiftFirst(boolean first) {
		chatRoomGiftFirst = false;
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean(CHATROOMGIFTFIRST, chatRoomGiftFirst);
		editor.commit();
	}

	public final boolean isChatRoomGiftFirst() {
		return chatRoomGiftFirst;
	}

	public final boolean isChatFirst() {
		return chatFirst;
	}

	/**
	 * Same one-way rule as setChatRoomGiftFirst, applied to the chat key.
	 */
	public final void setChatFirst(boolean first) {
		chatFirst = false;
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean(CHATFIRST, chatFirst);
		editor.commit();
	}
	
	public final String getDeviceUuid() {
		return deviceUuid;
	}

	public final void setDeviceUuid(String deviceUuid) {
		this.deviceUuid = deviceUuid;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(DEVICE_UUID_KEY, deviceUuid);
		editor.commit();
	}
}
