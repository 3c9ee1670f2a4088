/*
 * Builds the GET request URLs the app sends to its server; no method here opens a connection. Each
 * public method picks a command code, gets a shared query prefix, and appends its own parameters.
 * getBasicCommon builds the prefix but first waits for Constants.HTTP_URL to be set.
 * getTempBasicCommon builds the same prefix at once, from whatever value HTTP_URL holds. The
 * methods read shared static state: the server address, the serial and user id in
 * Constants.myInfo, and the location and device id in Common. getServer and getServer_second need
 * none of this, because they build against assignment endpoints taken from system properties.
 */
package com.ralvifen.mala.net;

import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

/**
 * 网络接口
 * 
 */
public class NetConn {

	/**
	 * Returns
	 * "<HTTP_URL>?c=<funcid>&version=...&platform=android&soft_type=1&channel=&serial_id=<serial>",
	 * with channel sent empty. If the address never appears it returns "", so a caller then gets a
	 * bare parameter string such as "&username=x" with no host. It can block the calling thread
	 * for about 30 seconds.
	 */
	private static String getBasicCommon(String funcid) {

		// 等待服务器地址就绪，最多约30秒
		int timeout = 30;
		// Checks once per second. The loop ends early once the address is set or Constants.exit
		// turns true, so shutdown stops the wait.
		while (Util.isNull(Constants.HTTP_URL)
				&& (!Constants.exit)) {
			// An exception from sleep, such as an interrupt, is swallowed. The loop goes on and
			// the countdown still drops, so an interrupt only shortens one pause.
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			};
			// Worked count: timeout starts at 30 and drops by one after each pause of about 1000
			// ms. On the 30th pass it reaches 0 and the loop breaks, roughly 30 seconds after the
			// first check.
			timeout--;
			if (timeout == 0) {
				break;
			}
		}

		// The address is checked again here because the loop can also end by timeout or exit. Only
		// a set address produces a full URL. The version and soft_type values are fixed literals,
		// and the serial is read at call time.
		return Util.isNull(Constants.HTTP_URL) ? "" : Constants.HTTP_URL + "?"
				+ "c=" + funcid + "&version=" + "2.4.0"
				+ "&platform=" + "android" + "&soft_type="
				+ 1 + "&channel="
				+ "&serial_id=" + Constants.myInfo.getSerial();
	}

	/**
	 * Makes the same prefix as getBasicCommon, but it neither waits for Constants.HTTP_URL nor
	 * checks it. Whatever the field holds when this is called goes straight into the URL. The
	 * group, activity and diary builders below use this path.
	 */
	private static String getTempBasicCommon(String funcid) {
		return Constants.HTTP_URL + "?" + "c=" + funcid + "&version="
				+ "2.4.0" + "&platform=" + "android"
				+ "&soft_type=" + 1 + "&channel="
				+ "&serial_id="
				+ Constants.myInfo.getSerial();
	}

	/**
	 * 判断用户是否已存在
	 * 
	 * @param username
	 * @return
	 */
	public static String emailexist(String username) {
		// Only the user name is passed through Util.toUTFEncode. Every other part comes from the
		// shared prefix.
		return getBasicCommon("2001") + "&username=" + Util.toUTFEncode(username);
	}

	/**
	 * 判断昵称是否已存在
	 * 
	 * @param name
	 * @return
	 */
	public static String nickexist(String name) {
		// The nickname goes under the query key "name".
		return getBasicCommon("2027") + "&name=" + Util.toUTFEncode(name);
	}

	public static String getTempReg(String device_id) {
		// device_id is appended exactly as passed, without Util.toUTFEncode, so the caller must
		// supply a value that is already safe for a query string.
		return getBasicCommon("2016") + "&device_id=" + device_id;
	}

	/**
	 * 注册
	 * 
	 * @param birthday
	 * 
	 * @param username
	 * @param password
	 * @return
	 */
	public static String getReg(String username, String password, String email,
			String nickname, int sex, String birthday,
			String constellationString, String referrer_malauid,
			int photo_type) {
		// The user name, password, email, nickname and constellation go through Util.toUTFEncode.
		// birthday and referrer_malauid are appended raw. device_id is not a parameter here; it is
		// read from Common.deviceid when the call runs.
		return getBasicCommon("2002") + "&username=" + Util.toUTFEncode(username) + "&password="
				+ Util.toUTFEncode(password) + "&email=" + Util.toUTFEncode(email) + "&name="
				+ Util.toUTFEncode(nickname) + "&sex=" + sex + "&birthday="
				+ birthday + "&constellation="
				+ Util.toUTFEncode(constellationString)
				+ "&referrer_malauid=" + referrer_malauid + "&device_id="
				+ Common.deviceid + "&photo_type=" + photo_type;
	}

	public static String repairInfo(String user_id, int sex, String birthday,
			String constellationString) {
		// user_id, sex and birthday are appended as given; only the constellation text is encoded.
		return getBasicCommon("2012") + "&user_id=" + user_id + "&sex=" + sex
				+ "&birthday=" + birthday + "&constellation="
				+ Util.toUTFEncode(constellationString);
	}

	/**
	 * 
	 * @param thirdparty_id
	 * @param expires_in
	 * @param create_at
	 * @return
	 */
	public static String bindlogin(String user_id, String email, String name,
			String sex, String birthday, String constellation,
			int thirdparty_id, String thirdparty_uid, String access_token,
			String expires_in, String thirdparty_friends, String create_at) {
		// Takes a snapshot of the current location held in Common, so the URL carries the position
		// at call time. Doubles print through Java's default conversion, for example 0.0 or 116.4.
		double longtitude = Common.longtitude;
		double latitude = Common.latitude;
		// Only email and name are encoded here. Every other string, including the access token and
		// the friends list, is appended verbatim, so callers must pass values that are already fit
		// for a URL.
		return getBasicCommon("2019") + "&user_id=" + user_id + "&email="
				+ Util.toUTFEncode(email) + "&name=" + Util.toUTFEncode(name) + "&sex=" + sex
				+ "&birthday=" + birthday + "&constellation=" + constellation
				+ "&thirdparty_id=" + thirdparty_id + "&thirdparty_uid="
				+ thirdparty_uid + "&access_token=" + access_token
				+ "&expires_in=" + expires_in + "&thirdparty_friends="
				+ thirdparty_friends + "&create_at=" + create_at
				+ "&longitude=" + longtitude + "&latitude=" + latitude;
	}

	/**
	 * 
	 * @param user_id
	 * @param thirdparty_id
	 * @param thirdparty_friends
	 * @return
	 */
	public static String inloadthirdpartyFriends(String user_id,
			int thirdparty_id, String thirdparty_friends) {
		// thirdparty_friends is appended unencoded, so any '&' or '=' inside it would split into
		// extra parameters.
		return getBasicCommon("2021") + "&user_id=" + user_id
				+ "&thirdparty_id=" + thirdparty_id + "&thirdparty_friends="
				+ thirdparty_friends;
	}

	/**
	 * 
	 * @param thirdparty_id
	 * @param thirdparty_uid
	 * @return
	 */
	public static String getBindAccount(int thirdparty_id, String thirdparty_uid) {
		// Both values are appended as given; the numeric id prints as a plain decimal.
		return getBasicCommon("2020") + "&thirdparty_id=" + thirdparty_id
				+ "&thirdparty_uid=" + thirdparty_uid;
	}

	/**
	 * 登陆
	 * 
	 * @param username
	 * @param password
	 * @return
	 */
	public static String login(String username, String password) {
		double longtitude = Common.longtitude;
		double latitude = Common.latitude;
		// Only username, password and Common.deviceid are sent, besides the prefix. The two
		// location values read above do not appear in this URL.
		return getBasicCommon("2003") + "&username="
				+ Util.toUTFEncode(username) + "&password=" + Util.toUTFEncode(password)
				+ "&device_id=" + Common.deviceid;
	}

	/**
	 * 获取周围信息
	 * 
	 * @param sex
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static String getSurroundinglist(String sex, int page,
			int pagesize, int prior_time) {
		// The location comes from Common, not from parameters, so callers need an up-to-date fix
		// before calling.
		double longtitude = Common.longtitude;
		double latitude = Common.latitude;
		// sex is a String and goes in raw. prior_time, page and pagesize print as decimals, and
		// the user id is the current one from Constants.myInfo.
		return getBasicCommon("2201") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&sex=" + sex
				+ "&prior_time=" + prior_time + "&page=" + page + "&pagesize="
				+ pagesize + "&longitude=" + longtitude + "&latitude="
				+ latitude;
	}

	/**
	 * 获取好友列表
	 * 
	 * @param relation
	 * @param orderby
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static String getFriendlist(int relation, int orderby, int page,
			int pagesize) {
		double longtitude = Common.longtitude;
		double latitude = Common.latitude;
		// The same shape as getSurroundinglist, with relation and orderby in place of sex and
		// prior_time.
		return getBasicCommon("2202") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&relation=" + relation
				+ "&orderby=" + orderby + "&page=" + page + "&pagesize="
				+ pagesize + "&longitude=" + longtitude + "&latitude="
				+ latitude;
	}

	/**
	 * 获取马拉好友列表
	 * 
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static String getMaladrlist(int page, int pagesize) {
		// Paging only, with no location.
		return getBasicCommon("2022") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&page=" + page
				+ "&pagesize=" + pagesize;
	}

	/**
	 * 获取用户信息
	 * 
	 * @param user_id
	 * @param uid_source
	 * @return
	 */
	public static String getUserInfo(String user_id, int uid_source) {
		// Uses the non-waiting prefix. "user_id" is the profile being viewed and "self" is the
		// logged-in user's id, so the two can differ.
		return getTempBasicCommon("2006") + "&user_id=" + user_id + "&self="
				+ Constants.myInfo.getUser_id() + "&uid_source=" + uid_source;
	}

	/**
	 * 
	 * @param keyword
	 * @param type
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static String queryUser(String keyword, String type, int page,
			int pagesize) {
		// The parameter named type is sent under the query key "case". Only the keyword is
		// encoded.
		return getBasicCommon("2015") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&keyword="
				+ Util.toUTFEncode(keyword) + "&case=" + type + "&page="
				+ page + "&pagesize=" + pagesize;
	}

	/**
	 * 关注、拉黑、取消
	 * 
	 * @param join_user_id
	 * @param relation
	 * @param action
	 * @return
	 */
	public static String addel_noticeorblack(String join_user_id, int relation,
			int action) {
		// join_user_id is the other party and user_id is the current user. The relation and action
		// codes pass through as integers for the server to interpret.
		return getBasicCommon("2203") + "&join_user_id=" + join_user_id
				+ "&relation=" + relation + "&action=" + action + "&user_id="
				+ Constants.myInfo.getUser_id();
	}

	/**
	 * 修改密码
	 * 
	 * @param old_password
	 * @param password
	 * @return
	 */
	public static String changepw(String old_password, String password) {
		// Both passwords are encoded, and the user id between them is the current user's.
		return getBasicCommon("2008") + "&old_password=" + Util.toUTFEncode(old_password)
				+ "&user_id=" + Constants.myInfo.getUser_id() + "&password="
				+ Util.toUTFEncode(password);
	}

	/**
	 * 编辑
	 * 
	 * @return
	 */
	public static String editmyinfo(String name, String signature,
			String birthday, String constellationString, String favor,
			String job, String company, String school, String perennial_place,
			String person_web, String photos) {
		// Every text field is encoded. portrait_index is fixed at 1, birthday is appended raw, and
		// the user id goes last.
		return getBasicCommon("2007") + "&name=" + Util.toUTFEncode(name)
				+ "&signature=" + Util.toUTFEncode(signature) + "&birthday="
				+ birthday + "&constellation="
				+ Util.toUTFEncode(constellationString) + "&favor="
				+ Util.toUTFEncode(favor) + "&job=" + Util.toUTFEncode(job)
				+ "&company=" + Util.toUTFEncode(company) + "&school="
				+ Util.toUTFEncode(school) + "&perennial_place="
				+ Util.toUTFEncode(perennial_place) + "&person_web="
				+ Util.toUTFEncode(person_web) + "&portrait_index=" + 1
				+ "&photos=" + Util.toUTFEncode(photos) + "&user_id="
				+ Constants.myInfo.getUser_id();
	}

	public static String getNewslist() {
		// Needs only the current user id on top of the prefix.
		return getBasicCommon("2220") + "&user_id="
				+ Constants.myInfo.getUser_id();
	}

	/**
	 * 
	 * @param channel_ids
	 * @return
	 */
	public static String newsupdate(String channel_ids) {
		// channel_ids is encoded as one value, so a caller's separators stay inside the parameter.
		return getBasicCommon("2221") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&channel_ids="
				+ Util.toUTFEncode(channel_ids);
	}

	public static String getLocationPic(double longtitude, double latitude) {
		// Width 150 and height 80 are fixed. Unlike most builders here, the coordinates come from
		// the arguments rather than Common.
		return getBasicCommon("2104") + "&width=" + 150 + "&height=" + 80
				+ "&longitude=" + longtitude + "&latitude=" + latitude;
	}

	/**
	 * 
	 * @param status
	 * @return
	 */
	public static String statusupdate(int status) {
		// status is sent as a plain integer with the current user id.
		return getBasicCommon("2200") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&status=" + status;
	}

	/**
	 * 个人举报
	 * 
	 * @param inform_user_id
	 * @param inform_classify
	 * @return
	 */
	public static String report(String inform_user_id, String inform_classify) {
		// The reported user and the classification are appended unencoded.
		return getBasicCommon("2014") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&inform_user_id="
				+ inform_user_id + "&inform_classify=" + inform_classify;
	}

	/**
	 * 重置密码
	 * 
	 * @param email
	 * @return
	 */
	public static String resetpw(String email) {
		// Only the email is sent, encoded, after the prefix.
		return getBasicCommon("2009") + "&email=" + Util.toUTFEncode(email);
	}

	/**
	 * 获取地址
	 * 
	 * @return
	 */
	public static String getServer() {
		// Does not use HTTP_URL or getBasicCommon, so it never waits. The base comes from the
		// system property mala.assign, with a built-in default endpoint when that property is
		// unset. The command code and fixed fields are inlined here.
		String commonassign = System.getProperty("mala.assign", "http://203.0.113.10:8080/tuke_mala_assign/port.do") + "?"
				+ "c=0001"
				+ "&version="
				+ "2.4.0"
				+ "&platform="
				+ "android"
				+ "&soft_type="
				+ 1
				+ "&channel=";
		// Adds the serial and user id held in Constants.myInfo at call time, plus the literal type
		// list "H,S".
		return commonassign + "&serial_id=" + Constants.myInfo.getSerial()
				+ "&user_id=" + Constants.myInfo.getUser_id() + "&type=H,S";
	}

	public static String getServer_second() {
		// Identical to getServer except that the base comes from the property mala.assign2 and its
		// own default, giving a second endpoint to ask.
		String commonassign = System.getProperty("mala.assign2", "http://203.0.113.20:8080/tuke_mala_assign/port.do") + "?"
				+ "c=0001"
				+ "&version="
				+ "2.4.0"
				+ "&platform="
				+ "android"
				+ "&soft_type="
				+ 1
				+ "&channel=";
		// Appends the same suffix as getServer, so the two URLs differ only in their base.
		return commonassign + "&serial_id=" + Constants.myInfo.getSerial()
				+ "&user_id=" + Constants.myInfo.getUser_id() + "&type=H,S";
	}

	/**
	 * 获取流水号
	 */
	public static String getSerial() {
		// Returns the bare waiting prefix for this command, with nothing appended.
		return getBasicCommon("2000");
	}

	/**
	 * 获取短信验证码
	 * 
	 * @return
	 */
	public static String getValidate(String countrycode, String mobile) {
		// The prefix already ends with serial_id, so this URL carries that key twice with the same
		// value from Constants.myInfo.
		return getBasicCommon("2001") + "&serial_id="
				+ Constants.myInfo.getSerial() + "&country_code="
				+ countrycode + "&mobile=" + mobile;
	}

	/**
	 * 获取好友列表压缩包
	 * 
	 * @return
	 */
	public static String updateFriendZip() {
		// serial_id appears in the prefix and again here, followed by the current user id.
		return getBasicCommon("2011") + "&serial_id="
				+ Constants.myInfo.getSerial() + "&user_id="
				+ Constants.myInfo.getUser_id();
	}

	/**
	 * 第一次登录设置昵称
	 * 
	 * @return
	 */
	public static String modifyNickname(String nickname) {
		// The nickname is encoded, and the serial is repeated after the prefix.
		return getBasicCommon("2005") + "&serial_id="
				+ Constants.myInfo.getSerial() + "&user_id="
				+ Constants.myInfo.getUser_id() + "&nickname="
				+ Util.toUTFEncode(nickname);
	}

	public static String upDate() {
		// Sends only the prefix plus the serial, with no user id.
		return getBasicCommon("2005") + "&serial_id="
				+ Constants.myInfo.getSerial();
	}

	public static String getNetNum() {
		// Sends the serial and the current user id, with no further arguments.
		return getBasicCommon("2203") + "&serial_id="
				+ Constants.myInfo.getSerial() + "&user_id="
				+ Constants.myInfo.getUser_id();
	}

	public static String getMayknowCommonFriend(int page, int pagesize,
			int acquaintance_id) {
		// The page, pagesize and acquaintance_id integers are appended in the order shown, with
		// the current user id placed between them.
		return getBasicCommon("2013") + "&serial_id="
				+ Constants.myInfo.getSerial() + "&page=" + page + "&user_id="
				+ Constants.myInfo.getUser_id() + "&pagesize=" + pagesize
				+ "&acquaintance_id=" + acquaintance_id;
	}

	/**
	 * 根据用户id获取用户信息
	 * 
	 * @param user_id
	 * @return
	 */
	public static String getUserInfoByUserid(int user_id) {
		// Here user_id is the int argument, not Constants.myInfo's id, so the URL names whichever
		// user the caller passes.
		return getBasicCommon("2014") + "&serial_id="
				+ Constants.myInfo.getSerial() + "&user_id=" + user_id;
	}

	public static String setNewUserSwitch(int switchvalue) {
		// type is fixed at 1, and the caller's switch value is appended as an integer.
		return getBasicCommon("2018") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&type=1" + "&switch="
				+ switchvalue;
	}

	public static String changebg() {
		// Sends only the current user id.
		return getBasicCommon("2026") + "&user_id="
				+ Constants.myInfo.getUser_id();
	}

	/**
	 * 创建群
	 * 
	 * @param address
	 * @param address_type
	 * @param theme
	 * @param introduction
	 * @return
	 */
	public static String creategroup(String address, String address_type,
			String theme, String introduction, double longtitude,
			double latitude) {
		// This builder and every group, activity and diary builder below except reportdiary use
		// getTempBasicCommon, so they never wait. The coordinates come from the arguments, and the
		// four text fields are encoded.
		return getTempBasicCommon("2401") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&address="
				+ Util.toUTFEncode(address) + "&address_type="
				+ Util.toUTFEncode(address_type) + "&theme="
				+ Util.toUTFEncode(theme) + "&introduction="
				+ Util.toUTFEncode(introduction) + "&longitude=" + longtitude
				+ "&latitude=" + latitude;
	}

	/**
	 * 获取群详情
	 * 
	 * @param gid
	 * @return
	 */
	public static String groupdetail(String gid) {
		// gid is appended as given.
		return getTempBasicCommon("2402") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&gid=" + gid;
	}

	/**
	 * 修改群信息
	 * 
	 * @param gid
	 * @param address
	 * @param address_type
	 * @param theme
	 * @param introduction
	 * @param photos
	 * @return
	 */
	public static String modifygroupinfo(String gid, String address,
			String address_type, String theme, String introduction,
			String photos, double longtitude, double latitude) {
		// portrait_index is fixed at 1, as in editmyinfo. The text fields and photos are encoded,
		// and the coordinates come from the arguments.
		return getTempBasicCommon("2403") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&gid=" + gid + "&address="
				+ Util.toUTFEncode(address) + "&address_type="
				+ Util.toUTFEncode(address_type) + "&theme="
				+ Util.toUTFEncode(theme) + "&introduction="
				+ Util.toUTFEncode(introduction) + "&portrait_index=" + 1 + "&photos="
				+ Util.toUTFEncode(photos)+"&longitude=" + longtitude
				+ "&latitude=" + latitude;
	}

	/**
	 * 解散群
	 * 
	 * @param gid
	 * @return
	 */
	public static String dismissgroup(String gid) {
		// Carries the current user id and the group id, with nothing encoded.
		return getTempBasicCommon("2404") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&gid=" + gid;
	}

	/**
	 * 加群验证
	 * 
	 * @return
	 */
	public static String add2groupVerify() {
		// Sends the user id only, with no group id.
		return getTempBasicCommon("2405") + "&user_id="
				+ Constants.myInfo.getUser_id();
	}

	/**
	 * 加群
	 * 
	 * @param gid
	 * @param reason
	 * @return
	 */
	public static String add2group(String gid, String reason) {
		// Only the reason text is encoded.
		return getTempBasicCommon("2406") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&gid=" + gid + "&reason="
				+ Util.toUTFEncode(reason);
	}

	/**
	 * 确认加群
	 * 
	 * @param gid
	 * @param appaly_id
	 * @return
	 */
	public static String checkadd2group(String gid, String appaly_id) {
		// The apply id goes under the query key "appaly_id", spelled exactly as the server expects
		// it here.
		return getTempBasicCommon("2407") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&gid=" + gid
				+ "&appaly_id=" + appaly_id;
	}

	/**
	 * 获取周围群
	 * 
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static String surrounding_grouplist(int page, int pagesize) {
		double longtitude = Common.longtitude;
		double latitude = Common.latitude;
		// Location comes from Common and paging from the arguments.
		return getTempBasicCommon("2408") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&longitude=" + longtitude
				+ "&latitude=" + latitude + "&page=" + page + "&pagesize="
				+ pagesize;
	}

	/**
	 * 获取自己群列表
	 * 
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static String mygrouplist(int page, int pagesize) {
		double longtitude = Common.longtitude;
		double latitude = Common.latitude;
		// The same parameters as surrounding_grouplist, sent with a different command code.
		return getTempBasicCommon("2409") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&longitude=" + longtitude
				+ "&latitude=" + latitude + "&page=" + page + "&pagesize="
				+ pagesize;
	}

	/**
	 * 移除群成员
	 * 
	 * @param gid
	 * @param remove_id
	 * @return
	 */
	public static String removememberfromgroup(String gid, String remove_id) {
		// remove_id names the member to drop; user_id is the acting user.
		return getTempBasicCommon("2410") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&gid=" + gid
				+ "&remove_id=" + remove_id;
	}

	/**
	 * 退群
	 * 
	 * @param gid
	 * @return
	 */
	public static String quitfromgroup(String gid) {
		// Carries the current user id and the group id.
		return getTempBasicCommon("2411") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&gid=" + gid;
	}

	/**
	 * 搜索群
	 * 
	 * @param keyword
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static String searchgroup(String keyword, int page, int pagesize) {
		double longtitude = Common.longtitude;
		double latitude = Common.latitude;
		// The keyword is encoded, and the location comes from Common.
		return getTempBasicCommon("2412") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&keyword="
				+ Util.toUTFEncode(keyword) + "&longitude=" + longtitude
				+ "&latitude=" + latitude + "&page=" + page + "&pagesize="
				+ pagesize;
	}

	/**
	 * 
	 * 查看群信息
	 */
	public static String getcheckgroupinfo(String gid) {
		// Carries the user and group ids only.
		return getTempBasicCommon("2413") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&gid=" + gid;
	}

	/**
	 * 群举报
	 * 
	 * @param gid
	 * @param inform_classify
	 * @return
	 */
	public static String reportgroup(String gid, String inform_classify) {
		// The classification is appended raw, next to the group id.
		return getTempBasicCommon("2417") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&gid=" + gid
				+ "&inform_classify=" + inform_classify;
	}

	/*
	 * 群成员列表
	 */
	public static String groupmemberlist(String gid, int page, int pagesize) {
		double longtitude = Common.longtitude;
		double latitude = Common.latitude;
		// The Common location is sent along with gid and paging.
		return getTempBasicCommon("2416") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&gid=" + gid
				+ "&longitude=" + longtitude + "&latitude=" + latitude
				+ "&page=" + page + "&pagesize=" + pagesize;
	}

	/**
	 * 设置群消息提示
	 * 
	 * @param gid
	 * @return
	 */
	public static String groupmsgnotice(String gid) {
		// No on/off value is sent, only the user and group ids.
		return getTempBasicCommon("2415") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&gid=" + gid;
	}

	/**
	 * 设置群不显示
	 * 
	 * @param gid
	 * @return
	 */
	public static String grouphide(String gid) {
		// As with groupmsgnotice, only the two ids are sent.
		return getTempBasicCommon("2414") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&gid=" + gid;
	}

	/**
	 * 创建群验证
	 * 
	 * @return
	 */
	public static String creategroupverify() {
		// Carries the user id only.
		return getTempBasicCommon("2400") + "&user_id="
				+ Constants.myInfo.getUser_id();
	}

	/**
	 * 获取地址列表
	 * 
	 * @param address_type
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static String getAddrlist(String address_type, int page,
			int pagesize) {
		double longtitude = Common.longtitude;
		double latitude = Common.latitude;
		// address_type is encoded, and the location comes from Common.
		return getTempBasicCommon("2418") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&address_type="
				+ Util.toUTFEncode(address_type) + "&longitude=" + longtitude
				+ "&latitude=" + latitude + "&page=" + page + "&pagesize="
				+ pagesize;
	}

	/**
	 * 创建活动
	 * 
	 * @param gid
	 * @param address
	 * @param add_explain
	 * @param detail
	 * @param time
	 * @return
	 */
	public static String createActivity(String gid, String address,
			String add_explain, String detail, String time) {
		double longtitude = Common.longtitude;
		double latitude = Common.latitude;
		// address, add_explain, detail and time are encoded, while gid is raw. The location comes
		// from Common, not from the arguments.
		return getTempBasicCommon("2421") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&address="
				+ Util.toUTFEncode(address) + "&add_explain="
				+ Util.toUTFEncode(add_explain) + "&gid=" + gid + "&detail="
				+ Util.toUTFEncode(detail) + "&time=" + Util.toUTFEncode(time)
				+ "&longitude=" + longtitude + "&latitude=" + latitude;
	}

	/**
	 * 活动详情
	 * 
	 * @param aid
	 * @return
	 */
	public static String activityDetail(String aid) {
		// Carries the user id and the activity id.
		return getTempBasicCommon("2422") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&aid=" + aid;
	}

	/**
	 * 修改活动
	 * 
	 * @param aid
	 * @param address
	 * @param add_explain
	 * @param detail
	 * @param time
	 * @return
	 */
	public static String modifyActivity(String aid, String address,
			String add_explain, String detail, String time) {
		double longtitude = Common.longtitude;
		double latitude = Common.latitude;
		// Mirrors createActivity, with aid in place of gid.
		return getTempBasicCommon("2423") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&address="
				+ Util.toUTFEncode(address) + "&add_explain="
				+ Util.toUTFEncode(add_explain) + "&aid=" + aid + "&detail="
				+ Util.toUTFEncode(detail) + "&time=" + Util.toUTFEncode(time)
				+ "&longitude=" + longtitude + "&latitude=" + latitude;
	}

	/**
	 * 取消活动
	 * 
	 * @param aid
	 * @return
	 */
	public static String cancelGroupActivity(String aid) {
		// Carries the user id and the activity id, unencoded.
		return getTempBasicCommon("2424") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&aid=" + aid;
	}

	/**
	 * 参加活动
	 * 
	 * @param aid
	 * @return
	 */
	public static String joinActivity(String aid) {
		// The same two ids as cancelGroupActivity, sent with a different command code.
		return getTempBasicCommon("2425") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&aid=" + aid;
	}

	/**
	 * 取消参加
	 * 
	 * @param aid
	 * @return
	 */
	public static String canceljoinActivity(String aid) {
		// Carries the user id and the activity id.
		return getTempBasicCommon("2426") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&aid=" + aid;
	}

	/**
	 * 发送创建的活动
	 * 
	 * @param aid
	 * @return
	 */
	public static String sendCreateActivity(String aid) {
		// Carries the user id and the activity id.
		return getTempBasicCommon("2427") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&aid=" + aid;
	}

	/**
	 * 我的地位图
	 * 
	 * @return
	 */
	public static String getLevelPic() {
		// The bare non-waiting prefix, with no user id.
		return getTempBasicCommon("2428");
	}

	/**
	 * 获取系统消息
	 */
	public static String getIpush(String user_id) {
		// The user_id in the query is read from Constants.myInfo, not from this method's argument.
		return getTempBasicCommon("2025") + "&user_id="
				+ Constants.myInfo.getUser_id();
	}

	/**
	 * 
	 * @param content
	 *            内容
	 * @param sync_flag
	 *            0 同步 1 不同步
	 * @param image_flag
	 *            0 不显示 1显示
	 * @return
	 */
	public static String publish_diary(String content, int sync_flag,
			int image_flag) {
		double longtitude = Common.longtitude;
		double latitude = Common.latitude;
		// The content is encoded, and both flags are sent as integers with the Common location.
		return getTempBasicCommon("2500") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&content="
				+ Util.toUTFEncode(content) + "&sync_flag=" + sync_flag
				+ "&image_flag=" + image_flag + "&longitude=" + longtitude
				+ "&latitude=" + latitude;
	}

	/**
	 * 日记列表
	 * 
	 * @param radius
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static String getDiaryList(int radius, int page, int pagesize) {
		double longtitude = Common.longtitude;
		double latitude = Common.latitude;
		// radius, the Common location and paging are all sent as numbers.
		return getTempBasicCommon("2502") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&radius=" + radius
				+ "&longitude=" + longtitude + "&latitude=" + latitude
				+ "&page=" + page + "&pagesize=" + pagesize;
	}

	/**
	 * 日记评论列表
	 * 
	 * @param diary_id
	 *            日记ID
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static String getDiaryCommondList(String diary_id, int page,
			int pagesize) {
		// diary_id is raw, and paging is numeric.
		return getTempBasicCommon("2506") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&diary_id=" + diary_id
				+ "&page=" + page + "&pagesize=" + pagesize;
	}

	/**
	 * 发表评论
	 * 
	 * @param diary_id
	 *            日记 ID
	 * @param message
	 *            回复内容
	 * @return
	 */
	public static String publishDiaryCommond(String diary_id, String message) {
		// Only the message is encoded.
		return getTempBasicCommon("2504") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&diary_id=" + diary_id
				+ "&message=" + Util.toUTFEncode(message);
	}

	/**
	 * 回复评论
	 * 
	 * @param comment_id
	 *            评论ID
	 * @param message
	 *            回复内容
	 * @return
	 */
	public static String replyDiaryCommond(String comment_id, String message) {
		// The same form as publishDiaryCommond, keyed by comment_id instead.
		return getTempBasicCommon("2505") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&comment_id=" + comment_id
				+ "&message=" + Util.toUTFEncode(message);
	}

	/**
	 * 删除日记
	 */
	public static String delete_diary(String diary_id) {
		// Carries the user id and the diary id.
		return getTempBasicCommon("2503") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&diary_id=" + diary_id;
	}

	/**
	 * 删除评论
	 * 
	 * @param diary_id
	 *            日记id
	 * @param comment_id
	 *            回复id
	 * @return
	 */
	public static String delete_diarycommond(String diary_id, String comment_id) {
		// Both ids are appended raw.
		return getTempBasicCommon("2507") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&diary_id=" + diary_id
				+ "&comment_id=" + comment_id;
	}

	// 日记举报
	/**
	 * 
	 * @param type
	 *            0日记 1评论
	 * @param related_id
	 *            日记或评论ID
	 * @param inform_classify
	 * @return
	 */
	public static String reportdiary(String type, String related_id,
			String inform_classify) {
		// Uses the waiting getBasicCommon, unlike the other diary builders, so it can block until
		// Constants.HTTP_URL is set. type, related_id and the classification are raw.
		return getBasicCommon("2508") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&type=" + type
				+ "&related_id=" + related_id + "&inform_classify="
				+ inform_classify;
	}

	// 个人日记列表
	/**
	 * 
	 * @param view_uid
	 *            查看用户的ID
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static String getUserDiaryList(String view_uid, int page,
			int pagesize) {
		// view_uid is the diary owner being viewed; user_id is the current user.
		return getTempBasicCommon("2509") + "&user_id="
				+ Constants.myInfo.getUser_id() + "&view_uid=" + view_uid
				+ "&page=" + page + "&pagesize=" + pagesize;
	}

}
