/*
 * Builds the strings a room-based client sends to its server. Socket-style messages are JSON
 * objects keyed by a MsgTag and returned as text. HTTP requests are URLs that append a JSON object
 * keyed by a FuncTag to one of three hosts, and some of them carry an sv value made by
 * PlayerEngine.EncodeMD5 from a key:value string. Most builders read the user id and token from
 * the UserSession singleton at call time, so a URL reflects whoever is signed in when it is built.
 * The remaining static helpers do several jobs: they gate and explain gift restrictions with a
 * dialog, turn result codes into string resources, find room ids in intents, route in-room links
 * to activities, and convert payment XML and room or photo JSON.
 */
package com.galmeto.meshow.dynamic;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.fillmoney.payeco.PaymentRequest;
import com.galmeto.meshow.fillmoney.payeco.PayecoConfig;
import com.galmeto.meshow.fillmoney.payeco.PayecoXmlHandler;
import com.galmeto.meshow.response.BaseParser;
import com.galmeto.meshow.model.AbstractItem;
import com.galmeto.meshow.model.DeviceInfo;
import com.galmeto.meshow.model.PhotoInfo;
import com.galmeto.meshow.model.RoomNode;
import com.galmeto.meshow.model.UserInfo;
import com.galmeto.meshow.room.BelongCancelClickListener;
import com.galmeto.meshow.room.DialogOkListener;
import com.galmeto.meshow.room.RoomActivities;
import com.galmeto.meshow.room.videoplayer.PlayerEngine;
import com.galmeto.meshow.shop.Shop;
import com.galmeto.meshow.util.MeshowUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ApiRequests {
	View contentLayout;
	TextView dateView;
	TextView nameView;
	TextView countView;
	ImageView avatarView;
	TextView commentView;
	View dynamicView;
	View yearLayout;
	ProgressBar loadingProgress;
	TextView loadingInfo;
	View loadingMoreLayout;

	ApiRequests(DynamicAdapter adapter) {
	}

	/**
	 * Message builders share one pattern: a fresh JSONObject gets the MsgTag, the payload and a
	 * fixed softVersion, and is returned as text. A failing put is only printed, and the keys
	 * added before it are still returned, so the result is never null. For version 3 this returns
	 * an object with MsgTag 10010207, giftVersion 3 and softVersion 10020.
	 */
	public static String getGiftVersionMessage(int version){
		JSONObject obj = new JSONObject();
		try {
			obj.put("MsgTag", 10010207);
			obj.put("giftVersion", version);
			obj.put("softVersion", 10020);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	/**
	 * start and end go out unchanged as startIndex and endIndex. Nothing checks that start is not
	 * above end or that either is non-negative; the server gets the range exactly as passed.
	 */
	public static String getRoomRangeMessage(int start,int end){
		JSONObject obj = new JSONObject();
		try {
			obj.put("MsgTag", 10010206);
			obj.put("platform", 2);
			obj.put("startIndex", start);
			obj.put("endIndex", end);
			obj.put("softVersion", 10020);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	/**
	 * songId goes out as a string. In org.json, putting a null value removes the key, so a null
	 * songId yields a message with no songId entry rather than a JSON null.
	 */
	public static String getSongMessage(String songId){
		JSONObject obj = new JSONObject();
		try {
			obj.put("MsgTag", 10010219);
			obj.put("platform", 2);
			obj.put("songId", songId);
			obj.put("softVersion", 10020);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	/**
	 * The notice text goes into noticeContent as is, with no URL encoding; JSONObject.toString
	 * escapes quotes and control characters inside it.
	 */
	public static String getNoticeMessage(String notice){
		JSONObject obj = new JSONObject();
		try {
			obj.put("MsgTag", 10010229);
			obj.put("platform", 2);
			obj.put("noticeContent", notice);
			obj.put("softVersion", 10020);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	/**
	 * The key goes out under the single-letter name "a", unchanged.
	 */
	public static String getKeywordMessage(String key){
		JSONObject obj = new JSONObject();
		try {
			obj.put("MsgTag", 10010244);
			obj.put("platform", 2);
			obj.put("a", key);
			obj.put("softVersion", 10020);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	/**
	 * seatIndex and count pass through unchanged, and the platform field is fixed at 2 as in the
	 * other builders.
	 */
	public static String getSeatMessage(int seatIndex, int count){
		JSONObject obj = new JSONObject();
		try {
			obj.put("MsgTag", 10010213);
			obj.put("seatIndex", seatIndex);
			obj.put("platform", 2);
			obj.put("count", count);
			obj.put("softVersion", 10020);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	/**
	 * contentType is fixed at 1. recType becomes chatType and uid becomes the target dUserId.
	 * chatStr goes in raw, unlike the URL builders that URL-encode free text.
	 */
	public static String getChatMessage(int recType, int uid, String chatStr){
		JSONObject obj = new JSONObject();
		try {
			obj.put("MsgTag", 10010209);
			obj.put("chatType", recType);
			obj.put("dUserId", uid);
			obj.put("contentType", 1);
			obj.put("content", chatStr);
			obj.put("platform", 2);
			obj.put("softVersion", 10020);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	/**
	 * revieverId becomes dUserId and count becomes giftCount; the sender is not included, so it
	 * must be known to the receiving side from the connection.
	 */
	public static String getGiftSendMessage(int giftId, int revieverId, int count){
		JSONObject obj = new JSONObject();
		try {
			obj.put("MsgTag", 10010208);
			obj.put("giftId", giftId);
			obj.put("dUserId", revieverId);
			obj.put("giftCount", count);
			obj.put("platform", 2);
			obj.put("softVersion", 10020);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	/**
	 * Carries only the tag, platform and softVersion, with no payload.
	 */
	public static String getMessage10010216(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("MsgTag", 10010216);
			obj.put("platform", 2);
			obj.put("softVersion", 10020);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	public static String getMessage10010243(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("MsgTag", 10010243);
			obj.put("platform", 2);
			obj.put("softVersion", 10020);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	public static String getMessage10010233(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("MsgTag", 10010233);
			obj.put("platform", 2);
			obj.put("softVersion", 10020);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	/**
	 * userId here is the argument, not the session's user, so this can describe any user.
	 */
	public static String getUserMessage10010223(int userId){
		JSONObject obj = new JSONObject();
		try {
			obj.put("MsgTag", 10010223);
			obj.put("userId", userId);
			obj.put("platform", 2);
			obj.put("softVersion", 10020);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	public static String getUserMessage10010224(int userId){
		JSONObject obj = new JSONObject();
		try {
			obj.put("MsgTag", 10010224);
			obj.put("userId", userId);
			obj.put("platform", 2);
			obj.put("softVersion", 10020);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	/**
	 * The signed-in identity is attached only when the session has a non-null token. A guest
	 * therefore enters with roomId, platform, softVersion and container only.
	 */
	public static String getEnterRoomMessage(int roomId){
		JSONObject obj = new JSONObject();
		try {
			obj.put("MsgTag", 10010201);
			obj.put("roomId", roomId);
			obj.put("platform", 2);
			// Token and user id are read again on each call, so a login between two calls changes
			// what the second message carries.
			if(UserSession.getInstance().getToken() != null){
				obj.put("userId", UserSession.getInstance().getUserId());
				obj.put("token", UserSession.getInstance().getToken());
			}
			obj.put("softVersion", 10020);
			obj.put("container", 8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	/** address of the live API; the meshow.api property overrides it */
	private static String apiHost() {
		// The property is read on every call, so setting it changes every URL built afterwards
		// without a restart.
		return System.getProperty("meshow.api", "http://api.live.example:8080");
	}

	/** address of the payment API; the meshow.api8 property overrides it */
	private static String api8Host() {
		return System.getProperty("meshow.api8", "http://api8.live.example:8080");
	}

	/** address of the web site; the meshow.www property overrides it */
	private static String wwwHost() {
		return System.getProperty("meshow.www", "http://www.live.example");
	}

	/**
	 * Of the builders here, this is the only one that runs the JSON text through Uri.encode, so
	 * braces, quotes and colons arrive percent-encoded. The other builders append the JSON text as
	 * produced.
	 */
	public static String getResetPasswordUrl(String account){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10001005);
			obj.put("platform", 2);
			obj.put("account", account);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + Uri.encode(obj.toString());
	}

	/**
	 * The order lookup is made as the session user: userId and token come from UserSession, and
	 * orderId is passed through unchanged.
	 */
	public static String getOrderUrl(String orderId){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10005027);
			obj.put("platform", 2);
			obj.put("userId", UserSession.getInstance().getUserId());
			obj.put("token", UserSession.getInstance().getToken());
			obj.put("orderId",orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	/**
	 * Goes to the payment host with paymentMode 2 and payMoney exactly as given, with no scaling,
	 * unlike getPayMoneyUrl. The second argument is sent as referrerId, and only when it is
	 * positive.
	 */
	public static String getAlipayInfoUrl(int buyAmount,int payAmount){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10005028);
			obj.put("platform", 2);
			obj.put("userId", UserSession.getInstance().getUserId());
			obj.put("token", UserSession.getInstance().getToken());
			obj.put("paymentMode",2);
			obj.put("payMoney", buyAmount);
			if(payAmount > 0)
				obj.put("referrerId", payAmount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return api8Host() + "/api8/entrance?parameter=" + obj.toString();
	}
	
	/**
	 * FuncTag is stored as a string here, so the JSON holds "10005901" in quotes, and the query
	 * key is params on the s0 path rather than parameter on entrance. mode is passed straight into
	 * paymentMode.
	 */
	public static String getPayByModeUrl(int buyAmount,int payAmount,int mode){
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", Integer.toString(10005901));
			obj.put("userId", UserSession.getInstance().getUserId());
			obj.put("token", UserSession.getInstance().getToken());
			obj.put("platform", 2);
			obj.put("paymentMode",mode);
			obj.put("payMoney", buyAmount);
			if(payAmount > 0)
				obj.put("referrerId", payAmount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return api8Host() + "/api8/s0?params=" + obj.toString();
	}
	/**
	 * A tag-only message, like the no-argument builders above.
	 */
	public static String getVersionCheckMessage(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("MsgTag",10010299);
			obj.put("platform", 2);
			obj.put("softVersion", 10020);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return obj.toString();
	}
	
	public static String getLoginSignUrl(String dp) {

        // dp is replaced by the encoded form of "dp=" plus its value, and that encoded form is
        // what both the signature string and the JSON carry.
        dp = PlayerEngine.EncodeUserNameAndPassword("dp=" + dp);
        // The signature input lists every sent field as name:value in a fixed order, with the user
        // id value left off and passed to EncodeMD5 separately. With dp encoded to X, token t and
        // up u, st becomes "dp:XFuncTag:40000008platform:2token:tup:uuserId:". Any field added to
        // the JSON must be added here in the same place, because sv is derived from these same
        // values.
        String st = "dp:" + dp + "FuncTag:" + 40000008
                + "platform:"
                + 2 + "token:" + UserSession.getInstance().getToken() + "up:" + UserSession.getInstance().getUp() + "userId:";
        String sv = PlayerEngine.EncodeMD5(st, "" + UserSession.getInstance().getUserId());

        JSONObject obj = new JSONObject();
        try {
            obj.put("dp", dp);
            obj.put("FuncTag", 40000008);
            obj.put("platform", 2);
            obj.put("token", UserSession.getInstance().getToken());
            obj.put("up", UserSession.getInstance().getUp());
            obj.put("userId", UserSession.getInstance().getUserId());
            obj.put("sv", sv);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
    }
	
	/**
	 * Builds the login URL. deviceUId is added only when a device id exists. loginType 17 adds an
	 * encoded uuid and an sv signature, and every other loginType goes out with FuncTag, loginType
	 * and platform only.
	 */
	public static String getLoginUrl(String nick, int loginType){
		String uuid = null;
		JSONObject obj = new JSONObject();
		try {
			if(MeshowUtils.getDeviceId() != null)
				obj.put("deviceUId", MeshowUtils.getDeviceId());
			obj.put("FuncTag", 40000002);
			obj.put("loginType", loginType);
			obj.put("platform", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The signature prefix follows the same rule as the JSON: with device id d it starts
		// "deviceUId:d", and with no device id it starts directly at "FuncTag:".
		String st = MeshowUtils.getDeviceId() != null ? "deviceUId:" + MeshowUtils.getDeviceId() : "";
		
		st += "FuncTag:" + 40000002
				+ "loginType:" + loginType
				+ "platform:" + 2;

		switch(loginType){
		case 17: //第三方
			try {
				if(!TextUtils.isEmpty(nick)){
					 // An empty nick leaves uuid null, and that null is what goes into
					 // EncodeUserNameAndPassword below.
					 uuid = "uuid=" + URLEncoder.encode(nick,"UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// An encoding failure returns uuid, which is still null at this point, instead of
				// a URL, so callers of loginType 17 must handle a null result.
				return uuid;
			}
			uuid = PlayerEngine.EncodeUserNameAndPassword(uuid);
			// As in the other signed builders, the last name is written without its value, and the
			// value goes as the second EncodeMD5 argument. With device id d the input is
			// "deviceUId:dFuncTag:40000002loginType:17platform:2uuid:".
			st = st + "uuid:";
			String sv = PlayerEngine.EncodeMD5(st,uuid);
			try {
				obj.put("uuid", uuid);
				obj.put("sv",sv);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	
	/**
	 * Sends only what differs from the cached session profile, so an unchanged profile produces a
	 * request with just FuncTag, platform, userId and token.
	 */
	public static String getUserEditUrl(UserInfo user){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10005002);
			obj.put("platform", 2);
			obj.put("userId", UserSession.getInstance().getUserId());
			obj.put("token", UserSession.getInstance().getToken());
			// The nickname goes only when it is non-empty and differs from the session's,
			// URL-encoded as UTF-8 before being placed in the JSON. If encoding throws, the other
			// fields are still sent.
			if (!TextUtils.isEmpty(user.getNickName())&&!user.getNickName().equals(UserSession.getInstance().getNickName()))
				try {
					if(!TextUtils.isEmpty(user.getNickName())){
						obj.put("nickname", URLEncoder.encode(user.getNickName(), "UTF-8"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			// -1 means unset for gender and city. For example, sex 1 against a session sex of 0
			// adds gender 1, and sex -1 adds nothing.
			if (user.getSex() != -1&&user.getSex() != UserSession.getInstance().getSex())
				obj.put("gender", user.getSex());
			
			if (user.getCityId() != -1&&user.getCityId()!=UserSession.getInstance().getCityId())
				obj.put("city", user.getCityId());
			
			// Unlike gender and city, the avatar is not compared with the session, so any
			// non-empty value is sent again.
			if (!TextUtils.isEmpty(user.getAvatarUrl())){
				obj.put("photo", user.getAvatarUrl());
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	
	/**
	 * A public lookup for the given user id, with no token, so it works for users other than the
	 * signed-in one.
	 */
	public static String getPropListUrl(int userId){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10005025);
			obj.put("platform", 2);
			obj.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	
	public static String getRefreshMoneyUrl(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10005030);
			obj.put("platform", 2);
			obj.put("userId", UserSession.getInstance().getUserId());
			obj.put("token", UserSession.getInstance().getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	
	/**
	 * luckyId is the argument, and the signed-in user comes from the session.
	 */
	public static String getLuckyUrl(int luckyId){
		JSONObject obj = new JSONObject();
		try {
			obj.put("token", UserSession.getInstance().getToken());
			obj.put("luckyId", luckyId);
			obj.put("FuncTag", 10005046);
			obj.put("platform", 2);
			obj.put("userId", UserSession.getInstance().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String params = obj.toString();
		return apiHost() + "/meShow/entrance?parameter=" + params;
	}
	
	public static String getChangeCarInUrl(int itemId){
		JSONObject obj = new JSONObject();
		try {
			obj.put("token", UserSession.getInstance().getToken());
			// The argument goes out under the name ucId.
			obj.put("ucId", itemId);
			obj.put("FuncTag", 10005033);
			obj.put("platform", 2);
			obj.put("userId", UserSession.getInstance().getUserId()); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	
	/**
	 * payMoney is buyAmount times 100, so 50 becomes 5000. Values above 21474836 overflow int and
	 * wrap. paymentMode is fixed at 8, and a positive second argument is sent as referrerId.
	 */
	public static String getPayMoneyUrl(int buyAmount, int payAmount){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10005026);
			obj.put("platform", 2);
			obj.put("userId", UserSession.getInstance().getUserId());
			obj.put("token", UserSession.getInstance().getToken());
			obj.put("paymentMode", 8);
			obj.put("payMoney", buyAmount*100);
			if(payAmount > 0)
				obj.put("referrerId", payAmount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return api8Host() + "/api8/entrance?parameter=" + obj.toString();
	}
	
	public static String getUnreadUrl(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10003015);
			obj.put("platform", 2);
			obj.put("token", UserSession.getInstance().getToken());
			// The user id is sent only when positive, so a guest request carries the token alone,
			// or no token if it is null.
			if(UserSession.getInstance().getUserId() > 0)
				obj.put("userId", UserSession.getInstance().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	
	/**
	 * index is sent as position and catId as price; the names in the message differ from the
	 * parameter names.
	 */
	public static String getPriceMessage(int index,int catId,int ucId){
		JSONObject obj = new JSONObject();
		try {
			obj.put("MsgTag", 10010227);
			obj.put("position", index);
			obj.put("price", catId);
			obj.put("ucId", ucId);
			obj.put("platform", 2);
			obj.put("softVersion", 10020);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Takes no user data, so the result is the same for every user.
	 */
	public static String getVipPricesUrl(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10009001);
			obj.put("platform", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	
	public static String getDeviceInfoUrl(DeviceInfo info){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10007003);
			obj.put("platform", 2);
			obj.put("userId", UserSession.getInstance().getUserId());
			// The token is added only when the session has a non-empty one, so this can be sent
			// before login.
			if(!TextUtils.isEmpty(UserSession.getInstance().getToken()))
				obj.put("token", UserSession.getInstance().getToken());
			obj.put("imei", info.imei);
			obj.put("ipSource", info.ipSource);
			obj.put("ipVersion", info.ipVersion);
			obj.put("model", info.model);
			obj.put("release", info.release);
			obj.put("screenHeight", info.screenHeight);
			obj.put("screenWidth", info.screenWidth);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only spaces are percent-encoded, as %20, so a model of "A B" is sent as "A%20B". Other
		// reserved characters in the JSON stay as they are.
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString().replaceAll(" ", "%20");
	}
	
	/**
	 * The photo to delete is named by photoId, and ownership comes from the session's userId and
	 * token.
	 */
	public static String getDeletePhotoUrl(int photoId){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10004002);
			obj.put("platform", 2);
			obj.put("userId", UserSession.getInstance().getUserId());
			obj.put("token", UserSession.getInstance().getToken());
			obj.put("photoId", photoId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	
	/**
	 * type is sent as gender. followedIds goes only when followId is non-null and non-empty. The
	 * broad catch also covers the UTF-8 encoding of the nickname, and on any failure the fields
	 * already added are kept.
	 */
	public static String getUpdateUserInfoUrl(String followId, int type, String nickName){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10001008);
			obj.put("platform", 2);
			obj.put("userId", UserSession.getInstance().getUserId());
			obj.put("token", UserSession.getInstance().getToken());
			obj.put("gender", type);
			if(!TextUtils.isEmpty(nickName))
				obj.put("nickname", URLEncoder.encode(nickName,"UTF-8"));
			if (followId != null && !"".equals(followId)) {
				obj.put("followedIds", followId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	
	/**
	 * type is sent as reportId and rid as roomId.
	 */
	public static String getReportUrl(int type, int rid){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10003016);
			obj.put("platform", 2);
			obj.put("userId", UserSession.getInstance().getUserId());
			obj.put("token", UserSession.getInstance().getToken());
			obj.put("reportId", type);
			obj.put("roomId", rid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	
	public static String getCardRechargeUrl(int amount, int type, String cardNo, String pws, int version,int buyAmount){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10005017);
			obj.put("platform", 2);
			obj.put("userId", UserSession.getInstance().getUserId());
			obj.put("token", UserSession.getInstance().getToken());
			obj.put("paymentMode", 4);
			// payMoney is amount times 100, the same scaling as getPayMoneyUrl.
			obj.put("payMoney", amount * 100);
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			long time = System.currentTimeMillis();
			String timestr = format.format(time);
			// The order id is the local date as eight digits, then the fixed "-191180-" segment,
			// then the current time in milliseconds divided by 10. For example, time 1234567890
			// gives the suffix 123456789. Two calls within the same 10 ms yield the same order id.
			String orderId = timestr + "-191180" +"-"+ time / 10;
			obj.put("orderId", orderId);
			// type is sent as cardValue and version as cardType. cardNo and pws go into the JSON
			// raw, and a positive buyAmount is sent as referrerId.
			obj.put("cardValue", type);
			obj.put("cardCode", cardNo);
			obj.put("cardPwd", pws);
			obj.put("cardType", version);
			if(buyAmount > 0)
				obj.put("referrerId", buyAmount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return api8Host() + "/api8/entrance?parameter=" + obj.toString();
	}
	
	public static String getDeviceUrl(){
		
		// With no device id the signature string starts at "FuncTag:". The null device id put
		// below then removes the deviceUId key, so the JSON and the signature still agree.
		String deviceId = MeshowUtils.getDeviceId() != null ? "deviceUId:" + MeshowUtils.getDeviceId() : ""; 
		String st = deviceId + "FuncTag:" + 40000005
				+ "platform:";

		// The platform value "2" is the EncodeMD5 second argument, so the signature input ends at
		// "platform:", which is the same last-value rule as the other signed builders.
		String sv = PlayerEngine.EncodeMD5(st, "2");
		JSONObject obj = new JSONObject();
		try {
			obj.put("deviceUId", MeshowUtils.getDeviceId());
			obj.put("FuncTag", 40000005);
			obj.put("platform", 2);
			obj.put("sv", sv);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	
	/**
	 * Unlike most builders, the token and user id come from the arguments, so the caller decides
	 * whose reply this is. Non-empty content is URL-encoded as UTF-8.
	 */
	public static String getReplyUrl(int user_id,int news_id,String token,String context){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10006005);
			obj.put("userId", user_id);
			obj.put("token", token);
			obj.put("newsId", news_id);
			if(!TextUtils.isEmpty(context))
				obj.put("content", URLEncoder.encode(context, "UTF-8"));
			obj.put("platform", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	
	/**
	 * A profile lookup by user id without a token.
	 */
	public static String getUserPageUrl(int uid){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10005001);
			obj.put("platform", 2);
			obj.put("userId", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	
	/**
	 * Takes no arguments, so it builds the same URL every time.
	 */
	public static String getFillPreferentialUrl(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10005014);
			obj.put("platform", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	
	public static String getUserPropsUrl(int uid){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10005045);
			obj.put("platform", 2);
			obj.put("userId", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	
	public static String getUserVipUrl(int uid){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10005042);
			obj.put("platform", 2);
			obj.put("userId", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	/**
	 * 获取取消接口
	 * **/
	public static String getCancelFollowUrl(int UserId) {
		// The session user is the one who cancels; the argument is sent as canceledId.
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10003002);
			obj.put("platform", 2);
			obj.put("userId", UserSession.getInstance().getUserId());
			obj.put("token", UserSession.getInstance().getToken());
			obj.put("canceledId", UserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	/**
	 * 获取关注接口
	 * **/
	public static String getFollowUrl(int uid){
		// The followed id goes out as a number here, while getUpdateUserInfoUrl sends followedIds
		// as a string.
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10003001);
			obj.put("platform", 2);
			obj.put("userId", UserSession.getInstance().getUserId());
			obj.put("token", UserSession.getInstance().getToken());
			obj.put("followedIds", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	
	/**
	 * 得到购车详情
	 * ***/
	public static String getCarBuyUrl(int carId){
		// Validity 12, accessMode 1 and an empty giveTo are fixed, so this buys only for the
		// session user under those terms.
		JSONObject obj =new JSONObject();
		try {
			obj.put("FuncTag",10005012);
			obj.put("platform", 2);
			obj.put("userId", UserSession.getInstance().getUserId());
			obj.put("token", UserSession.getInstance().getToken());
			obj.put("carId", carId);
			obj.put("validity", 12);
			obj.put("accessMode", 1);
			obj.put("giveTo", "");
		}catch (JSONException e){
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter="+obj.toString();
	}
	
	public static  String getUserCarUrl(int uid) {
		JSONObject obj=new JSONObject();
		try {
			obj.put("FuncTag",10005019);
			obj.put("platform", 2);
			obj.put("userId",uid);
		}catch (JSONException e){
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter="+obj.toString();
	}
	
	/**
	 * Page size is fixed at 20, with orderBy 0, sortMode asc and category 0. Only pageIndex
	 * varies.
	 */
	public static String getCarPageUrl(int pageIndex) {
		JSONObject obj =new JSONObject();
		try {
			obj.put("FuncTag",10005011);
			obj.put("platform", 2);
			obj.put("pageIndex",pageIndex);
			obj.put("numPerPage",20);
			obj.put("orderBy",0);
			obj.put("sortMode","asc");
			obj.put("category",0);
		}catch (JSONException e){
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter="+obj.toString();
	}
	/***
	 * 得到购买道具的接口
	 * */
	public static String getPropBuyUrl(int propId,int num,int payAmount) {
		// num is sent as periodOfValidity, and a positive payAmount is sent as referrerId.
		JSONObject obj =new JSONObject();
		try {
			obj.put("FuncTag",10005010);
			obj.put("platform", 2);
			obj.put("userId", UserSession.getInstance().getUserId());
			obj.put("token", UserSession.getInstance().getToken());
			obj.put("propId",propId);
			obj.put("periodOfValidity",num);
			if(payAmount > 0)
				obj.put("referrerId", payAmount);
		}catch (JSONException e){
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter="+obj.toString();
	}
	
	public static String getFeedbackUrl(String context) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10007001);
			obj.put("platform", 2);
			obj.put("userId", UserSession.getInstance().getUserId());
			obj.put("token", UserSession.getInstance().getToken());
			if(!TextUtils.isEmpty(context))
				obj.put("content", URLEncoder.encode(context).replaceAll("%5C", "%5C%5C"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	
	/**
	 * type is fixed at 0. Non-empty content is URL-encoded as UTF-8, while rurl goes in unencoded.
	 * The broad catch means an encoding failure drops every field from content onward.
	 */
	public static String getDynamicNewsUrl(String content, String rurl, int rid){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10006002);
			obj.put("userId", UserSession.getInstance().getUserId());
			obj.put("token", UserSession.getInstance().getToken());
			if(!TextUtils.isEmpty(content))
				obj.put("content", URLEncoder.encode(content,"UTF-8"));
			obj.put("type", 0);
			obj.put("platform", 2);
			obj.put("resourceUrl", rurl);
			obj.put("resourceId", rid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	/**
	 * page is sent as start, and offsets stays a string in the JSON.
	 */
	public static String getDynamicCommentListUrl(int usID, int page, String offsets) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10006007);
			obj.put("newsId", usID);
			obj.put("start", page);
			obj.put("offset",offsets);
			obj.put("platform", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	
	public static String getPhotoUrl(int userId, int pageIndex){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10004003);
			obj.put("platform", 2);
			obj.put("userId", userId);
			obj.put("pageIndex", pageIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	
	/**
	 * numPerPage is sent under the name countPerPage.
	 */
	public static String getUserDynamicUrl(int userId, int pageIndex, int numPerPage){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10006004);
			obj.put("userId", userId);
			obj.put("pageIndex", pageIndex);
			obj.put("countPerPage", numPerPage);
			obj.put("platform", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	
	/**
	 * The caller supplies the FuncTag, so one builder serves several paged user lists that share
	 * the userId and pageIndex shape.
	 */
	public static String getUserPageListUrl(int funcTag, int userId, int pageIndex){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", funcTag);
			obj.put("platform", 2);
			obj.put("userId", userId);
			obj.put("pageIndex", pageIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	
	public static String getUserAssetsUrl(int userId){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10005013);
			obj.put("platform", 2);
			obj.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
	}
	
	/**
	 * Builds a path-style URL on the web host instead of a JSON query. Name-value pairs are joined
	 * as name-value and separated by underscores.
	 */
	public static String getCatalogUrl(String catalogId, int start, int offset){
		int id = 0;
		try {
			// A null, non-numeric or negative catalogId leaves id at 0 or below, and the catalogId
			// segment is then left out.
			id = Integer.valueOf(catalogId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		sb.append("platform" + "-" + 2).append("_")
		  .append("start" + "-" +start).append("_")
		  .append("offset" + "-" + offset);
		if(id > 0){
			sb.append("_")
			  .append("catalogId" + "-" + id);
		}
		StringBuilder s = new StringBuilder();
		// For catalogId "5", start 0 and offset 20 the path ends in
		// "/CDN/output/I/10002002/P/platform-2_start-0_offset-20_catalogId-5/json.js".
		s.append(wwwHost() + "/CDN/output/I/").append(10002002).append("/")
		 .append("P").append("/")
		 .append(sb.toString()).append("/")
		 .append("json.js");
		return s.toString();
	}
	
	/**
	 * picType is sent as pictureType, with the session user id and token.
	 */
	public static String getPictureListUrl(int picType){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10004001);
			obj.put("userId", UserSession.getInstance().getUserId());
			obj.put("token", UserSession.getInstance().getToken());
			obj.put("pictureType", picType);
			obj.put("platform", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String params = obj.toString();
		return apiHost() + "/meShow/entrance?parameter=" + params;
	}
	
	public static String getTaskListUrl(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10005020);
		    obj.put("platform", 2);
		    // The user id is added only when a token exists and the id is positive, so a guest
		    // gets the generic task list.
		    if(!TextUtils.isEmpty(UserSession.getInstance().getToken()) && UserSession.getInstance().getUserId() > 0)
		    	obj.put("userId", UserSession.getInstance().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String params = obj.toString();
		return apiHost() + "/meShow/entrance?parameter=" + params;
		
	}
	
	/**
	 * The token is always put, but a null token removes the key. The user id goes only when it is
	 * positive.
	 */
	public static String getTaskRewardUrl(int taskId){
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 10005021);
		    obj.put("token", UserSession.getInstance().getToken());
		    obj.put("platform", 2);
		    obj.put("taskId", taskId);
		    if(UserSession.getInstance().getUserId() > 0)
		    	obj.put("userId", UserSession.getInstance().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String params = obj.toString();
		return apiHost() + "/meShow/entrance?parameter=" + params;
	}
	
	public static String getTaskCompleteUrl(int taskId){
		
		// There are two signature forms. For a signed-in user the input ends
		// "token:<token>userId:" and the user id is the second argument. With taskId 7, token t
		// and user 42 that is "FuncTag:40000006platform:2taskId:7token:tuserId:" with "42".
		// Otherwise the input ends at "token:" and the token itself is the second argument.
		String st = "FuncTag:" + 40000006 + "platform:" + 2 + "taskId:" + taskId + "token:";
		String sv = "";
		if(UserSession.getInstance().getUserId() > 0){
			st += UserSession.getInstance().getToken() + "userId:";
			sv = PlayerEngine.EncodeMD5(st, "" + UserSession.getInstance().getUserId());
		}else{
			sv = PlayerEngine.EncodeMD5(st, UserSession.getInstance().getToken());
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("FuncTag", 40000006);
			obj.put("platform", 2);
			obj.put("taskId", taskId);
			obj.put("token", UserSession.getInstance().getToken());
			// The userId key follows the same positive-id test as the signature above, so the sent
			// fields match what was signed.
			if(UserSession.getInstance().getUserId() > 0)
				obj.put("userId", UserSession.getInstance().getUserId());
			obj.put("sv", sv);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String params = obj.toString();
		return apiHost() + "/meShow/entrance?parameter=" + params;
	}

	/**
	 * Carries no platform field, unlike the other builders, only FuncTag, userId and token.
	 */
	public static String getLogoutUrl(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("FuncTag", 10001025);
            obj.put("userId", UserSession.getInstance().getUserId());
            obj.put("token", UserSession.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        return apiHost() + "/meShow/entrance?parameter=" + params;
    }
	
	/**
	 * Returns true when the session user may not use an item of this restriction type. Type 0 is
	 * open to all. Type 2 needs vipType above 0, and type 3 needs vipType exactly 100001. Type 4
	 * needs richLevel 11 or more. Types 5 and 6 need a positive luckyId of at most 5 or 4 digits.
	 * Any other type, including 1, is denied.
	 */
	public static boolean isAccessDenied(int type){
		boolean denied = false;
		switch(type){
		case 0:
			
			break;
		case 2:
			if(UserSession.getInstance().getVipType() <= 0)
				denied = true;
			break;
		case 4:
			if(UserSession.getInstance().getRichLevel() < 11 )
				denied = true;
			break;
		case 5:
			int flag = UserSession.getInstance().getLuckyId();
			// Digit length is measured on the decimal string. luckyId 12345 has 5 digits, so it
			// passes for type 5 but fails for type 6.
			if(flag <= 0 || String.valueOf(flag).length() > 5)
				denied = true;
			break;
		case 6:
			flag = UserSession.getInstance().getLuckyId();
			if(flag <= 0 || String.valueOf(flag).length() > 4)
				denied = true;
			break;
		case 3:
			if(UserSession.getInstance().getVipType() != 100001){
				denied = true;
			}
			break;
		default:
			denied = true;
			break;
		}
		return denied;
	}
	
	/**
	 * Uses the same type codes as isAccessDenied to choose the message, button text, target intent
	 * and the last int code passed on to DialogOkListener. Types 4, 5 and 6 use code 0, types 2
	 * and 3 use code 2, and type 1 uses code 1. Any other type shows a plain OK dialog with no
	 * intent.
	 */
	public static Dialog createGiftBelongsDialog(final Context context,int type, int roomId){
		 
		 Intent intent = null;
		 Dialog dialog = null;
		 String msg = null;
		 String btn = context.getString(R.string.kk_room_gift_belong_btn_upgrade);
		 String log = "isGiftLimited:" + type;
		 switch(type){
		 case 4:
			 msg = context.getString(R.string.kk_room_gift_belong_lv11);
			 btn = context.getString(R.string.kk_room_gift_belong_btn_lv_instructions);
			 try {
				// The target activity is found by class name. If the lookup fails, intent stays
				// null and the dialog is still shown with a null intent.
				intent = new Intent(context, Class.forName("com.galmeto.meshow.main.liveroom.ActionWebview"));
				intent.putExtra("com.galmeto.meshow.main.liveroom.ActionWebview.title", context.getString(R.string.kk_room_gift_belong_btn_lv_instructions));
				intent.putExtra("com.galmeto.meshow.main.liveroom.ActionWebview.url", wwwHost() + "/m/help/rich_level.html");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			 dialog = showGiftBelongsDialog(context, msg, btn, intent, 0);
			 break;
		 case 2:
			 msg = context.getString(R.string.kk_room_gift_belong_common_vip);
			 intent = new Intent(context, Shop.class);
			 // Types 2 and 3 open the shop on tab 0 and carry roomId so it can link back to the
			 // room.
			 intent.putExtra("roomId", roomId);
			 intent.putExtra("tabIdx", 0);
	         
			 dialog = showGiftBelongsDialog(context, msg, btn, intent, 2);
			 break;
		 case 3:
			 msg = context.getString(R.string.kk_room_gift_belong_spuer_vip);
			 intent = new Intent(context, Shop.class);
			 intent.putExtra("roomId", roomId);
			 intent.putExtra("tabIdx", 0);
			 dialog = showGiftBelongsDialog(context, msg, btn, intent, 2);
			 break;
		 case 1:
			 msg = context.getString(R.string.kk_room_gift_belong_qq);
			 try {
				intent = new Intent(context, Class.forName("com.galmeto.meshow.fillmoney.BuyQQVipStart"));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			 dialog = showGiftBelongsDialog(context, msg, btn, intent, 1);
			 break;
		 case 5:
			 msg = context.getString(R.string.kk_room_gift_belong_pretty5);
			 try {
					intent = new Intent(context, Class.forName("com.galmeto.meshow.main.liveroom.ActionWebview"));
					intent.putExtra("com.galmeto.meshow.main.liveroom.ActionWebview.title", context.getString(R.string.kk_room_gift_belong_pretty_title));
					intent.putExtra("com.galmeto.meshow.main.liveroom.ActionWebview.url", wwwHost() + "/m/play_647.html");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			 dialog = showGiftBelongsDialog(context, msg, btn, intent, 0);
			 break;
		 case 6:
			 msg = context.getString(R.string.kk_room_gift_belong_pretty4); 
			 try {
					intent = new Intent(context, Class.forName("com.galmeto.meshow.main.liveroom.ActionWebview"));
					intent.putExtra("com.galmeto.meshow.main.liveroom.ActionWebview.title", context.getString(R.string.kk_room_gift_belong_pretty_title));
					intent.putExtra("com.galmeto.meshow.main.liveroom.ActionWebview.url", wwwHost() + "/m/play_647.html");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			 dialog = showGiftBelongsDialog(context, msg, btn, intent, 0);
			 break;
		 default:
			 msg = context.getString(R.string.kk_room_gift_belong_else); 
			 btn = context.getString(R.string.kk_ok);
			 dialog = showGiftBelongsDialog(context, msg, btn, null, 0);
			 break;
		 }

		 return dialog;
	 }
	 
	 /**
	  * Shows the dialog at once and returns it so the caller can dismiss it. The context must be
	  * able to host a window, such as an Activity. The OK button gets a DialogOkListener holding
	  * the dialog, intent, context and type, and the cancel button gets a
	  * BelongCancelClickListener holding the dialog.
	  */
	 public static Dialog showGiftBelongsDialog(Context context, String msg, String btn, Intent intent, int type){		 
		 String log = "showGiftBelongsDialog:" + msg + "  " + btn + "  " + type;
		 Dialog dialog = new Dialog(context,R.style.Theme_KKDialog);
	     dialog.setCanceledOnTouchOutside(true);
		 LayoutInflater factory = LayoutInflater.from(context);
		 View dialogView = factory.inflate(R.layout.kk_room_gift_belong_dialog, null);
		 ((TextView)dialogView.findViewById(R.id.msg)).setText(msg);
		 Button button = (Button)dialogView.findViewById(R.id.ok_btn);
		 button.setText(btn);
		 button.setOnClickListener(new DialogOkListener(dialog, intent, context, type));
		 dialogView.findViewById(R.id.cancel_btn).setOnClickListener(new BelongCancelClickListener(dialog));
		 
	     dialog.setContentView(dialogView); 
	     dialog.show();
	     return dialog;
	 }

    /**
     * Registers or signs in a third-party account through the login endpoint as openPlatform 17.
     * The uid is URL-encoded, prefixed with "uuid=" and passed through EncodeUserNameAndPassword,
     * and sv signs the remaining fields. As in getLoginUrl, an encoding failure returns null.
     */
    public static String getOpenPlatformUserUrl(AbstractItem item){
        String uuid = null;
        try {
            if(!TextUtils.isEmpty(item.getUid())){
                uuid = "uuid=" + URLEncoder.encode(item.getUid(),"UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return uuid;
        }
        uuid = PlayerEngine.EncodeUserNameAndPassword(uuid);
        String deviceId = MeshowUtils.getDeviceId() != null ? "deviceUId:" + MeshowUtils.getDeviceId() : "";
        StringBuilder builder = new StringBuilder();
        // The optional segments match the JSON below: photo only when non-null, sessionId only
        // when non-empty, and userId only when positive. The nickname is signed raw but sent
        // URL-encoded. With gender 1, nickname n and none of the optional parts, the input is
        // "FuncTag:40000003gender:1nickname:nopenPlatform:17platform:2uuid:".
        builder.append(deviceId).append("FuncTag:").append(40000003).append("gender:").append(item.getGender())
                .append("nickname:").append(item.getNickname()).append("openPlatform:").append(17);
        if(item.getPhoto() != null)
            builder.append("photo:").append(item.getPhoto());
        builder.append("platform:").append(2);
        if(!TextUtils.isEmpty(item.getSessionId()))
            builder.append("sessionId:").append(item.getSessionId());
        if(UserSession.getInstance().getUserId() > 0)
            builder.append("userId:").append(UserSession.getInstance().getUserId());
        builder.append("uuid:");

        String st = builder.toString();
        String sv = PlayerEngine.EncodeMD5(st, uuid);
        JSONObject obj = new JSONObject();
        try {
            obj.put("deviceUId", MeshowUtils.getDeviceId());
            obj.put("FuncTag", 40000003);
            obj.put("gender", item.getGender());
            try {
                if(!TextUtils.isEmpty(item.getNickname()))
                    obj.put("nickname", URLEncoder.encode(item.getNickname(),"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            obj.put("openPlatform", 17);
            // A null photo removes the key, which matches the signature string leaving photo out.
            obj.put("photo", item.getPhoto());
            obj.put("platform", 2);
            if(!TextUtils.isEmpty(item.getSessionId())){
                obj.put("sessionId", item.getSessionId());
            }
            if(UserSession.getInstance().getUserId() > 0)
                obj.put("userId", UserSession.getInstance().getUserId());
            obj.put("uuid", uuid);
            obj.put("sv",sv);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apiHost() + "/meShow/entrance?parameter=" + obj.toString();
    }

    /**
     * Maps a result code to a string resource id. Codes 1 to 103 are client-side conditions, and
     * the seven-digit and eight-digit codes come from the server. Many unrelated ranges share
     * kk_error_invalid_param, and any code not listed, such as 0, gives kk_error_unknow.
     */
    public static int getErrorStringRes(int rc){
        int resId = R.string.kk_error_unknow;
        String error = "";
        switch (rc) {
            case 1:
                // no network connection
                resId = R.string.kk_error_no_network;
                break;
            case 2:
                // No SD card
                resId = R.string.kk_no_sdcard;
                break;
            case 3:
                // file not found
                resId = R.string.kk_error_file_not_found;
                break;
            case 80:
                // User cancelled the transmission
                resId = R.string.kk_upload_cancel;
                break;
            case 90:
                // network error(TCP connection exception)
                resId = R.string.kk_error_socket;
                break;
            case 91:
                // connection timeout
                resId = R.string.kk_error_timeout;
                break;
            case 92:
                // I/O error
                resId = R.string.kk_error_io;
                break;
            case 93:
                // URL error
                resId = R.string.kk_upload_url_invalid;
                break;
            case 103:
                // server response error code
                resId = R.string.kk_error_server_rc;
                break;
            case 1020001:
            case 1020002:
            case 1020003:
            case 1020004:
            case 1020005:
            case 1020006:
            case 1020007:
            case 1060001:
            case 1060002:
            case 1060003:
            case 1060004:
            case 1060005:
            case 1060006:
            case 1060007:
            case 1060008:
                resId = R.string.kk_error_invalid_param;
                break;
            case 1020103:
            case 1020110:
            case 1060103:
                // name is exist
                resId = R.string.kk_duplicate_account;
                break;
            case 1020104:
            case 1020108:
            case 1020109:
            case 1060022:
            case 1060106:
                resId = R.string.kk_blank_user;
                break;
            case 1020105:
                // register Limit
                resId = R.string.kk_register_limit_hint;
                break;
            case 1020106:
            case 1020107:
            case 1060107:
            case 1060108:
                //ip limit
                resId = R.string.kk_user_ip_limit;
                break;
            case 1030001:
            case 1030002:
            case 1030003:
            case 1070001:
            case 1070002:
            case 1070003:
            case 1070004:
            case 1070102:
                resId = R.string.kk_error_invalid_param;
                break;
            case 1030102:
                // password is wrong
                resId = R.string.kk_account_pwd_wrong;
                break;
            case 1060012:
            case 1140005:
            case 1150005:
            case 5020004:
            case 5020008:
                // nick name error
                resId = R.string.kk_error_invalid_name;
                break;
            case 1070103:
                resId = R.string.kk_not_registered;
                break;
            case 1130104:
            case 1130105:
            case 1130106:
                resId = R.string.kk_blank_user;
                break;
            case 3030001:
            case 3030002:
            case 3030003:
            case 3030004:
            case 3040001:
            case 3040002:
            case 3040003:
            case 3040004:
                resId = R.string.kk_error_invalid_param;
                break;
            case 4010001:
            case 4010002:
            case 4010003:
            case 4010004:
            case 4010005:
            case 4010006:
            case 4010007:
                resId = R.string.kk_error_invalid_param;
                break;
            case 4010008:
                resId = R.string.kk_get_upload_url_failed;
                break;
            case 5010001:
            case 5010002:
                resId = R.string.kk_error_invalid_param;
                break;
            case 5010102:
                // account not exist
                resId = R.string.kk_no_this_user;
                break;
            case 5100001:
            case 5100002:
            case 5100003:
            case 5100004:
            case 5100005:
            case 5100006:
                // These codes are listed explicitly, but they give the same result as the default
                // branch.
                resId = R.string.kk_error_unknow;
                break;
            case 5100104:
                resId = R.string.kk_buy_failed_not_exists;
                break;
            case 5100105:
                resId = R.string.kk_buy_failed_need_not;
                break;
            case 5100106:
                resId = R.string.kk_buy_failed_not_enough_money;
                break;
            case 5120101:
                resId = R.string.kk_not_enough_money;
                break;
            case 5120102:
                resId = R.string.kk_buy_limited;
                break;
            case 5120103:
                resId = R.string.kk_buy_not_exists;
                break;
            case 5170001:
            case 5170002:
            case 5170003:
            case 5170004:
            case 5170005:
            case 5170006:
            case 5170007:
            case 5170008:
            case 5170009:
            case 5170010:
            case 5170011:
            case 5170012:
            case 5170105:
            case 5170107:
            case 5170108:
                resId = R.string.kk_pay_failed;
                break;
            case 5170101:
                resId = R.string.kk_add_form_failed;
                break;
            case 5170102:
            case 5170103:
                resId = R.string.kk_search_form_failed;
                break;
            case 5170104:
                resId = R.string.kk_wait_form_timeout;
                break;
            case 5170106:
                resId = R.string.kk_fill_money_wrong_pwd;
                break;
            case 7010001:
            case 7010002:
            case 7010003:
                resId = R.string.kk_more_setting_feedback_commit_failed;
                break;
            case 7020001:
            case 7020002:
            case 7020003:
            case 7020004:
            case 7020005:
            case 7020006:
                resId = R.string.kk_error_invalid_param;
                break;
            case 30001005:
                resId = R.string.kk_error_http_invalid_token;
                break;
            case 40070102:
                resId = R.string.kk_register_getaward_inused;
                break;
            case 40070105:
                resId = R.string.kk_register_getaward_nullity;
                break;
    	    default:
    	    	error = "unknow error=>" + rc;
    	    	resId = R.string.kk_error_unknow;
    	    	break;
        }
        return resId;
    }

    /**
     * Looks for a room id in three places. The "roomId" int extra comes first. If that is missing
     * or not positive, the data URI's "roomid" query value is tried, then the "url" string extra.
     * A parseable "url" extra overrides the URI value, so a URI of ?roomid=88 with url "99" yields
     * 99.
     */
    public static int getRoomIdFromIntent(Intent intent){
        String log = "getRoomId:" + intent;
        int roomId = -1;
        roomId = intent.getIntExtra("roomId", -1);
        if (roomId <= 0) {
            // room id has not been found,try to get room id from uri
            Uri uri = intent.getData();
            if (uri != null) {
                String url = uri.getQueryParameter("roomid");
                log = ">>>getQueryParameter roomId = " + url;
                try {
                    // A missing query value makes parseInt throw, and the catch keeps roomId at
                    // its previous value, -1 or the non-positive extra.
                    roomId = Integer.parseInt(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String url = intent.getStringExtra("url");
            log = "kupaiid = " + url;
            if (url != null) {
                try {
                    roomId = Integer.parseInt(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return roomId;
    }

    //获取缓存的大小
    public static int getMemoryCacheSize(Context context) {
        // 先取得每个app的最大heap size
        int memoryClass = ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();
        // 取得最大heap size的1/3
        int maxCacheSize = memoryClass / 3;
        // cache最大不得超过8M
        maxCacheSize = Math.min(8, maxCacheSize);
        // memoryClass is in megabytes. A 64 MB class gives 21, which is capped to 8, so the cache
        // is 8388608 bytes. A 16 MB class gives 5, which is 5242880 bytes.
        return maxCacheSize * 1024 * 1024;
    }

    /**
     * Matches url against fixed links. Payment opens a payment screen by class name. Login and
     * register open their screens by class name and return true. Buying props starts the shop with
     * request code 2. The share link does nothing. Any other value, including null, opens
     * RoomActivities with request code 4. The method returns true only when a login or register
     * screen was started.
     */
    public static boolean openRoomLink(Activity activity, String url, int roomId) {
        boolean isNeedLogin = false;
        if ("http://www.live.example/payFromRoom".equals(url)) {
            try {
                Intent intent = new Intent(activity,
                        Class.forName("com.galmeto.meshow.fillmoney.PaymentMethods"));
                intent.putExtra("PaymentMethods.roomid", roomId);
                activity.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if ("http://www.live.example/loginFromRoom".equals(url)) {
                try {
                    Intent intent = new Intent(activity,
                            Class.forName("com.ralvifen.mala.ui.Login"));
                    intent.putExtra("backClass", "meshow.chatroom");
                    intent.putExtra("roomId", roomId);
                    activity.startActivity(intent);
                    // isNeedLogin is set only after startActivity returns, so a failed class
                    // lookup leaves the result false.
                    isNeedLogin = true;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
        } else if ("http://www.live.example/registerFromRoom".equals(url)) {
                try {
                    Intent intent = new Intent(activity,
                            Class.forName("com.ralvifen.mala.ui.register.Register1"));
                    intent.putExtra("backClass", "meshow.chatroom");
                    intent.putExtra("roomId", roomId);
                    activity.startActivity(intent);
                    isNeedLogin = true;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
        } else if ("http://www.live.example/buyPropFromRoom".equals(url)) {
            Intent intent = new Intent(activity, Shop.class);
            intent.putExtra("roomId", roomId);
            activity.startActivityForResult(intent, 2);
        } else if (!"http://www.live.example/share".equals(url)) {
            Intent intent = new Intent(activity, RoomActivities.class);
            intent.putExtra("url", url);
            intent.putExtra("roomid", roomId);
            activity.startActivityForResult(intent, 4);
        }
        return isNeedLogin;
    }

	/**
	 * Serializes the request's declared fields into a "pomp" XML document;
	 * "application" and "version" become attributes, the other non-null fields child tags.
	 */
	public static String toXml(PaymentRequest request){
		StringWriter writer = new StringWriter();
		try {
			// The writer collects output as it is written. If any step throws, the text written up
			// to that point is returned, so the result can be a partial or empty document rather
			// than null.
			XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", false);
			Class<?> clazz = request.getClass();
			// getDeclaredFields covers only fields declared on the runtime class, static ones
			// included but not inherited ones, and its order is not specified. The child tag order
			// can therefore differ between runtimes.
			Field[] fields = clazz.getDeclaredFields();
			serializer.startTag("", "pomp");
			// The application field is required: if it is missing, NoSuchFieldException goes to
			// the outer catch and the document stops after the opening pomp tag.
			Field applicationField = clazz.getDeclaredField("application");
			applicationField.setAccessible(true);
			serializer.attribute(null, "application", String.valueOf(applicationField.get(request)));
			try {
				Field versionField = clazz.getDeclaredField("version");
				versionField.setAccessible(true);
				// String.valueOf turns a null field value into the text "null", so a version field
				// holding null still produces version="null".
				serializer.attribute(null, "version", String.valueOf(versionField.get(request)));
			} catch (NoSuchFieldException e) {
				// the version attribute is optional
			}
			for (Field field : fields) {
				field.setAccessible(true);
				String name = field.getName();
				// application and version are written only as attributes. Every other field with a
				// non-null value becomes a child tag named after the field, holding its
				// String.valueOf text.
				if (!name.equals("application") && !name.equals("version")) {
					Object value = field.get(request);
					if (value != null) {
						String text = String.valueOf(value);
						serializer.startTag("", name);
						serializer.text(text);
						serializer.endTag("", name);
					}
				}
			}
			serializer.endTag("", "pomp");
			serializer.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

	/**
	 * Reads the whole stream with the default charset and joins the lines without their line
	 * breaks, then hands the text to parser.parse and returns its result. The stream is not closed
	 * here, so the caller still owns it.
	 */
	public static int parseJsonStream(InputStream stream, BaseParser parser){
		String json = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			StringBuffer buffer = new StringBuffer();
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				buffer.append(line);
			}
			json = buffer.toString();
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}
		String log = "json->" + json;
		// A read failure before completion leaves json null, and an empty stream leaves it empty;
		// both return -1 without calling the parser.
		return json != null && !"".equals(json) ? parser.parse(json) : -1;
	}

	/**
	 * Parses payment XML into a clazz instance through PayecoXmlHandler. A null xml, or any parse
	 * or handler exception, returns null. The string is turned into bytes with the platform
	 * default charset.
	 */
	public static Object parseXml(String xml, Class clazz, int type){
		Object result = null;
		if (xml != null) {
			try {
				byte[] bytes = xml.getBytes();
				InputStream stream = new ByteArrayInputStream(bytes);
				new PayecoConfig();
				SAXParserFactory factory = SAXParserFactory.newInstance();
				try {
					// These features turn off external entity resolution. If the parser does not
					// support them, it proceeds with its defaults.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					// not every parser supports these features
				}
				SAXParser parser = factory.newSAXParser();
				PayecoXmlHandler handler = new PayecoXmlHandler(clazz, 1);
				parser.parse(stream, handler);
				stream.close();
				// The result is read only after parse returns, because the handler fills it while
				// the document is streamed.
				result = PayecoXmlHandler.getResult(handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Turns a JSON array text into RoomNode objects. Any exception, such as text that is not an
	 * array or an element that is not an object, stops the loop and returns the rooms built so
	 * far. The result is never null.
	 */
	public static ArrayList<RoomNode> parseRoomList(String json){
		ArrayList<RoomNode> list = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(json);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				// Array entries that are null or JSON null are skipped instead of producing empty
				// rooms.
				if (array.get(i) != null && !array.get(i).toString().equals("null")) {
					JSONObject obj = (JSONObject) array.get(i);
					RoomNode room = new RoomNode();
					if (obj.has("userId")) {
						// The userId value is stored as both the user id and the room id, so the
						// two are equal for every room built here.
						room.setUserId(obj.getInt("userId"));
						room.setRoomId(obj.getInt("userId"));
					}
					if (obj.has("luckyId")) {
						room.setLuckyId(obj.getInt("luckyId"));
					}
					if (obj.has("actorLevel")) {
						room.setActorLevel(obj.getInt("actorLevel"));
					}
					if (obj.has("portrait_path_128")) {
						room.setAvatar(obj.getString("portrait_path_128"));
					}
					// read but not stored
					if (obj.has("onlineCount")) {
						obj.getInt("onlineCount");
					}
					if (obj.has("poster_path_1280")) {
						room.setRoomThumbBig(obj.getString("poster_path_1280"));
					}
					if (obj.has("poster_path_272")) {
						room.setRoomThumbSmall(obj.getString("poster_path_272"));
					}
					if (obj.has("max")) {
						obj.getInt("max");
					}
					if (obj.has("playtime")) {
						obj.getLong("playtime");
					}
					if (obj.has("richLevel")) {
						room.setRichLevel(obj.getInt("richLevel"));
					}
					if (obj.has("nickname")) {
						// The nickname is trimmed before it becomes the room name.
						room.setRoomName(obj.getString("nickname").trim());
					}
					if (obj.has("gender")) {
						room.setSex(obj.getInt("gender"));
					}
					if (obj.has("contribution")) {
						room.setContribution(obj.getLong("contribution"));
					}
					String log = "roomlist add->" + room;
					list.add(room);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Turns a JSON array text into PhotoInfo objects. Unlike parseRoomList, null entries are not
	 * skipped: a JSON null fails the cast, ends the loop and returns the photos built so far.
	 */
	public static ArrayList<PhotoInfo> parsePhotoList(String json){
		ArrayList<PhotoInfo> list = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(json);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = (JSONObject) array.get(i);
				PhotoInfo photo = new PhotoInfo();
				if (obj.has("photoId")) {
					photo.setPhotoId(obj.getInt("photoId"));
				}
				if (obj.has("photo_path_1280")) {
					photo.setPhotoUrl(obj.getString("photo_path_1280"));
				}
				if (obj.has("photo_path_128")) {
					photo.setThumbUrl(obj.getString("photo_path_128"));
				}
				String log = "add photo->" + photo;
				list.add(photo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
