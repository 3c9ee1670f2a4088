/*
 * Runs the Weibo or QQ SDK authorization, then acts on the returned token, user id and expiry,
 * which are held in instance fields. The callbacks pass them to authorized, which saves them with
 * an empty nickname and then branches. On the login path it runs BindTask, whose background step
 * fetches the profile, saves the nickname and asks the server about the binding. Through readXML
 * it then fills the global Constants.myInfo and the local user table before onPostExecute picks
 * the next screen.
 */
package com.ralvifen.mala.ui.login;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvifen.mala.R;
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.db.DBManager;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.service.MiduService;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.BaseFriend;
import com.ralvifen.mala.ui.Contact;
import com.ralvifen.mala.ui.Surrounding;
import com.ralvifen.mala.ui.ThirdpartyFriend;
import com.ralvifen.mala.ui.common.MyInfo;
import com.ralvifen.mala.ui.common.Pic;
import com.ralvifen.mala.ui.task.WriteWbTask;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Base64;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.DBShared;
import com.ralvifen.mala.utils.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.torvevel.business.im.server.message.factory.IMRequestFactory;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 第三方登录过渡页: 新浪微博(thirdparty_id 1)或QQ(2)授权, 授权存入 sinaauth/qqauth
 * ("token|uid|expires|昵称"), 再按 fromLogin: 登录时已绑定的帐号直接登录, 没绑定的去补充信息;
 * 添加好友时去导入好友; 分享设置时返回 thirdparty_id
 */
public class ThirdpartyLoading extends BaseActivity {

	/**
	 * Values expected in the fromLogin extra. Any value other than the first two is handled like
	 * the share-settings case.
	 */
	public static final byte THIRDPARTY_FROM_LOAGIN = 1;
	public static final byte THIRDPARTY_FROM_ADDFRIEND = 2;
	public static final byte THIRDPARTY_FROM_SHARESET = 3;

	int thirdparty_id;
	byte fromLogin;
	String token, uid, expires;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bd = getIntent().getExtras();
		// A missing thirdparty_id reads as 0, which every check here treats as QQ, since only 1
		// selects Weibo.
		thirdparty_id = bd.getInt("thirdparty_id");
		fromLogin = bd.getByte("fromLogin");
		setTitle(thirdparty_id == 1 ? "新浪微博" : "QQ", this, -1, R.layout.thirdpartyloading);
		((TextView) findViewById(R.id.loading_tv)).setText(thirdparty_id == 1 ? "正在连接新浪微博…" : "正在连接QQ…");
		if (thirdparty_id == 1) {
			// Weibo returns its results in a Bundle. If the user cancels, this screen simply
			// closes without a message.
			Weibo.getInstance(Constants.CONSUMER_KEY, Constants.REDIRECT_URL).authorize(this, new WeiboAuthListener() {
				public void onComplete(Bundle values) {
					authorized(values.getString("access_token"), values.getString("uid"), values.getString("expires_in"));
				}

				public void onWeiboException(WeiboException e) {
					failed();
				}

				public void onCancel() {
					finish();
				}
			});
		} else {
			// The QQ openid plays the uid role, and optString yields an empty string rather than
			// null for any missing key.
			Tencent.createInstance(Constants.mAppid, getApplicationContext()).login(this, Constants.scope, new IUiListener() {
				public void onComplete(JSONObject values) {
					authorized(values.optString("access_token"), values.optString("openid"), values.optString("expires_in"));
				}

				public void onError(UiError e) {
					failed();
				}

				public void onCancel() {
					finish();
				}
			});
		}
	}

	private void failed() {
		Util.unConfirmMsg(this, "授权失败,请稍后再试");
		finish();
	}

	private void authorized(String token, String uid, String expires) {
		this.token = token;
		this.uid = uid;
		this.expires = expires;
		// Saved before branching so that every path has the credentials stored. BindTask later
		// rewrites the entry with the nickname.
		saveAuth("");
		if (fromLogin == THIRDPARTY_FROM_LOAGIN) {
			new BindTask().execute();
		} else if (fromLogin == THIRDPARTY_FROM_ADDFRIEND) {
			Intent it = new Intent(this, ThirdpartyFriend.class);
			Bundle bd = new Bundle();
			bd.putByte("fromLogin", fromLogin);
			bd.putInt("thirdparty_id", thirdparty_id);
			bd.putString("thirdparty_uid", uid);
			bd.putString("access_token", token);
			bd.putString("expires_in", expires);
			it.putExtras(bd);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 切换帐号时替换原来的列表
			startActivity(it);
			finish();
		} else {
			// Share settings only need to know which platform was authorized, since saveAuth has
			// already stored the token.
			Intent it = new Intent();
			it.putExtra("thirdparty_id", thirdparty_id);
			setResult(RESULT_OK, it);
			finish();
		}
	}

	// 昵称为空时分享设置页会再去取
	private void saveAuth(String nick) {
		// Example: token abc, uid 42, expires 3600 and an empty nickname store abc|42|3600|. The
		// key is sinaauth only when the id is 1.
		DBShared.getDbshare(this).setDBShareString(thirdparty_id == 1 ? "sinaauth" : "qqauth",
				token + "|" + uid + "|" + expires + "|" + nick);
	}

	/**
	 * 取第三方资料, 再问服务器(2020)这个帐号是否已绑定. 返回 "1" 已登录, "0" 未绑定, 其它为错误信息
	 */
	private class BindTask extends AsyncTask<Void, Void, String> {
		/**
		 * Filled during doInBackground and read in onPostExecute only when the account is not
		 * bound.
		 */
		Bundle info = new Bundle();// 给补充信息页

		@Override
		protected String doInBackground(Void... params) {
			Gson gson = new Gson();
			String nick, gender;
			if (thirdparty_id == 1) {
				// A system property can override the API base; otherwise the default given here is
				// used.
				String api = System.getProperty("weibo.api", "https://api.weibo.com");
				SinaUserInfo su = gson.fromJson(NetConnection.getHtml(api + "/2/users/show.json?access_token="
						+ token + "&uid=" + uid, "utf-8"), SinaUserInfo.class);
				// The token-info request may fail on its own. A null result there only blanks
				// create_at, while a null profile aborts with NETERROR.
				TokenInfo ti = gson.fromJson(NetConnection.getHtml(api + "/oauth2/get_token_info?access_token="
						+ token, "utf-8"), TokenInfo.class);
				if (su == null)
					return Constants.NETERROR;
				nick = su.getScreen_name();
				gender = su.getGender();
				info.putString("headsmall", su.getProfile_image_url());
				info.putString("headbig", su.getAvatar_large());
				info.putString("create_at", ti == null ? "" : ti.getCreate_at());
			} else {
				QqUserInfo qu = gson.fromJson(NetConnection.getHtml(System.getProperty("qq.graph", "https://graph.qq.com")
						+ "/user/get_simple_userinfo?access_token=" + token + "&oauth_consumer_key=" + Constants.mAppid
						+ "&openid=" + uid + "&format=json", "utf-8"), QqUserInfo.class);
				// A QQ reply without a nickname is also treated as a network error.
				if (qu == null || qu.getNickname() == null)
					return Constants.NETERROR;
				nick = qu.getNickname();
				// QQ's Chinese gender text is mapped to the Weibo codes m or f, and anything else
				// becomes an empty string.
				gender = "男".equals(qu.getGender()) ? "m" : "女".equals(qu.getGender()) ? "f" : "";
				info.putString("headsmall", qu.getFigureurl_qq_1());
				info.putString("headbig", qu.getFigureurl_qq_2());
			}
			// Rewrites the auth entry, now including the nickname, from the background thread.
			saveAuth(Util.getUnNull(nick));
			info.putString("gender", Util.getUnNull(gender));
			info.putInt("thirdparty_id", thirdparty_id);
			info.putString("thirdparty_uid", uid);
			info.putString("access_token", token);
			info.putString("expires_in", expires);
			Util.getSerial(ThirdpartyLoading.this);
			// readXML runs here on the worker thread, so its writes to myInfo, the static counters
			// and the database all happen before onPostExecute.
			return readXML(NetConnection.getHtml(NetConn.getBindAccount(thirdparty_id, uid), "utf-8"));
		}

		@Override
		protected void onPostExecute(String result) {
			// Only three kinds of result arrive here: 1 means bound and logged in, 0 means not
			// bound, and anything else is an error text.
			if (result.equals("1")) {
				new WriteWbTask().execute(ThirdpartyLoading.this);
				MainSocketClient.getInstance().sendMsg(IMRequestFactory.createForegroundRunRequestMessage());
				if (Constants.login_midu == 0)
					startService(new Intent(ThirdpartyLoading.this, MiduService.class));
				Common.unreadnum = DBUtils.getUnReadCount(ThirdpartyLoading.this);
				// Common.updated is static, so the update broadcast goes out at most once while
				// the flag stays set.
				if (!Common.updated) {
					sendBroadcast(new Intent("update"));
					Common.updated = true;
				}
				Intent it = new Intent(ThirdpartyLoading.this, Surrounding.class);
				// CLEAR_TOP removes the activities above an existing Surrounding instead of
				// stacking a new one on top.
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			} else if (result.equals("0")) {
				startActivity(new Intent(ThirdpartyLoading.this, WeiboInfoAdd.class).putExtras(info));
			} else {
				Util.unConfirmMsg(ThirdpartyLoading.this, result);
			}
			// Reached in all three cases, so this screen never stays on the back stack.
			finish();
		}
	}

	/**
	 * 2020 的回复: 已绑定时同 bindlogin(2019), 即登录的各项加 Base64 的密码; 未绑定时 user_id 为空
	 */
	private String readXML(String xml) {
		if (Util.isNull(xml))
			return Constants.NETERROR;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With this feature set, any DOCTYPE makes parse throw, and a parser that lacks the
			// feature throws here. Both cases end in the catch and return NETERROR.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")))
					.getDocumentElement();
			// A status other than 1 returns the server's error text, or NETERROR when that text is
			// empty.
			if (Util.toInt(Util.getValue(root, "status")) != 1) {
				String err = Util.getValue(root, "error");
				return Util.isNull(err) ? Constants.NETERROR : err;
			}
			String userid = Util.getValue(root, "user_id");
			// A successful reply with no user_id means the account isn't bound yet, and nothing is
			// written in that case.
			if (Util.isNull(userid))
				return "0";
			MyInfo m = Constants.myInfo;
			DBShared db = DBShared.getDbshare(this);
			// The password arrives Base64 encoded and is decoded to UTF-8 text before it is stored
			// in memory and in the database.
			String pw = new String(Base64.decode(Util.getValue(root, "password")), "UTF-8");
			String email = Util.getValue(root, "email");
			// From here on the global profile is overwritten field by field. An exception partway
			// through leaves it partly updated and returns NETERROR.
			Common.online = true;
			m.setUser_id(userid);
			m.setPassword(pw);
			m.setLoginname(email);
			m.setEmail(email);
			m.setNickname(Util.getValue(root, "name"));
			m.setMalaluntan_name(Util.getValue(root, "username"));
			m.setMalaluntan_id(Util.getValue(root, "mala_uid"));
			m.setSignature(Util.getValue(root, "signature"));
			m.setSex(Util.toInt(Util.getValue(root, "sex")));
			m.setBirthday(Util.getValue(root, "birthday"));
			m.setReg_time(Util.getValue(root, "reg_time"));
			m.setFavor(Util.getValue(root, "favor"));
			m.setJob(Util.getValue(root, "job"));
			m.setCompany(Util.getValue(root, "company"));
			m.setSchool(Util.getValue(root, "school"));
			m.setPerennial_place(Util.getValue(root, "perennial_place"));
			m.setPerson_web(Util.getValue(root, "person_web"));
			m.setPortrait_url(Util.getValue(root, "portrait_url"));
			int status = Util.toInt(Util.getValue(root, "user_status"));
			// A user_status of 0 is stored as 1; any other value is kept, so 3 stays 3.
			m.setStatus(status == 0 ? 1 : status);
			m.setFreeze(Util.toInt(Util.getValue(root, "freeze")));
			m.setFreeze_detail(Util.getValue(root, "freeze_detail"));
			m.setThirdparty_id(Util.toInt(Util.getValue(root, "thirdparty_id")));
			m.setThirdparty_uid(Util.getValue(root, "thirdparty_uid"));
			m.setAccess_token(Util.getValue(root, "access_token"));
			m.setExpires(Util.toBoolean(Util.getValue(root, "expires")));
			m.setExpires_in(Util.getValue(root, "expires_in"));
			m.setRecommend_count(Util.getValue(root, "recommend_users_num"));
			m.setNewusermsgon(Util.toBoolean(Util.getValue(root, "new_users_remind_on")));
			m.setSource(Util.toInt(Util.getValue(root, "source")));
			// Sound settings come from local preferences, not from the reply. With nothing saved,
			// soundoff is false and the quiet hours run from 23:00 to 7:00.
			m.setSoundoff(db.getDBShareBoolean("SOUNDSWITCH", false));
			m.setNosoundhour_start(db.getDBShareInt("HSTART", 23));
			m.setNosoundminute_start(db.getDBShareInt("MSTART", 0));
			m.setNosoundhour_end(db.getDBShareInt("HEND", 7));
			m.setNosoundminute_end(db.getDBShareInt("MEND", 0));
			// These counts go into static fields on other screens' classes and are shared across
			// the app.
			BaseFriend.follownum = Util.toInt(Util.getValue(root, "fans_count"));
			BaseFriend.friendnum = Util.toInt(Util.getValue(root, "attention_count"));
			Contact.groupnum = Util.toInt(Util.getValue(root, "group_num"));
			String bgid = Util.getValue(root, "background_id");
			String bgurl = Util.getValue(root, "background_url");
			// The background is set and its download queued only when both the id and the URL are
			// present; otherwise the previous values remain.
			if (!Util.isNull(bgid) && !Util.isNull(bgurl)) {
				m.setBackground_id(bgid);
				m.setBackgroud_url(bgurl);
				m.setBackgroud_url_local(Util.getBackgroundPicName_local_small(this, userid, bgid));
				BackPicThread.getInstance().add(bgurl, m.getBackgroud_url_local(), this, "0", bgid);
			}
			String portrait_id = Util.getValue(root, "portrait_id");
			// Cleared first so that logging in again does not append duplicate photos.
			m.getPicids().clear();
			// getElementsByTagName matches photo elements at any depth under the root.
			NodeList photos = root.getElementsByTagName("photo");
			for (int i = 0; i < photos.getLength(); i++) {
				Element e = (Element) photos.item(i);
				Pic pic = new Pic();
				pic.setId(Util.getValue(e, "photo_id"));
				pic.setUrl_remote(Util.getValue(e, "link"));
				pic.setUrl_large_remote(Util.getValue(e, "source_url"));
				pic.setUrl_local(Util.getPicName_local_small(this, userid, pic.getId()));
				pic.setUrl_large_local(Util.getPicName_local_large(this, userid, pic.getId()));
				// Each photo queues two downloads, and the large one is keyed by its id plus b.
				BackPicThread.getInstance().add(pic.getUrl_remote(), pic.getUrl_local(), this, "1", pic.getId());
				BackPicThread.getInstance().add(pic.getUrl_large_remote(), pic.getUrl_large_local(), this, "0", pic.getId() + "b");
				// The portrait goes to the front: photos A, B, C with portrait_id B give B, A, C.
				if (pic.getId().equals(portrait_id))
					m.getPicids().add(0, pic);
				else
					m.getPicids().add(pic);
			}
			// 记下帐号, 下次自动登录
			SQLiteDatabase sdb = new DBManager(this).openDatabase();
			ContentValues cv = new ContentValues();
			cv.put("user_id", userid);
			cv.put("password", pw);
			cv.put("loginname", email);
			// With no where clause, the update changes every row of user and inserts none, so a
			// row must already exist for the account to be kept.
			sdb.update("user", cv, null, null);
			sdb.close();
			return "1";
		} catch (Exception e) {
			e.printStackTrace();
			return Constants.NETERROR;
		}
	}
}
