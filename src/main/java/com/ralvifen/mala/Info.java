/*
 * Fetches data from the server and records location messages and group details in the local
 * database. getDirectData and getDirectContent fetch a URL and retry once when the first reply is
 * empty; getDirectData then parses the reply into a Hashtable. getLocationPic saves the map
 * picture of a location message, stores incoming ones as chat rows, notifies the user, reports
 * back to the server, and writes the saved file name into talk_content. updateJw copies the shared
 * Common coordinates into the profile and the user table, and getGroup fills a MyGroup from group
 * detail XML and stores it.
 */
package com.ralvifen.mala;

import android.content.Context;
import android.content.Intent;

import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.ChatWindow;
import com.ralvifen.mala.ui.common.ChatDetail;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.utils.Base64;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;
import com.torvevel.business.im.server.message.AbstractIMMessage;
import com.torvevel.business.im.server.message.concrete.LocationNotificationMessage;
import com.torvevel.business.im.server.message.factory.IMRequestFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Info {

	/**
	 * Returns an empty or partly filled table when fetching or parsing throws, since every
	 * exception is caught and only printed; callers should check for missing keys rather than
	 * expect an exception.
	 */
	public static Hashtable getDirectData(String url, Context act) {
		Hashtable result = new Hashtable();

		try {
			// A null or empty first reply gets exactly one more attempt; if the second is also
			// empty it is passed on as is.
			String content = NetConnection.getContent(url, act, false, "", "");
			if (Util.isNull(content)) {
				content = NetConnection.getContent(url, act, false, "", "");
			}

			// For URLs containing these substrings, every occurrence of photos in the reply, in
			// tags and text alike, is renamed to list before parsing. replaceAll takes a regex,
			// but this pattern has no special characters, so it matches literally.
			if (url.contains("2003") || url.contains("2002")
					|| url.contains("2012")) {
				content = content.replaceAll("photos", "list");// 将photos改成list
			} else if(url.contains("2006")) {
				content = content.replaceAll("photos", "list");// 将photos改成list
			}
			Util.parseXml(content, result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}



	// 添加消息到数据库(本地位置)
	@SuppressWarnings("unchecked")
	public static Hashtable getLocationPic(String url, BaseActivity pageAct,
			String fromid, String toid, String msgid,
			MainSocketClient socketClient, AbstractIMMessage msg) {
		// Only two cases do any work: a message the current user sent, whose picture is saved
		// under the recipient's id, and one sent to the current user, which is also stored and
		// reported. For any other pair of ids nothing is saved. The method always returns null.
		String saveurl = null;
		boolean saveresult = false;

		// 自己发送的
		if (fromid.equals(Constants.myInfo.getUser_id())) {
			saveurl = Util.getPicName_talk_location(pageAct, toid, msgid);
			saveresult = Util.saveUrlAs(url, saveurl, false, false, msgid,
					pageAct, null);
		} else if (toid.equals(Constants.myInfo.getUser_id())) {// 别人发送的
			
			// The incoming branch requires msg to be a LocationNotificationMessage; this cast sits
			// outside any try block, so another message type throws ClassCastException to the
			// caller.
			LocationNotificationMessage locnmsg=(LocationNotificationMessage)msg;
			
			try {
				Util.toInt(locnmsg.getFromId());
				// With IS_HIDDEN set, a notification shows the sender's nickname, which arrives
				// Base64 encoded; a decoding failure only skips the notification.
				if (Constants.IS_HIDDEN) {

					String message = "位置";
					try {
						String fromnickname = new String(Base64.decode(locnmsg.getFromNickname()));
						
						Util.showNotification(pageAct, fromid, fromnickname,message, "发来位置信息");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The picture name is keyed by the message's own to id and msgid, not by the fromid
			// argument.
			saveurl = Util.getPicName_talk_location(pageAct, locnmsg.getToId(), msgid);
			saveresult = Util.saveUrlAs(url, saveurl, false, false, msgid, pageAct, null);
			String time = MainSocketClient.getMsgTime(locnmsg.getTimeStamp(),locnmsg.getServerTimeStamp());
			
			ChatDetail cd = new ChatDetail();

			// When the sender's chat is open, the chat window refreshes and the row is stored with
			// addMsg's fourth argument false. A receive report goes back, and a receivemsg
			// broadcast lets listeners show the message. Sound and vibration play only while the
			// socket client reports it is paused.
			if (fromid.equals(socketClient.getTalking())) {
				pageAct.refresh((byte) 1);// 刷新聊天窗
				ChatWindow.typing = false;// 关闭对方正输入消息提示

				cd.setFrom_user_id(msg.getFromId());
				cd.setDirect(1);
				cd.setTalk_id(locnmsg.getGroupType()+fromid);
				cd.setContent_id(msgid);
				cd.setSendstatus(0);
				// Content type 4 with content 位置 marks the row as a location message; longitude
				// and latitude are set only when the message carries them.
				cd.setCont_type(4);
				cd.setLocal_status(1);
				cd.setSmail_file(saveurl);
				cd.setUser_id(fromid);
				cd.setContent("位置");
				if (!Util.isNull(locnmsg.getLongitude())) {
					cd.setLongitude(Util.toDouble(locnmsg.getLongitude()));
				}
				if (!Util.isNull(locnmsg.getLatitude())) {
					cd.setLatitude(Util.toDouble(locnmsg.getLatitude()));
				}
				DBUtils.addMsg(pageAct, cd, fromid, false, locnmsg.getFromMobile(),
						time,locnmsg.getGroupName(),locnmsg.getFromMobile(),locnmsg.getFromNickname());
				socketClient.sendMsg(IMRequestFactory.createReceiveReportNotificationMessage(msg.getFromId(), msgid, locnmsg.getGroupType(), locnmsg.getGroupId()));

				// 发送广播消息,把该条消息显示出来
				Intent intent = new Intent();
				intent.setAction("receivemsg");

				pageAct.sendBroadcast(intent);

				// 是否播放声音和震动
				if (socketClient.isPause()) {
					Util.playMedia(pageAct);
					if(pageAct!=null){
						Util.shake(pageAct);
					}
}
			} else {// 如果不是正在聊天的人的信息
				// For any other chat, the same row is stored with addMsg's fourth argument true. A
				// deliver report, rather than a receive report, is sent, and sound and vibration
				// always play.
				cd.setFrom_user_id(msg.getFromId());
				cd.setDirect(1);
				cd.setTalk_id(locnmsg.getGroupType()+fromid);
				cd.setContent_id(msgid);
				cd.setSendstatus(0);
				cd.setCont_type(4);
				cd.setLocal_status(1);
				cd.setSmail_file(saveurl);
				cd.setUser_id(fromid);
				cd.setContent("位置");
				if (!Util.isNull(locnmsg.getLongitude())) {
					cd.setLongitude(Util.toDouble(locnmsg.getLongitude()));
				}
				if (!Util.isNull(locnmsg.getLatitude())) {
					cd.setLatitude(Util.toDouble(locnmsg.getLatitude()));
				}
				DBUtils.addMsg(pageAct, cd, fromid, true, locnmsg.getFromMobile(),
						time,locnmsg.getGroupName(),locnmsg.getFromMobile(),locnmsg.getFromNickname());

				// 已收报告
				socketClient.sendMsg(IMRequestFactory.createDeliverReportNotificationMessage(msg.getFromId(), msgid, locnmsg.getGroupType(), locnmsg.getGroupId()));

				// 是否播放声音和震动
				Util.playMedia(pageAct);
				Util.shake(pageAct);
			}
		}

		// Only a successful save writes the file name into the message row. Single quotes are
		// doubled because the values are spliced into the SQL text; for example, a name a'b
		// becomes a''b.
		if (saveresult) {
			// 单引号转义,防止拼接SQL出错
			String sql = "update talk_content set small_file='" + String.valueOf(saveurl).replace("'", "''")
					+ "'where cont_id='" + String.valueOf(msgid).replace("'", "''") + "'";
			DBUtils.operateSql(sql, pageAct, true); // 把文件名写入表
		}
		return null;// 返回
	}

	/**
	 * Copies the shared Common coordinates into the in-memory profile and then into the user
	 * table; the UPDATE has no WHERE clause, so every row of user gets the same values.
	 */
	public static void updateJw(Context ctx) {
		Constants.myInfo.setLongtitud(Common.longtitude);
		Constants.myInfo.setLatitude(Common.latitude);

		String sql = "update user set longitude=" + Common.longtitude
				+ ",latitude=" + Common.latitude;

		DBUtils.operateSql(sql, ctx, false);

	}

	/**
	 * Uses the same single retry as getDirectData but returns the raw reply, which may still be
	 * null or empty after both attempts.
	 */
	public static String getDirectContent(String url, Context act) {

		String content = NetConnection.getContent(url, act, false, "", "");
		if (Util.isNull(content)) {
			content = NetConnection.getContent(url, act, false, "", "");
		}

		return content;

	}

	
	/**
	 * Fills and returns the MyGroup passed in. It comes back unchanged when the reply is empty,
	 * when its status is not 1, or when parsing throws, since exceptions are only printed.
	 */
	public static MyGroup getGroup(String gid, Context ctx, MyGroup mygroup){
		
		String url = NetConn.groupdetail(gid);
		String xml = NetConnection.getHtml(url, "utf-8");
		
		if (!Util.isNull(xml)) {// 如果返回非空,读取xml数据

			try {
				InputStream inStream = new ByteArrayInputStream(
						xml.getBytes());

				DocumentBuilder builder = DocumentBuilderFactory
						.newInstance().newDocumentBuilder();
				Document doc = builder.parse(inStream);
				Element root = doc.getDocumentElement();

				// Each local first holds a tag name and, once status is 1, is overwritten with
				// that tag's value; the names serve only as lookup keys.
				String state = "status";
				int st = Util.toInt(Util.getValue(root, state));

				String join = "join";
				String own = "own";
				String id = "id"; // 群ID
				String theme = "theme";// 群主题
				String address = "address"; // 群位置
				String address_type = "address_type";// 位置类型
				String owner_id = "owner_id"; // 建群者 ID
				String owner_name = "owner_name"; // 建群者昵称
				String introduction = "introduction";// 群介绍
				String longitude = "longitude"; // 经度
				String latitude = "latitude"; // 纬度
				String grouptype = "group_status";
				String modify_type = "modify_status";
				String create_time = "create_time";
				String update_time = "update_time";
				String message_type = "message_switch";
				String hide_switch = "hide_switch";
				String city = "city";
				String wap_url = "wap_url";
				String last_activity = "activity_detail";
				String join_num = "join_num";
				String aid = "aid";
				String level = "level";
				String active_day_num = "active_day_num";//活跃天数
				String rise_need_num = "rise_need_num";
				String member_number = "member_number";
				String allow_max_member_number = "allow_max_member_number";
				String portrait_id = "portrait_id";
				String portrait_url = "portrait_url";
				String portrait_url_local = "";
				String type = "type";
				
				if (st == 1) {
					join = Util.getValue(root, join);
					own = Util.getValue(root, own);
					id = Util.getValue(root, id);
					theme = Util.getValue(root, theme);
					address = Util.getValue(root, address);
					address_type = Util.getValue(root, address_type);
					owner_id = Util.getValue(root, owner_id);
				    owner_name = Util.getValue(root, owner_name);
					introduction = Util.getValue(root, introduction);
					longitude = Util.getValue(root, longitude);
					latitude = Util.getValue(root, latitude);
					grouptype = Util.getValue(root, grouptype);
					modify_type = Util.getValue(root, modify_type);
					create_time = Util.getValue(root, create_time);
					update_time = Util.getValue(root, update_time);
					message_type = Util.getValue(root, message_type);
					hide_switch = Util.getValue(root, hide_switch);
					city = Util.getValue(root, city);
					wap_url = Util.getValue(root, wap_url);
					last_activity = Util.getValue(root, last_activity);
					join_num = Util.getValue(root, join_num);
					aid = Util.getValue(root, aid);
					level = Util.getValue(root, level);
					active_day_num = Util.getValue(root, active_day_num);
					rise_need_num = Util.getValue(root, rise_need_num);
					member_number = Util.getValue(root, member_number);
					allow_max_member_number = Util.getValue(root, allow_max_member_number);
					
					portrait_id = Util.getValue(root, portrait_id);
					portrait_url = Util.getValue(root, portrait_url);
					// The local avatar path is derived from portrait_id alone, passed as both
					// arguments, not from portrait_url.
					portrait_url_local = Util.getPicName_local_small(ctx, portrait_id, portrait_id);
					type = Util.getValue(root, type);
				
					
					mygroup.setJoin(Util.toInt(join));
					mygroup.setOwn(Util.toInt(own));
					mygroup.setId(id);
					mygroup.setTheme(theme);
					mygroup.setAddress(address);
					mygroup.setAddress_type(address_type);
					mygroup.setOwner_id(owner_id);
					mygroup.setOwner_name(owner_name);
					mygroup.setIntroduction(introduction);
					mygroup.setLongitude(Util.toDouble(longitude));
					mygroup.setLatitude(Util.toDouble(latitude));
					mygroup.setGroupstatus(Util.toInt(grouptype));
					mygroup.setModify_status(Util.toInt(modify_type));
					mygroup.setCreate_time(create_time);
					mygroup.setUpdate_time(update_time);
					mygroup.setMessage_switch(Util.toInt(message_type));
					mygroup.setHide_switch(Util.toInt(hide_switch));
					mygroup.setCity(city);
					mygroup.setWap_url(wap_url);
					mygroup.setActivity_detail(last_activity);
					mygroup.setJoin_num(Util.toInt(join_num));
					mygroup.setAid(aid);
					mygroup.setLevel(Util.toInt(level));
					mygroup.setRise_need_num(Util.toInt(rise_need_num));
					mygroup.setActive_day_num(Util.toInt(active_day_num));
					mygroup.setMember_number(Util.toInt(member_number));
					mygroup.setAllow_max_member_number(Util.toInt(allow_max_member_number));
					mygroup.setHead_url(portrait_url);//头像下载地址
					mygroup.setHead_url_local(portrait_url_local);//头像地址
					mygroup.setType(Util.toInt(type));
					
					// A failure storing the group locally is printed and ignored, and the filled
					// MyGroup is still returned.
					try {
						DBUtils.addtoGroup(mygroup, ctx, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				inStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return mygroup;
	}
}
