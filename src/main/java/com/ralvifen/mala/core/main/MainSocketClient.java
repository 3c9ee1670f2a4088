/*
 * Receives decoded server messages on the main socket connection and turns each kind into rows
 * stored through DBUtils, reports sent back through sendMsg, notifications, sound, vibration and
 * refresh calls on the registered activity. One shared instance holds the registered activity, the
 * id of the conversation on screen (talking) and a paused flag. receivedMsgHandle compares each
 * message's conversation id with talking to choose between an open-conversation path and an unread
 * path. getServerIpPort sets the connection target and stopWork resets the login state kept in
 * Constants. Dialogs are posted to mHandler with their text under the key info and a numeric what.
 */
package com.ralvifen.mala.core.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.util.Log;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.core.midupush.SocketClientBase;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.net.NetType;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.ChatWindow;
import com.ralvifen.mala.ui.Login;
import com.ralvifen.mala.ui.common.ChatDetail;
import com.ralvifen.mala.utils.Base64;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;
import com.torvevel.business.im.server.message.AbstractIMMessage;
import com.torvevel.business.im.server.message.concrete.ArrayItem;
import com.torvevel.business.im.server.message.concrete.AudioNotificationMessage;
import com.torvevel.business.im.server.message.concrete.DeliverReportNotificationMessage;
import com.torvevel.business.im.server.message.concrete.FriendAddContactConfirmNotificationMessage;
import com.torvevel.business.im.server.message.concrete.FriendAddNotificationMessage;
import com.torvevel.business.im.server.message.concrete.FriendBlockResponseMessage;
import com.torvevel.business.im.server.message.concrete.FriendOnlineOfflineStatusResponseMessage;
import com.torvevel.business.im.server.message.concrete.FriendRecoverResponseMessage;
import com.torvevel.business.im.server.message.concrete.GroupActiveCancelNotificationMessage;
import com.torvevel.business.im.server.message.concrete.GroupActiveCreateNotificationMessage;
import com.torvevel.business.im.server.message.concrete.GroupActiveJoinNotificationMessage;
import com.torvevel.business.im.server.message.concrete.GroupActiveModifyNotificationMessage;
import com.torvevel.business.im.server.message.concrete.GroupCreateNotificationMessage;
import com.torvevel.business.im.server.message.concrete.GroupFriendJoinNotificationMessage;
import com.torvevel.business.im.server.message.concrete.GroupJoinApplyNotificationMessage;
import com.torvevel.business.im.server.message.concrete.GroupJoinBroadcastNotificationMessage;
import com.torvevel.business.im.server.message.concrete.GroupJoinResultNotificationMessage;
import com.torvevel.business.im.server.message.concrete.GroupKickNotificationMessage;
import com.torvevel.business.im.server.message.concrete.GroupLevelChangeNotificationMessage;
import com.torvevel.business.im.server.message.concrete.GroupModifyNotificationMessage;
import com.torvevel.business.im.server.message.concrete.GroupNewsNotificationMessage;
import com.torvevel.business.im.server.message.concrete.GroupQuitNotificationMessage;
import com.torvevel.business.im.server.message.concrete.LocationNotificationMessage;
import com.torvevel.business.im.server.message.concrete.LocationOriginalNotificationMessage;
import com.torvevel.business.im.server.message.concrete.LoginResponseMessage;
import com.torvevel.business.im.server.message.concrete.LogoSyncNotificationMessage;
import com.torvevel.business.im.server.message.concrete.PictureNotificationMessage;
import com.torvevel.business.im.server.message.concrete.ReceiptMessage;
import com.torvevel.business.im.server.message.concrete.ReceiveReportNotificationMessage;
import com.torvevel.business.im.server.message.concrete.SendReportNotificationMessage;
import com.torvevel.business.im.server.message.concrete.SignSyncNotificationMessage;
import com.torvevel.business.im.server.message.concrete.StartTypingNotificationMessage;
import com.torvevel.business.im.server.message.concrete.StopTypingNotificationMessage;
import com.torvevel.business.im.server.message.concrete.TextNotificationMessage;
import com.torvevel.business.im.server.message.factory.IMRequestFactory;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 消息接收服务
 */
public class MainSocketClient extends SocketClientBase {

	/**
	 * Lazily created shared instance returned by getInstance; the login handler also sends through
	 * it.
	 */
	private static MainSocketClient instance = null;
	/**
	 * Activity set by registerActivity; it receives refresh codes and receivemsg broadcasts and is
	 * also stored as ctx. The open-conversation paths call pageAct.refresh and
	 * pageAct.sendBroadcast, so an activity must be registered before messages are dispatched.
	 */
	private BaseActivity pageAct;
	/**
	 * Id of the conversation on screen, set through setTalking. It is compared with the sender id
	 * for non-group messages, the group id for grouptype 1 and the fixed id 999980023 for the
	 * shared group-notification conversation; null matches nothing.
	 */
	private String talking;
	/**
	 * True while a login-failure dialog is pending, so repeated failures with status code 2001
	 * post only one dialog; the dialog's button sets it back to false.
	 */
	private boolean loginfailAlert;

	/**
	 * When true, messages for the open conversation also play the alert sound and shake; messages
	 * for other conversations alert whatever this flag holds.
	 */
	private boolean pause;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static MainSocketClient getInstance() {
		if (instance == null) {
			instance = new MainSocketClient();
		}
		return instance;
	}

	/**
	 * 停止服务
	 */
	@Override
	public void stopWork() {
		// Runs the base class shutdown first, then sets Constants.login_midu to 0; getServerIpPort
		// sets it to 1 and a successful login response sets it to 2.
		super.stopWork();
		Constants.login_midu = 0;
 
	}

	/**
	 * Sets base class fields: the client id "Main", hostIsNew false so the first getServerIpPort
	 * call configures the network, and socketActive false until a login response with status "1"
	 * arrives.
	 */
	public MainSocketClient() {
		id = "Main";
		hostIsNew = false;
		socketActive = false;

	}

	/**
	 * Chooses the server address before connecting. It marks login_midu as 1, runs configNet for
	 * the current ctx while hostIsNew is false, then copies host and port from Constants.
	 */
	@Override
	public void getServerIpPort() {
		Constants.login_midu = 1;
		// This class sets hostIsNew to false only in its constructor, so after the first call
		// later reconnects skip the network configuration.
		if (!hostIsNew) {
			NetType.getNetType(ctx).configNet();
			hostIsNew = true;
		}

		// Host and port are read from Constants on every call, after the configNet step.
		host = Constants.SOCKET_URL;
		port = Constants.Server_PORT;

	}

	/**
	 * Stores the activity twice: as pageAct for refresh and broadcast calls, and as the ctx used
	 * for database, notification and dialog work. A later call replaces both references.
	 */
	public void registerActivity(BaseActivity bact) {

		pageAct = bact;
		ctx = bact;
	}

	/**
	 * 发送消息处理(客户端发送的消息)
	 * 
	 * @param msg
	 */
	public void sendMsgHandle(AbstractIMMessage msg) {
		// Applies local effects for messages this client sends, keyed by command id; other command
		// ids fall through with no effect.
		switch (msg.getCommandId()) {

		// Sending a logout request raises Constants.exit; the login handler checks this flag and,
		// when it is set, sends a background-run request after a successful login.
		case AbstractIMMessage.COMMAND_ID_LOGOUT_REQUEST_MESSAGE:
			Constants.exit = true;

			break;

		// After a deliver report for an incoming message is sent, that message's talk_content row,
		// matched on cont_id, gets status 2.
		case AbstractIMMessage.COMMAND_ID_DELIVER_REPORT_NOTIFICATION_MESSAGE:
			DeliverReportNotificationMessage drn = (DeliverReportNotificationMessage) msg;
			String sql = "update talk_content set status=2 where cont_id='"
					+ drn.getMessageId() + "'";
			DBUtils.operateSql(sql, ctx, false);
			break;
		// A sent receive report sets the row to status 3, one step past the deliver report's 2;
		// the report handlers in receivedMsgHandle use the same 1, 2, 3 scale for messages this
		// client sent.
		case AbstractIMMessage.COMMAND_ID_RECEIVE_REPORT_NOTIFICATION_MESSAGE:
			ReceiveReportNotificationMessage rrm = (ReceiveReportNotificationMessage) msg;
			String sql2 = "update talk_content set status=3 where cont_id='"
					+ rrm.getMessageId() + "'";
			DBUtils.operateSql(sql2, ctx, false);
			break;
		}
	}

	/**
	 * Shows dialogs for the receive code. Built with the no-argument Handler constructor, it runs
	 * handleMessage on the Looper of the thread that created the singleton, so dialogs are shown
	 * there rather than directly inside receivedMsgHandle. Senders put the text under the key info
	 * and pick the dialog with what.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// info is read before the switch, so every case sees the same text; for what 2 it
			// carries both the shown sentence and trailing contact data.
			String info = msg.getData().getString("info");
			switch (msg.what) {
			// Login failure: shows the server's decoded status text. An AlertDialog needs an
			// Activity context, so the dialog is skipped when ctx is null or not an Activity, and
			// loginfailAlert then stays true.
			case 1:
				// 弹出警告窗口
				if (ctx != null && ctx instanceof Activity) {

					new AlertDialog.Builder(ctx)
							.setTitle("麻辣")
							.setMessage(info)
							.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialoginterface,
												int i) {
											// Clearing the flag lets a later login failure raise a
											// new dialog; the user is then sent to the Login
											// screen through an explicit Intent started from ctx.
											loginfailAlert = false;
											Intent it = new Intent(ctx,
													Login.class);
											ctx.startActivity(it);
										}
									}).show();
				}
				break;
			// Contact-confirm prompt. The contact-confirm case in receivedMsgHandle builds info as
			// sentence, then tel, "|", nickname and tel again, so the text after the last full
			// stop holds the contact data.
			case 2: {
				// substring(0, dindex + 1) keeps the full stop in the shown text and the rest
				// becomes telandname. Example: info "X。T|NT" gives show "X。" and telandname
				// "T|NT".
				int dindex = info.lastIndexOf('。');
				String show = info.substring(0, dindex + 1);
				String telandname = info.substring(dindex + 1);
				// Splits telandname at the first "|": with "T|NT", tel is "T" and nickname is
				// "NT", because the sender appends tel once more after the nickname.
				int tnsplit = telandname.indexOf('|');

				 @SuppressWarnings("unused")
				String tel = telandname.substring(0, tnsplit);
				 @SuppressWarnings("unused")
				String nickname = telandname.substring(tnsplit + 1);
				// The single button's listener has an empty body, so pressing it only dismisses
				// the dialog.
				new AlertDialog.Builder(ctx)
						.setTitle("麻辣")
						.setMessage(show)
						.setPositiveButton("编辑通讯录",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialoginterface,
											int i) {

									}
								}).show();
			}
				break;
			// Plain message dialog showing info; its button's empty listener only closes it.
			case 3:
				new AlertDialog.Builder(ctx).setTitle("麻辣").setMessage(info)
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialoginterface, int i) {
							}

						}).show();

				break;
			}

			// Passes the message on to the base Handler after the dialog is queued.
			super.handleMessage(msg);
		}
	};

	/**
	 * 接收消息处理(接收服务器端发来的消息)
	 * 
	 * @param msg
	 */
	@Override
	public void receivedMsgHandle(AbstractIMMessage msg) {
		// msgid becomes the stored content id, goes into the reports sent back, and keys the
		// status updates; the group cases overwrite it with a suffixed id for their second record.
		String msgid = msg.getMessageId();
		Log.e("received", "消息ID：" + msg.getMessageId() + ",消息类型ID"
				+ msg.getCommandId());

		// Messages without an id get one from Util.getMessageId built on a random four-digit
		// string, so rows inserted below still carry a content id.
		if (Util.isNull(msgid)) {
			msgid = Util.getMessageId(Util.getRandomNumStr(4));

		}
		try {
			// When the server supplies a transaction id, a ReceiptMessage for it is sent before
			// the message is processed. Any exception while building or sending it is printed and
			// swallowed, so the dispatch below still runs.
			if (!Util.isNull(msg.getTransactionId())) {

				ReceiptMessage rece = IMRequestFactory
						.cteateReceiptMessage(msg.getTransactionId());
				sendMsg(rece);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Each case casts msg to the concrete class for its command id; command ids without a case
		// get only the receipt above.
		switch (msg.getCommandId()) {

		// Login result. Status "1" takes the success branch; any other status takes the failure
		// branch.
		case AbstractIMMessage.COMMAND_ID_LOGIN_RESPONSE_MESSAGE: {
			LoginResponseMessage lr = (LoginResponseMessage) msg;
			if (lr.getStatus().equals("1")) {
				Constants.login_midu = 2;
				
				// In this class socketActive is set true only here.
				socketActive = true;
				// Once logged in, Util.reSendMssage is called with ctx, and the registered
				// activity, if any, gets refresh code -1.
				Util.reSendMssage(ctx);
				if (pageAct != null) {
					pageAct.refresh((byte) -1);
				}
				// Constants.exit is raised when a logout request is sent (see sendMsgHandle); in
				// that state a successful login is followed by a background-run request sent
				// through the shared instance.
				if (Constants.exit) {
					getInstance().sendMsg(
							IMRequestFactory
									.createBackgroundRunRequestMessage());
				}
			} else
			// 登录失败
			{

				 

				// Only status code 2001 raises a dialog, and only while no failure dialog is
				// pending; other failure codes get neither a dialog nor a stopWork call.
				String statusCode = lr.getStatusCode();
				if (!loginfailAlert && statusCode.equals("2001")) {
					loginfailAlert = true;
					// The status text arrives Base64-encoded; it is decoded with the platform
					// default charset and posted to mHandler as what 1.
					Util.setMsg(mHandler, "info",
							new String(Base64.decode(lr.getStatusText())), 1);

					// Stops the client after a 2001 failure, which also resets login_midu to 0;
					// the dialog's button then leads to the Login screen.
					this.stopWork();

				}
			}

			break;
		}
		// For every friend entry whose status is "1", sends a broadcast whose action is that
		// friend's id, so only receivers registered for that exact id string hear of it. Entries
		// with other statuses produce nothing.
		case AbstractIMMessage.COMMAND_ID_FRIEND_ONLINE_OFFLINE_STATUS_RESPONSE_MESSAGE: {
			FriendOnlineOfflineStatusResponseMessage foor = (FriendOnlineOfflineStatusResponseMessage) msg;
			for (int i = 0; i < foor.getFriendList().size(); i++) {
				ArrayItem item = foor.getFriendList().get(i);
				if (item.getStatus().equals("1")) {
					Intent intent = new Intent();
					intent.setAction(item.getFriendId());
					pageAct.sendBroadcast(intent);
				}
			}
			break;
		}

		// 好友拉黑
		case AbstractIMMessage.COMMAND_ID_FRIEND_BLOCK_RESPONSE_MESSAGE: {
			FriendBlockResponseMessage brp = (FriendBlockResponseMessage) msg;
			if (brp.getStatus().equals("1")) {
				// 拉黑成功
				brp.getFriendList();

			}
			break;
		}
		// 好友恢复
		case AbstractIMMessage.COMMAND_ID_FRIEND_RECOVER_RESPONSE_MESSAGE: {
			FriendRecoverResponseMessage rrp = (FriendRecoverResponseMessage) msg;
			if (rrp.getStatus().equals("1")) {
				// 恢复成功
				rrp.getFriendList();

			}
			break;
		}

		// ================文字消息=====================//

		case AbstractIMMessage.COMMAND_ID_TEXT_NOTIFICATION_MESSAGE: {

			// Text message. Content, nickname and group name arrive Base64-encoded and are decoded
			// with the platform default charset.
			TextNotificationMessage textmsg = (TextNotificationMessage) msg;
			String content = new String(Base64.decode(textmsg.getContent()));
			// Line breaks are removed, so "a\r\nb" is stored and shown as "ab".
			content = Util.replace(content, "\n", "");
			content = Util.replace(content, "\r", "");

			int grouptype = textmsg.getGroupType();
			String groupid = textmsg.getGroupId();
			textmsg.getGroupName();

			String fromid = null;
			// grouptype 1 keys the conversation by group id; every other value keys it by sender
			// id. fromid is both the key compared with talking and the id given to addMsg and
			// showNotification.
			if (grouptype == 1) {
				fromid = textmsg.getGroupId();
			} else {
				fromid = textmsg.getFromId();
			}
			String frommobile = textmsg.getFromMobile();

			String fromnickname = new String(
					Base64.decode(textmsg.getFromNickname()));
			String groupname = new String(Base64.decode(textmsg.getGroupName()));

			// 消息提示
			try {
				if (!Util.isNull(content)) {
					// getFromId is parsed as an int; if it is not a decimal int, the
					// NumberFormatException is caught below and the notification is skipped, while
					// storing and reporting still run.
					@SuppressWarnings("unused")
					int meid = Integer.parseInt(textmsg.getFromId());

					// A notification is shown only when Constants.IS_HIDDEN is true.
					if (Constants.IS_HIDDEN) {
						String message = content;
						try {
							// replaceWithpic turns the text into a Spannable with 30 by 30 images
							// before it goes into the notification; a failure here loses only the
							// notification.
							Spannable ss = Util.replaceWithpic(ctx, message,
									30, 30);
							Util.showNotification(ctx, fromid, fromnickname,
									ss, "发来一条消息");
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			String longtitude = textmsg.getLongitude();
			String latitude = textmsg.getLatitude();

			ChatDetail cd = new ChatDetail();
			// Nothing is stored or reported when the decoded content or the conversation id is
			// empty.
			if (!Util.isNull(content) && !Util.isNull(fromid)) {
				// Converts the sender's timestamp into device time with getMsgTime.
				String time = getMsgTime(textmsg.getTimeStamp(),
						textmsg.getServerTimeStamp());
				// Open-conversation path: the message belongs to the conversation in talking. A
				// null talking never matches, so messages then take the unread path.
				if (fromid.equals(talking)) {
					pageAct.refresh((byte) 1);

					// Clears the chat window's typing flag, since a message from this conversation
					// has arrived.
					ChatWindow.typing = false;

					cd.setFrom_user_id(textmsg.getFromId());

					cd.setDirect(1);
					// talk_id is grouptype followed by the conversation id, by int-to-string
					// concatenation: grouptype 0 and sender "12345" give "012345", grouptype 1 and
					// group "88" give "188".
					cd.setTalk_id(grouptype + fromid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(0);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(textmsg.getFromId());
					if (!Util.isNull(longtitude)) {
						cd.setLongitude(Util.toDouble(longtitude));
					}
					if (!Util.isNull(latitude)) {
						cd.setLatitude(Util.toDouble(latitude));
					}

					// The boolean passed to addMsg is false on the open-conversation path and true
					// on the unread path; it is the only argument that differs between the two
					// calls.
					DBUtils.addMsg(ctx, cd, fromid, false, frommobile, time,
							groupname, frommobile, fromnickname);

					// The message is on screen, so a receive report goes back, which the sender's
					// side records as status 3, instead of a deliver report.
					sendMsg(IMRequestFactory
							.createReceiveReportNotificationMessage(
									textmsg.getFromId(), msgid, grouptype,
									groupid));
					// Notifies receivers registered for the receivemsg action through the
					// registered activity.
					Intent intent = new Intent();
					intent.setAction("receivemsg");
					pageAct.sendBroadcast(intent);
					// On the open conversation, sound and shake play only when pause is true.
					if (pause) {
						Util.playMedia(ctx);
						if (pageAct != null) {
							Util.shake(pageAct);
						}

					}
				} else
				// 临时对话
				{
					// Unread path: builds the same record as above; only the addMsg flag, the
					// report type and the alerting differ.
					cd.setFrom_user_id(textmsg.getFromId());
					cd.setDirect(1);
					cd.setTalk_id(grouptype + fromid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(0);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(textmsg.getFromId());
					if (!Util.isNull(longtitude)) {
						cd.setLongitude(Util.toDouble(longtitude));
					}
					if (!Util.isNull(latitude)) {
						cd.setLatitude(Util.toDouble(latitude));
					}

					DBUtils.addMsg(ctx, cd, fromid, true, frommobile, time,
							groupname, frommobile, fromnickname);
					// A deliver report, status 2 on the sender's side, goes back rather than a
					// receive report, since the conversation is not open.
					sendMsg(IMRequestFactory
							.createDeliverReportNotificationMessage(
									textmsg.getFromId(), msgid, grouptype,
									groupid));
					// Sound always plays on the unread path; shaking needs a registered activity.
					Util.playMedia(ctx);
					if (pageAct != null) {
						Util.shake(pageAct);
					}
				}
			}

			break;
		}
		// =======================图片消息================================//
		case AbstractIMMessage.COMMAND_ID_PICTURE_NOTIFICATION_MESSAGE: {
			// Picture message. The thumbnail bytes travel Base64-encoded in the file content and
			// are written to local storage; the full picture's URL comes separately, also
			// Base64-encoded.
			PictureNotificationMessage picmsg = (PictureNotificationMessage) msg;

			// The file name is used as received, not decoded, and only feeds the large-file path.
			String picname = new String(picmsg.getFileName());

			String fileContent = picmsg.getFileContent();
			String fileurl = new String(Base64.decode(picmsg.getFileUrl()));

			// File size as sent, parsed with Util.toInt and turned into whole units of 1024 below.
			int filesize = Util.toInt(picmsg.getFileSize());

			int grouptype = picmsg.getGroupType();
			String groupid = picmsg.getGroupId();

			String fromid = null;
			if (grouptype == 1) {
				fromid = picmsg.getGroupId();
			} else {
				fromid = picmsg.getFromId();
			}

			String frommobile = picmsg.getFromMobile();

			String fromnickname = new String(
					Base64.decode(picmsg.getFromNickname()));
			String groupname = new String(Base64.decode(picmsg.getGroupName()));

			// Requires non-empty file content and conversation id; otherwise no file is written
			// and nothing is stored or reported.
			if (!Util.isNull(fileContent) && !Util.isNull(fromid)) {

				// 消息提示
				try {

					int meid = Util.toInt(picmsg.getFromId());

					if (Constants.IS_HIDDEN) {
						String message = "图片";

						try {
							Util.showNotification(ctx, fromid, fromnickname,
									message, "发来一张图片");
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 图片保存到本地

				String saveurl = Util.getPicName_talk_pic(ctx, fromid, msgid,
						"small", false);
				// The thumbnail path comes from Util.getPicName_talk_pic with the conversation id,
				// msgid and "small"; the decoded bytes are written there before the record is
				// stored, so the stored path already points at the file.
				Util.save2Local(Base64.decode(fileContent), saveurl);

				String time = getMsgTime(picmsg.getTimeStamp(),
						picmsg.getServerTimeStamp());
				String longtitude = picmsg.getLongitude();
				String latitude = picmsg.getLatitude();

				ChatDetail cd = new ChatDetail();
				if (fromid.equals(talking)) {

					pageAct.refresh((byte) 1);

					ChatWindow.typing = false;

					cd.setFrom_user_id(picmsg.getFromId());
					cd.setDirect(1);
					cd.setTalk_id(grouptype + fromid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					// cont_type is 0 for text, 1 for pictures and 2 for audio on these paths; the
					// shared group-notification conversation reuses 1 and 2 for its own kinds.
					cd.setCont_type(1);
					cd.setLocal_status(1);
					cd.setSmail_file(saveurl);
					// The large-file path is built from the picture's file name with "big" and
					// true, while the thumbnail uses msgid.
					cd.setLarge_file(Util.getPicName_talk_pic(ctx, fromid,
							picname, "big", true));
					// content holds the decoded URL of the full picture instead of text.
					cd.setContent(fileurl);
					cd.setUser_id(picmsg.getFromId());
					if (!Util.isNull(longtitude)) {
						cd.setLongitude(Util.toDouble(longtitude));
					}
					if (!Util.isNull(latitude)) {
						cd.setLatitude(Util.toDouble(latitude));
					}

					// 格式化数字
					float rd = Util.getFormatNumber(
							(float) (((double) filesize / 1024)), "#.#");
					// Size in units of 1024 rounded to a whole number: filesize / 1024 goes
					// through Util.getFormatNumber with pattern "#.#", then rounds half up. For
					// 1536, 1536 / 1024 = 1.5, which rounds to 2; for 1000, about 0.98, which ends
					// as 1.
					BigDecimal bd = new BigDecimal(rd);
					bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);

					// After setScale(0) there is no fraction left, so intValue returns exactly the
					// rounded number.
					int fsize = bd.intValue();

					cd.setFilesize(fsize);
					DBUtils.addMsg(ctx, cd, fromid, false, frommobile, time,
							groupname, frommobile, fromnickname);
					sendMsg(IMRequestFactory
							.createReceiveReportNotificationMessage(
									picmsg.getFromId(), msgid, grouptype,
									groupid));

					Intent intent = new Intent();
					intent.setAction("receivemsg");
					pageAct.sendBroadcast(intent);
					if (pause) {
						Util.playMedia(ctx);
						if (pageAct != null) {
							Util.shake(pageAct);
						}

					}

				} else
				// 临时对话
				{

					cd.setFrom_user_id(picmsg.getFromId());
					cd.setDirect(1);
					cd.setTalk_id(grouptype + fromid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(1);
					cd.setLocal_status(1);
					cd.setSmail_file(saveurl);
					cd.setLarge_file(Util.getPicName_talk_pic(ctx, fromid,
							picname, "big", true));
					cd.setContent(fileurl);
					cd.setUser_id(picmsg.getFromId());
					if (!Util.isNull(longtitude)) {
						cd.setLongitude(Util.toDouble(longtitude));
					}
					if (!Util.isNull(latitude)) {
						cd.setLatitude(Util.toDouble(latitude));
					}

					// 格式化数字
					float rd = Util.getFormatNumber(
							(float) (((double) filesize / 1024)), "#.#");
					BigDecimal bd = new BigDecimal(rd);
					bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);

					int fsize = bd.intValue();
					cd.setFilesize(fsize);
					// Unread path: addMsg with true, then a deliver report and an unconditional
					// sound.
					DBUtils.addMsg(ctx, cd, fromid, true, frommobile, time,
							groupname, frommobile, fromnickname);
					sendMsg(IMRequestFactory
							.createDeliverReportNotificationMessage(
									picmsg.getFromId(), msgid, grouptype,
									groupid));
					Util.playMedia(ctx);
					if (pageAct != null) {
						Util.shake(pageAct);
					}

				}
			}

			break;
		}
		// =======================音频消息================================//
		case AbstractIMMessage.COMMAND_ID_AUDIO_NOTIFICATION_MESSAGE: {
			// Audio message. The whole clip is written into the record directory under the
			// sender's file name, and the record points at that one file for both its small and
			// large paths.
			AudioNotificationMessage audiomsg = (AudioNotificationMessage) msg;

			String audioname = new String(audiomsg.getFileName());

			String fileContent = audiomsg.getFileContent();

			int filesize = Util.toInt(audiomsg.getFileSize());

			int grouptype = audiomsg.getGroupType();
			String groupid = audiomsg.getGroupId();

			String fromid = null;
			if (grouptype == 1) {
				fromid = audiomsg.getGroupId();
			} else {
				fromid = audiomsg.getFromId();
			}

			String frommobile = audiomsg.getFromMobile();

			String fromnickname = new String(
					Base64.decode(audiomsg.getFromNickname()));
			String groupname = new String(
					Base64.decode(audiomsg.getGroupName()));

			// Needs non-empty clip content and conversation id; otherwise nothing is written or
			// stored.
			if (!Util.isNull(fileContent) && !Util.isNull(fromid)) {

				// 消息提示
				try {

					int meid = Util.toInt(audiomsg.getFromId());

					if (Constants.IS_HIDDEN) {
						String message = "音频";

						try {
							Util.showNotification(ctx, fromid, fromnickname,
									message, "发来一段音频");
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 音频保存到本地

				String recordDir = Util.getSdcardDir(ctx) + "record";
				// Target path: the record directory under Util.getSdcardDir, a separator, then the
				// sender's file name.
				String saveurl = recordDir + File.separator + audioname;
				// isInsideDir compares canonical paths, so a file name that resolves outside the
				// record directory, such as one containing "..", makes the case break before
				// anything is written, stored or reported; the notification above has already been
				// shown by then.
				if (!isInsideDir(new File(recordDir), new File(saveurl))) {
					break;
				}
				// The clip is decoded from Base64 and written to saveurl.
				Util.save2Local(Base64.decode(fileContent), saveurl);

				String time = getMsgTime(audiomsg.getTimeStamp(),
						audiomsg.getServerTimeStamp());
				String longtitude = audiomsg.getLongitude();
				String latitude = audiomsg.getLatitude();
				// getFileTime gives the clip duration as a string; it is stored through Util.toInt
				// as record_duration.
				String filetime = audiomsg.getFileTime();

				ChatDetail cd = new ChatDetail();
				if (fromid.equals(talking)) {

					pageAct.refresh((byte) 1);

					ChatWindow.typing = false;

					cd.setFrom_user_id(audiomsg.getFromId());
					cd.setDirect(1);
					cd.setTalk_id(grouptype + fromid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(2);
					// local_status starts at 0 for audio, whereas text and picture records use 1.
					cd.setLocal_status(0);
					cd.setSmail_file(saveurl);
					cd.setLarge_file(saveurl);
					cd.setContent("音频");
					cd.setRecord_duration(Util.toInt(filetime));
					cd.setUser_id(audiomsg.getFromId());
					if (!Util.isNull(longtitude)) {
						cd.setLongitude(Util.toDouble(longtitude));
					}
					if (!Util.isNull(latitude)) {
						cd.setLatitude(Util.toDouble(latitude));
					}

					// 格式化数字
					float rd = Util.getFormatNumber(
							(float) (((double) filesize / 1024)), "#.#");
					BigDecimal bd = new BigDecimal(rd);
					bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);

					int fsize = bd.intValue();

					cd.setFilesize(fsize);
					DBUtils.addMsg(ctx, cd, fromid, false, frommobile, time,
							groupname, frommobile, fromnickname);
					sendMsg(IMRequestFactory
							.createReceiveReportNotificationMessage(
									audiomsg.getFromId(), msgid, grouptype,
									groupid));

					Intent intent = new Intent();
					intent.setAction("receivemsg");
					pageAct.sendBroadcast(intent);
					if (pause) {
						Util.playMedia(ctx);
						if (pageAct != null) {
							Util.shake(pageAct);
						}

					}

				} else
				// 临时对话
				{

					cd.setFrom_user_id(audiomsg.getFromId());
					cd.setDirect(1);
					cd.setTalk_id(grouptype + fromid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(2);
					cd.setLocal_status(0);
					cd.setSmail_file(saveurl);
					cd.setLarge_file(saveurl);
					cd.setContent("音频");
					cd.setRecord_duration(Util.toInt(filetime));
					cd.setUser_id(audiomsg.getFromId());
					if (!Util.isNull(longtitude)) {
						cd.setLongitude(Util.toDouble(longtitude));
					}
					if (!Util.isNull(latitude)) {
						cd.setLatitude(Util.toDouble(latitude));
					}

					// 格式化数字
					float rd = Util.getFormatNumber(
							(float) (((double) filesize / 1024)), "#.#");
					BigDecimal bd = new BigDecimal(rd);
					bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);

					int fsize = bd.intValue();
					cd.setFilesize(fsize);
					DBUtils.addMsg(ctx, cd, fromid, true, frommobile, time,
							groupname, frommobile, fromnickname);
					sendMsg(IMRequestFactory
							.createDeliverReportNotificationMessage(
									audiomsg.getFromId(), msgid, grouptype,
									groupid));
					Util.playMedia(ctx);
					if (pageAct != null) {
						Util.shake(pageAct);
					}

				}
			}

			break;
		}
		// =======================位置消息================================//
		case AbstractIMMessage.COMMAND_ID_LOCATION_NOTIFICATION_MESSAGE: {
			// Location message. Builds a map picture URL from the coordinates and hands the rest
			// to Info.getLocationPic, passing the registered activity, this client and the
			// original message along.
			LocationNotificationMessage locnmsg = (LocationNotificationMessage) msg;
			String toid = locnmsg.getToId();

			int grouptype = locnmsg.getGroupType();
			@SuppressWarnings("unused")
			String groupid = locnmsg.getGroupId();

			String fromid = null;
			if (grouptype == 1) {
				fromid = locnmsg.getGroupId();
			} else {
				fromid = locnmsg.getFromId();
			}

			@SuppressWarnings("unused")
			String frommobile = locnmsg.getFromMobile();

			@SuppressWarnings("unused")
			String fromnickname = new String(
					Base64.decode(locnmsg.getFromNickname()));
			@SuppressWarnings("unused")
			String groupname = new String(
					Base64.decode(locnmsg.getGroupName()));

			String longtitude = locnmsg.getLongitude();
			String latitude = locnmsg.getLatitude();
			// Runs only when longitude, latitude and conversation id are all non-empty; otherwise
			// the message gets nothing beyond the receipt above.
			if (!Util.isNull(longtitude) && !Util.isNull(latitude)
					&& !Util.isNull(fromid)) {
				double longti = Util.toDouble(longtitude);
				double lati = Util.toDouble(latitude);
				// NetConn.getLocationPic builds the picture URL from the parsed longitude and
				// latitude doubles.
				String picURL = NetConn.getLocationPic(longti, lati);
				Info.getLocationPic(picURL, pageAct, fromid, toid, msgid, this,
						locnmsg);
			}

			break;
		}

		// =======================位置消息原始坐标=================================//
		case AbstractIMMessage.COMMAND_ID_LOCATION_ORIGINAL_NOTIFICATION_MESSAGE: {
			LocationOriginalNotificationMessage locorinmsg = (LocationOriginalNotificationMessage) msg;
			locorinmsg.getLongitude();
			locorinmsg.getLatitude();

			break;
		}

		// =======================建立群组消息================================//
		case AbstractIMMessage.COMMAND_ID_GROUP_CREATE_NOTIFICATION_MESSAGE: {
			// Group-created notice. Like the other shared-conversation notices, it is filed under
			// grouptype 3 and the fixed id 999980023 rather than in the group's own conversation,
			// and no deliver or receive report is sent back.
			GroupCreateNotificationMessage textmsg = (GroupCreateNotificationMessage) msg;
			String content = new String(Base64.decode(textmsg.getContent()));
			content = Util.replace(content, "\n", "");
			content = Util.replace(content, "\r", "");

			// Fixed type and id for the shared conversation; talking must equal "999980023" for it
			// to count as open.
			int grouptype = 3;
			String toid = "999980023";

			@SuppressWarnings("unused")
			String groupid = textmsg.getGroupId();
			textmsg.getGroupName();

			String frommobile = textmsg.getFromMobile();

			String fromnickname = new String(
					Base64.decode(textmsg.getFromNickname()));
			String groupname = new String(Base64.decode(textmsg.getGroupName()));

			ChatDetail cd = new ChatDetail();
			if (!Util.isNull(content)) {
				String time = getMsgTime(textmsg.getTimeStamp(),
						textmsg.getServerTimeStamp());
				if (toid.equals(talking)) {
					pageAct.refresh((byte) 1);

					ChatWindow.typing = false;

					// from_user_id stores sender and group as "sender,group", for example "12,88",
					// since talk_id only names the shared conversation.
					cd.setFrom_user_id(textmsg.getFromId() + ","
							+ textmsg.getGroupId());
					// talk_id becomes "3999980023", the same for every shared-conversation record.
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					// cont_type tells shared-conversation records apart: 3 here for group created;
					// modify uses 4, join request 1, join result 2, member join 5, session create
					// 6, session modify 7, session join 8, session cancel 9, news 10, kick 11 and
					// quit 12.
					cd.setCont_type(3);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(textmsg.getFromId());

					// Stored with false on the open path; no report follows for group notices.
					DBUtils.addMsg(ctx, cd, toid, false, frommobile, time,
							groupname, frommobile, fromnickname);

					Intent intent = new Intent();
					intent.setAction("receivemsg");
					pageAct.sendBroadcast(intent);
					if (pause) {
						Util.playMedia(ctx);
						if (pageAct != null) {
							Util.shake(pageAct);
						}

					}
				} else
				// 临时对话
				{
					cd.setFrom_user_id(textmsg.getFromId() + ","
							+ textmsg.getGroupId());
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(3);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(textmsg.getFromId());
					// Only the unread path also copies the group id into large_file.
					cd.setLarge_file(textmsg.getGroupId());
					DBUtils.addMsg(ctx, cd, toid, true, frommobile, time,
							groupname, frommobile, fromnickname);
					Util.playMedia(ctx);
					if (pageAct != null) {
						Util.shake(pageAct);
					}
				}
			}

			break;
		}
		// =======================修改群组消息================================//
		case AbstractIMMessage.COMMAND_ID_GROUP_MODIFY_NOTIFICATION_MESSAGE: {
			// Group modified: same flow as group created, with cont_type 4.
			GroupModifyNotificationMessage textmsg = (GroupModifyNotificationMessage) msg;
			String content = new String(Base64.decode(textmsg.getContent()));
			content = Util.replace(content, "\n", "");
			content = Util.replace(content, "\r", "");

			int grouptype = 3;
			String toid = "999980023";

			@SuppressWarnings("unused")
			String groupid = textmsg.getGroupId();
			textmsg.getGroupName();

			String frommobile = textmsg.getFromMobile();

			String fromnickname = new String(
					Base64.decode(textmsg.getFromNickname()));
			String groupname = new String(Base64.decode(textmsg.getGroupName()));

			ChatDetail cd = new ChatDetail();
			if (!Util.isNull(content)) {
				String time = getMsgTime(textmsg.getTimeStamp(),
						textmsg.getServerTimeStamp());
				if (toid.equals(talking)) {
					pageAct.refresh((byte) 1);

					ChatWindow.typing = false;

					cd.setFrom_user_id(textmsg.getFromId() + ","
							+ textmsg.getGroupId());
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(4);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(textmsg.getFromId());
					DBUtils.addMsg(ctx, cd, toid, false, frommobile, time,
							groupname, frommobile, fromnickname);
					Intent intent = new Intent();
					intent.setAction("receivemsg");
					pageAct.sendBroadcast(intent);
					if (pause) {
						Util.playMedia(ctx);
						if (pageAct != null) {
							Util.shake(pageAct);
						}

					}
				} else
				// 临时对话
				{
					cd.setFrom_user_id(textmsg.getFromId() + ","
							+ textmsg.getGroupId());
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(4);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(textmsg.getFromId());
					cd.setLarge_file(textmsg.getGroupId());
					DBUtils.addMsg(ctx, cd, toid, true, frommobile, time,
							groupname, frommobile, fromnickname);
					Util.playMedia(ctx);
					if (pageAct != null) {
						Util.shake(pageAct);
					}
				}
			}

			break;
		}

		// =======================群组成员退出群================================//
		case AbstractIMMessage.COMMAND_ID_GROUP_QUIT_NOTIFICATION_MESSAGE: {
			// Member quit. Writes two records: a notice in the shared conversation built from
			// getNewsContent, then a notice in the group's own conversation built from getContent.
			GroupQuitNotificationMessage gmnmsg = (GroupQuitNotificationMessage) msg;
			String content = new String(Base64.decode(gmnmsg.getNewsContent()));
			content = Util.replace(content, "\n", "");
			content = Util.replace(content, "\r", "");

			int grouptype = 3;
			String toid = "999980023";

			@SuppressWarnings("unused")
			String groupid = gmnmsg.getGroupId();
			gmnmsg.getGroupName();

			String frommobile = gmnmsg.getFromMobile();

			String fromnickname = new String(
					Base64.decode(gmnmsg.getFromNickname()));
			String groupname = new String(
					Base64.decode(gmnmsg.getGroupName()));
			// time is computed before the content check because the second record below needs it
			// even when the shared-conversation record is skipped.
			String time = getMsgTime(gmnmsg.getTimeStamp(),
					gmnmsg.getServerTimeStamp());

			ChatDetail cd = new ChatDetail();
			if (!Util.isNull(content)) {
				if (toid.equals(talking)) {

					pageAct.refresh((byte) 1);

					ChatWindow.typing = false;

					cd.setFrom_user_id(gmnmsg.getFromId() + ","
							+ gmnmsg.getGroupId());
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(12);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(gmnmsg.getFromId());

					DBUtils.addMsg(ctx, cd, toid, false, frommobile, time,
							groupname, frommobile, fromnickname);

					Intent intent = new Intent();
					intent.setAction("receivemsg");
					pageAct.sendBroadcast(intent);

					if (pause) {
						Util.playMedia(ctx);
						if (pageAct != null) {
							Util.shake(pageAct);
						}
					}

				} else
				// 临时对话
				{
					cd.setFrom_user_id(gmnmsg.getFromId() + ","
							+ gmnmsg.getGroupId());
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(12);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(gmnmsg.getFromId());
					cd.setLarge_file(gmnmsg.getGroupId());
					DBUtils.addMsg(ctx, cd, toid, true, frommobile, time,
							groupname, frommobile, fromnickname);
					Util.playMedia(ctx);
					if (pageAct != null) {
						Util.shake(pageAct);
					}
				}
			}

			// Second record: switches to grouptype 1 and the group id, so it lands in the group's
			// own conversation and is compared with talking by group id. It is written even when
			// the first record was skipped.
			grouptype = 1;
			toid = gmnmsg.getGroupId();

			content = new String(Base64.decode(gmnmsg.getContent()));

			// A "1" is appended so the second record's content id differs from the first: message
			// id "m7" becomes "m71". This uses getMessageId directly, not the fallback msgid.
			msgid = gmnmsg.getMessageId() + "1";

			ChatDetail cd2 = new ChatDetail();

			if (toid.equals(talking)) {
				pageAct.refresh((byte) 1);
				ChatWindow.typing = false;
				// Group-own notices use direct 3, sendstatus -1, cont_type 6 and local_status 0,
				// the same values as the level-change and join-broadcast records.
				cd2.setDirect(3);
				cd2.setTalk_id(grouptype + toid);
				cd2.setContent_id(msgid);
				cd2.setSendstatus(-1);
				cd2.setCont_type(6);
				cd2.setFrom_user_id(gmnmsg.getFromId() + ","
						+ gmnmsg.getGroupId());
				cd2.setLocal_status(0);
				cd2.setContent(content);
				cd2.setUser_id(gmnmsg.getFromId());
				DBUtils.addMsg(ctx, cd2, toid, false, frommobile, time,
						groupname, frommobile, fromnickname);
				Intent intent = new Intent();
				intent.setAction("receivemsg");
				pageAct.sendBroadcast(intent);
				if (pause) {
					Util.playMedia(ctx);
					if (pageAct != null) {
						Util.shake(pageAct);
					}
				}
			} else {
				cd2.setDirect(3);
				cd2.setTalk_id(grouptype + toid);
				cd2.setContent_id(msgid);
				cd2.setSendstatus(-1);
				cd2.setCont_type(6);
				cd2.setFrom_user_id(gmnmsg.getFromId() + ","
						+ gmnmsg.getGroupId());
				cd2.setLocal_status(0);
				cd2.setContent(content);
				cd2.setUser_id(gmnmsg.getFromId());
				cd2.setLarge_file(gmnmsg.getGroupId());
				DBUtils.addMsg(ctx, cd2, toid, true, frommobile, time,
						groupname, frommobile, fromnickname);
				Util.playMedia(ctx);
				if (pageAct != null) {
					Util.shake(pageAct);
				}

			}

			break;
		}
			// =======================资料同步消息================================//
		case AbstractIMMessage.COMMAND_ID_SIGN_SYNC_NOTIFICATION_MESSAGE: {
			// Signature sync. A deliver report goes back first with grouptype 0 and an empty group
			// id; then the signature is decoded and written to the sender's user_friends row.
			SignSyncNotificationMessage smsg = (SignSyncNotificationMessage) msg;
			String sfromid = smsg.getFromId();
			sendMsg(IMRequestFactory.createDeliverReportNotificationMessage(
					sfromid, msgid, 0, ""));

			String user_id = smsg.getFromId();
			String signature = smsg.getContent();
			if (!Util.isNull(signature)) {
				String sign = "";
				try {
					// Decoded explicitly as UTF-8, while the other Base64 text fields here use the
					// platform default charset.
					sign = new String(Base64.decode(signature), "UTF-8");
				} catch (Exception e) {
					// A decoding failure leaves sign empty, so the row's signature is set to an
					// empty string rather than left as it was.
					sign = "";
				}
				// 转义单引号，防止签名内容破坏SQL语句
				String sql = "update user_friends set signature='"
						+ sign.replace("'", "''")
						+ "' where user_id='" + user_id + "'";
				DBUtils.operateSql(sql, ctx, true);
			}

			break;
		}

		case AbstractIMMessage.COMMAND_ID_LOGO_SYNC_NOTIFICATION_MESSAGE: {
			// Avatar sync. Sends a deliver report, then writes the decoded image to the local
			// small-picture path for the sender and message id.
			LogoSyncNotificationMessage lmsg = (LogoSyncNotificationMessage) msg;
			String lfromid = lmsg.getFromId();
			sendMsg(IMRequestFactory.createDeliverReportNotificationMessage(
					lfromid, msgid, 0, ""));

			String user_idh = lmsg.getFromId();
			byte[] headcontent = null;
			// A decoding exception is ignored and leaves headcontent null, which skips the save.
			try {
				headcontent = Base64.decode(lmsg.getFileContent());
			} catch (Exception e) {

			}
			if (headcontent != null) {

				String headlocal = Util.getPicName_local_small(ctx, user_idh,
						lmsg.getMessageId());
				Util.save2Local(headcontent, headlocal);
				Util.getLocalPic(headlocal, true, null);

			}

			break;
		}

		// =======================添加好友联系人确认================================//

		case AbstractIMMessage.COMMAND_ID_FRIEND_ADDCONTACT_CONFIRM_NOTIFICATION_MESSAGE: {
			// Contact-sharing confirmation: builds the prompt text and posts it to mHandler as
			// what 2, where the part after the last full stop is split into phone and nickname.
			FriendAddContactConfirmNotificationMessage fcan = (FriendAddContactConfirmNotificationMessage) msg;

			String fromnickname = new String(
					Base64.decode(fcan.getFromNickname()));
			String tel = fcan.getFromMobile();

			String msgs = fromnickname + "已经同意将手机号码" + tel + "写入通讯录，赶快添加吧。"
					+ tel + "|" + fromnickname;
			// tel is appended once more after msgs, so the handler's nickname part ends with the
			// phone number.
			Util.setMsg(mHandler, "info", msgs + tel, 2);
			break;
		}
			// =======================添加好友联系人================================//
		case AbstractIMMessage.COMMAND_ID_FRIEND_ADD_NOTIFICATION_MESSAGE: {
			// Friend-added message. Stored like a text message, but from_user_id is not set, no
			// deliver or receive report is sent, and an addfollow broadcast goes out at the end in
			// every case.
			FriendAddNotificationMessage fanmsg = (FriendAddNotificationMessage) msg;
			String content = new String(Base64.decode(fanmsg.getContent()));
			content = Util.replace(content, "\n", "");
			content = Util.replace(content, "\r", "");

			int grouptype = fanmsg.getGroupType();

			String fromid = null;
			if (grouptype == 1) {
				fromid = fanmsg.getGroupId();
			} else {
				fromid = fanmsg.getFromId();
			}
			String frommobile = fanmsg.getFromMobile();

			String fromnickname = new String(
					Base64.decode(fanmsg.getFromNickname()));
			String groupname = new String(
					Base64.decode(fanmsg.getGroupName()));

			// 消息提示
			try {
				if (!Util.isNull(content)) {
					// Same parse as in the text case: a non-numeric sender id skips only the
					// notification.
					@SuppressWarnings("unused")
					int meid = Integer.parseInt(fanmsg.getFromId());

					if (Constants.IS_HIDDEN) {
						String message = content;
						try {
							Spannable ss = Util.replaceWithpic(ctx, message,
									30, 30);
							Util.showNotification(ctx, fromid, fromnickname,
									ss, "发来一条消息");
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			String longtitude = fanmsg.getLongitude();
			String latitude = fanmsg.getLatitude();

			ChatDetail cd = new ChatDetail();
			if (!Util.isNull(content) && !Util.isNull(fromid)) {
				String time = getMsgTime(fanmsg.getTimeStamp(),
						fanmsg.getServerTimeStamp());
				if (fromid.equals(talking)) {

					pageAct.refresh((byte) 1);

					ChatWindow.typing = false;
					cd.setDirect(1);
					cd.setTalk_id(grouptype + fromid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(0);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(fanmsg.getFromId());
					if (!Util.isNull(longtitude)) {
						cd.setLongitude(Util.toDouble(longtitude));
					}
					if (!Util.isNull(latitude)) {
						cd.setLatitude(Util.toDouble(latitude));
					}

					DBUtils.addMsg(ctx, cd, fromid, false, frommobile, time,
							groupname, frommobile, fromnickname);

					Intent intent = new Intent();
					intent.setAction("receivemsg");
					pageAct.sendBroadcast(intent);
					if (pause) {
						Util.playMedia(ctx);

						if (pageAct != null) {
							Util.shake(pageAct);
						}

					}
				} else
				// 临时对话
				{

					cd.setDirect(1);
					cd.setTalk_id(grouptype + fromid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(0);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(fanmsg.getFromId());
					if (!Util.isNull(longtitude)) {
						cd.setLongitude(Util.toDouble(longtitude));
					}
					if (!Util.isNull(latitude)) {
						cd.setLatitude(Util.toDouble(latitude));
					}

					DBUtils.addMsg(ctx, cd, fromid, true, frommobile, time,
							groupname, frommobile, fromnickname);
					Util.playMedia(ctx);
					// On this path shaking also requires pageAct to be an Activity instance.
					if (pageAct != null && pageAct instanceof Activity) {
						Util.shake(pageAct);
					}
				}
			}

			// Broadcast through ctx, not pageAct, and sent even when the content or conversation
			// id was empty.
			Intent intent = new Intent();
			intent.setAction("addfollow");
			ctx.sendBroadcast(intent);

			break;
		}

		// =====================// 用户相关--更改群组等级
		case AbstractIMMessage.COMMAND_ID_GROUP_LEVEL_CHANGE_NOTIFICATION_MESSAGE: {
			// Group level change. Writes one record into the group's own conversation (grouptype
			// 1, keyed by group id) with no empty-content check and no line-break removal.
			GroupLevelChangeNotificationMessage gmnmsg = (GroupLevelChangeNotificationMessage) msg;
			String groupname = new String(Base64.decode(gmnmsg.getGroupName()));

			String fromnickname = new String(
					Base64.decode(gmnmsg.getFromNickname()));
			String content = new String(Base64.decode(gmnmsg.getContent()));
			ChatDetail cd = new ChatDetail();
			 

			String frommobile = gmnmsg.getFromMobile();
			String toid = gmnmsg.getGroupId();

			int grouptype = 1;

			String time = getMsgTime(gmnmsg.getTimeStamp(),
					gmnmsg.getServerTimeStamp());
			// Compared with talking by group id, as group-own records are keyed.
			if (toid.equals(talking)) {
				pageAct.refresh((byte) 1);

				ChatWindow.typing = false;

				cd.setDirect(3);
				cd.setTalk_id(grouptype + toid);
				cd.setContent_id(msgid);
				cd.setSendstatus(-1);
				cd.setCont_type(6);
				cd.setFrom_user_id(gmnmsg.getFromId() + ","
						+ gmnmsg.getGroupId());

				cd.setLocal_status(0);
				cd.setContent(content);
				cd.setUser_id(gmnmsg.getFromId());
				DBUtils.addMsg(ctx, cd, toid, false, frommobile, time,
						groupname, frommobile, fromnickname);
				Intent intent = new Intent();
				intent.setAction("receivemsg");
				pageAct.sendBroadcast(intent);
				if (pause) {
					Util.playMedia(ctx);
					if (pageAct != null) {
						Util.shake(pageAct);
					}
				}

			} else
			// 临时对话
			{
				cd.setDirect(3);
				cd.setTalk_id(grouptype + toid);
				cd.setContent_id(msgid);
				cd.setSendstatus(-1);
				cd.setCont_type(6);
				cd.setFrom_user_id(gmnmsg.getFromId() + ","
						+ gmnmsg.getGroupId());

				cd.setLocal_status(0);
				cd.setContent(content);
				cd.setUser_id(gmnmsg.getFromId());
				cd.setLarge_file(gmnmsg.getGroupId());
				DBUtils.addMsg(ctx, cd, toid, true, frommobile, time,
						groupname, frommobile, fromnickname);
				Util.playMedia(ctx);
				if (pageAct != null) {
					Util.shake(pageAct);
				}
			}

			break;

		}

		// ===============================================================================//
		// =======================加入请求消息================================//
		case AbstractIMMessage.COMMAND_ID_GROUP_JOIN_APPLY_NOTIFICATION_MESSAGE: {
			// Join request: shared conversation with cont_type 1.
			GroupJoinApplyNotificationMessage textmsg = (GroupJoinApplyNotificationMessage) msg;
			String content = new String(Base64.decode(textmsg.getContent()));
			content = Util.replace(content, "\n", "");
			content = Util.replace(content, "\r", "");

			int grouptype = 3;
			String toid = "999980023";

			@SuppressWarnings("unused")
			String groupid = textmsg.getGroupId();
			textmsg.getGroupName();

			String frommobile = textmsg.getFromMobile();

			String fromnickname = new String(
					Base64.decode(textmsg.getFromNickname()));
			String groupname = new String(Base64.decode(textmsg.getGroupName()));

			ChatDetail cd = new ChatDetail();
			if (!Util.isNull(content)) {
				String time = getMsgTime(textmsg.getTimeStamp(),
						textmsg.getServerTimeStamp());
				if (toid.equals(talking)) {
					pageAct.refresh((byte) 1);

					ChatWindow.typing = false;

					cd.setFrom_user_id(textmsg.getFromId() + ","
							+ textmsg.getGroupId());
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(1);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(textmsg.getFromId());
					DBUtils.addMsg(ctx, cd, toid, false, frommobile, time,
							groupname, frommobile, fromnickname);
					Intent intent = new Intent();
					intent.setAction("receivemsg");
					pageAct.sendBroadcast(intent);
					if (pause) {
						Util.playMedia(ctx);
						if (pageAct != null) {
							Util.shake(pageAct);
						}

					}
				} else
				// 临时对话
				{
					cd.setFrom_user_id(textmsg.getFromId() + ","
							+ textmsg.getGroupId());
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(1);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(textmsg.getFromId());
					cd.setLarge_file(textmsg.getGroupId());
					DBUtils.addMsg(ctx, cd, toid, true, frommobile, time,
							groupname, frommobile, fromnickname);
					Util.playMedia(ctx);
					if (pageAct != null) {
						Util.shake(pageAct);
					}
				}
			}

			break;
		}
		// =======================加入结果消息================================//
		case AbstractIMMessage.COMMAND_ID_GROUP_JOIN_RESPONSE_NOTIFICATION_MESSAGE: {
			// Join result: shared conversation with cont_type 2.
			GroupJoinResultNotificationMessage gmnmsg = (GroupJoinResultNotificationMessage) msg;
			String content = new String(Base64.decode(gmnmsg.getContent()));
			content = Util.replace(content, "\n", "");
			content = Util.replace(content, "\r", "");

			int grouptype = 3;
			String toid = "999980023";

			@SuppressWarnings("unused")
			String groupid = gmnmsg.getGroupId();
			gmnmsg.getGroupName();

			String frommobile = gmnmsg.getFromMobile();

			String fromnickname = new String(
					Base64.decode(gmnmsg.getFromNickname()));
			String groupname = new String(
					Base64.decode(gmnmsg.getGroupName()));

			ChatDetail cd = new ChatDetail();
			if (!Util.isNull(content)) {
				String time = getMsgTime(gmnmsg.getTimeStamp(),
						gmnmsg.getServerTimeStamp());
				if (toid.equals(talking)) {
					pageAct.refresh((byte) 1);

					ChatWindow.typing = false;

					cd.setFrom_user_id(gmnmsg.getFromId() + ","
							+ gmnmsg.getGroupId());
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(2);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(gmnmsg.getFromId());

					DBUtils.addMsg(ctx, cd, toid, false, frommobile, time,
							groupname, frommobile, fromnickname);

					Intent intent = new Intent();
					intent.setAction("receivemsg");
					pageAct.sendBroadcast(intent);
					if (pause) {
						Util.playMedia(ctx);
						if (pageAct != null) {
							Util.shake(pageAct);
						}

					}
				} else
				// 临时对话
				{
					cd.setFrom_user_id(gmnmsg.getFromId() + ","
							+ gmnmsg.getGroupId());
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(2);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(gmnmsg.getFromId());
					cd.setLarge_file(gmnmsg.getGroupId());
					DBUtils.addMsg(ctx, cd, toid, true, frommobile, time,
							groupname, frommobile, fromnickname);
					Util.playMedia(ctx);
					if (pageAct != null) {
						Util.shake(pageAct);
					}
				}
			}

			break;
		}

		// =======================加入广播消息================================//
		case AbstractIMMessage.COMMAND_ID_GROUP_JOIN_BROADCAST_NOTIFICATION_MESSAGE: {
			// Join broadcast: one record in the group's own conversation, stored the same way as
			// the level-change notice.
			GroupJoinBroadcastNotificationMessage gmnmsg = (GroupJoinBroadcastNotificationMessage) msg;

			String groupname = new String(Base64.decode(gmnmsg.getGroupName()));
			String fromnickname = new String(
					Base64.decode(gmnmsg.getFromNickname()));
			String content = new String(Base64.decode(gmnmsg.getContent()));
			ChatDetail cd = new ChatDetail();

			String frommobile = gmnmsg.getFromMobile();
			String toid = gmnmsg.getGroupId();

			int grouptype = 1;

			String time = getMsgTime(gmnmsg.getTimeStamp(),
					gmnmsg.getServerTimeStamp());
			if (toid.equals(talking)) {
				pageAct.refresh((byte) 1);

				ChatWindow.typing = false;

				cd.setDirect(3);
				cd.setTalk_id(grouptype + toid);
				cd.setContent_id(msgid);
				cd.setSendstatus(-1);
				cd.setCont_type(6);
				cd.setFrom_user_id(gmnmsg.getFromId() + ","
						+ gmnmsg.getGroupId());

				cd.setLocal_status(0);
				cd.setContent(content);
				cd.setUser_id(gmnmsg.getFromId());
				DBUtils.addMsg(ctx, cd, toid, false, frommobile, time,
						groupname, frommobile, fromnickname);
				Intent intent = new Intent();
				intent.setAction("receivemsg");
				pageAct.sendBroadcast(intent);
				if (pause) {
					Util.playMedia(ctx);
					if (pageAct != null) {
						Util.shake(pageAct);
					}
				}

			} else
			// 临时对话
			{
				cd.setDirect(3);
				cd.setTalk_id(grouptype + toid);
				cd.setContent_id(msgid);
				cd.setSendstatus(-1);
				cd.setCont_type(6);
				cd.setFrom_user_id(gmnmsg.getFromId() + ","
						+ gmnmsg.getGroupId());

				cd.setLocal_status(0);
				cd.setContent(content);
				cd.setUser_id(gmnmsg.getFromId());
				cd.setLarge_file(gmnmsg.getGroupId());
				DBUtils.addMsg(ctx, cd, toid, true, frommobile, time,
						groupname, frommobile, fromnickname);
				Util.playMedia(ctx);
				if (pageAct != null) {
					Util.shake(pageAct);
				}
			}

			break;
		}
		// =======================成员加入消息================================//
		case AbstractIMMessage.COMMAND_ID_GROUP_FRIEND_JOIN_NOTIFICATION_MESSAGE: {
			// Member joined: shared conversation with cont_type 5.
			GroupFriendJoinNotificationMessage gmnmsg = (GroupFriendJoinNotificationMessage) msg;
			String content = new String(Base64.decode(gmnmsg.getContent()));
			content = Util.replace(content, "\n", "");
			content = Util.replace(content, "\r", "");

			int grouptype = 3;
			String toid = "999980023";

			@SuppressWarnings("unused")
			String groupid = gmnmsg.getGroupId();
			gmnmsg.getGroupName();

			String frommobile = gmnmsg.getFromMobile();

			String fromnickname = new String(
					Base64.decode(gmnmsg.getFromNickname()));
			String groupname = new String(
					Base64.decode(gmnmsg.getGroupName()));

			ChatDetail cd = new ChatDetail();
			if (!Util.isNull(content)) {
				String time = getMsgTime(gmnmsg.getTimeStamp(),
						gmnmsg.getServerTimeStamp());
				if (toid.equals(talking)) {
					pageAct.refresh((byte) 1);

					ChatWindow.typing = false;

					cd.setFrom_user_id(gmnmsg.getFromId() + ","
							+ gmnmsg.getGroupId());
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(5);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(gmnmsg.getFromId());
					DBUtils.addMsg(ctx, cd, toid, false, frommobile, time,
							groupname, frommobile, fromnickname);
					Intent intent = new Intent();
					intent.setAction("receivemsg");
					pageAct.sendBroadcast(intent);
					if (pause) {
						Util.playMedia(ctx);
						if (pageAct != null) {
							Util.shake(pageAct);
						}

					}
				} else
				// 临时对话
				{
					cd.setFrom_user_id(gmnmsg.getFromId() + ","
							+ gmnmsg.getGroupId());
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(5);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(gmnmsg.getFromId());
					cd.setLarge_file(gmnmsg.getGroupId());
					DBUtils.addMsg(ctx, cd, toid, true, frommobile, time,
							groupname, frommobile, fromnickname);
					Util.playMedia(ctx);
					if (pageAct != null) {
						Util.shake(pageAct);
					}
				}
			}

			break;
		}
		// =======================建立会话消息================================//
		case AbstractIMMessage.COMMAND_ID_GROUP_ACTIVE_CREATE_NOTIFICATION_MESSAGE: {
			// Session created. Shared-conversation record from getNewsContent with cont_type 6,
			// then a second record in the group's own conversation from getContent, then the
			// session id is saved on the group.
			GroupActiveCreateNotificationMessage gmnmsg = (GroupActiveCreateNotificationMessage) msg;
			String content = new String(Base64.decode(gmnmsg.getNewsContent()));
			content = Util.replace(content, "\n", "");
			content = Util.replace(content, "\r", "");

			int grouptype = 3;
			String toid = "999980023";

			@SuppressWarnings("unused")
			String groupid = gmnmsg.getGroupId();
			gmnmsg.getGroupName();

			String frommobile = gmnmsg.getFromMobile();

			String fromnickname = new String(
					Base64.decode(gmnmsg.getFromNickname()));
			String groupname = new String(
					Base64.decode(gmnmsg.getGroupName()));
			String time = getMsgTime(gmnmsg.getTimeStamp(),
					gmnmsg.getServerTimeStamp());

			ChatDetail cd = new ChatDetail();
			if (!Util.isNull(content)) {
				if (toid.equals(talking)) {
					pageAct.refresh((byte) 1);

					ChatWindow.typing = false;

					cd.setFrom_user_id(gmnmsg.getFromId() + ","
							+ gmnmsg.getGroupId());
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(6);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(gmnmsg.getFromId());

					DBUtils.addMsg(ctx, cd, toid, false, frommobile, time,
							groupname, frommobile, fromnickname);

					Intent intent = new Intent();
					intent.setAction("receivemsg");
					pageAct.sendBroadcast(intent);

					if (pause) {
						Util.playMedia(ctx);
						if (pageAct != null) {
							Util.shake(pageAct);
						}
					}

				} else
				// 临时对话
				{
					cd.setFrom_user_id(gmnmsg.getFromId() + ","
							+ gmnmsg.getGroupId());
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(6);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(gmnmsg.getFromId());
					cd.setLarge_file(gmnmsg.getGroupId());
					DBUtils.addMsg(ctx, cd, toid, true, frommobile, time,
							groupname, frommobile, fromnickname);
					Util.playMedia(ctx);
					if (pageAct != null) {
						Util.shake(pageAct);
					}
				}
			}
			// 小会话

			grouptype = 1;
			toid = gmnmsg.getGroupId();

			content = new String(Base64.decode(gmnmsg.getContent()));

			// Suffixed id for the second record, as in the quit case.
			msgid = gmnmsg.getMessageId() + "1";

			ChatDetail cd2 = new ChatDetail();

			if (toid.equals(talking)) {
				pageAct.refresh((byte) 1);
				ChatWindow.typing = false;
				cd2.setDirect(3);
				cd2.setTalk_id(grouptype + toid);
				cd2.setContent_id(msgid);
				cd2.setSendstatus(-1);
				cd2.setCont_type(6);
				cd2.setFrom_user_id(gmnmsg.getFromId() + ","
						+ gmnmsg.getGroupId());
				cd2.setLocal_status(0);
				cd2.setContent(content);
				cd2.setUser_id(gmnmsg.getFromId());
				DBUtils.addMsg(ctx, cd2, toid, false, frommobile, time,
						groupname, frommobile, fromnickname);
				Intent intent = new Intent();
				intent.setAction("receivemsg");
				pageAct.sendBroadcast(intent);
				if (pause) {
					Util.playMedia(ctx);
					if (pageAct != null) {
						Util.shake(pageAct);
					}
				}
			} else {
				cd2.setDirect(3);
				cd2.setTalk_id(grouptype + toid);
				cd2.setContent_id(msgid);
				cd2.setSendstatus(-1);
				cd2.setCont_type(6);
				cd2.setFrom_user_id(gmnmsg.getFromId() + ","
						+ gmnmsg.getGroupId());
				cd2.setLocal_status(0);
				cd2.setContent(content);
				cd2.setUser_id(gmnmsg.getFromId());
				cd2.setLarge_file(gmnmsg.getGroupId());
				DBUtils.addMsg(ctx, cd2, toid, true, frommobile, time,
						groupname, frommobile, fromnickname);
				Util.playMedia(ctx);
				if (pageAct != null) {
					Util.shake(pageAct);
				}

			}

			// 更新会话ID
			if (!Util.isNull(gmnmsg.getActiveId())) {
				// When an active id is present it is stored in talk_group.aid for the matching
				// group_id; the cancel case empties it again.
				String sql = "update talk_group set aid='" + gmnmsg.getActiveId()
						+ "' where group_id='" + gmnmsg.getGroupId() + "'";
				DBUtils.operateSql(sql, ctx, true);
			}

			break;
		}

		// =======================修改会话消息================================//
		case AbstractIMMessage.COMMAND_ID_GROUP_ACTIVE_MODIFY_NOTIFICATION_MESSAGE: {
			// Session modified: cont_type 7 in the shared conversation plus the second group
			// record; the stored session id is left alone.
			GroupActiveModifyNotificationMessage gmnmsg = (GroupActiveModifyNotificationMessage) msg;
			String content = new String(Base64.decode(gmnmsg.getNewsContent()));
			content = Util.replace(content, "\n", "");
			content = Util.replace(content, "\r", "");

			int grouptype = 3;
			String toid = "999980023";

			@SuppressWarnings("unused")
			String groupid = gmnmsg.getGroupId();
			gmnmsg.getGroupName();

			String frommobile = gmnmsg.getFromMobile();

			String fromnickname = new String(
					Base64.decode(gmnmsg.getFromNickname()));
			String groupname = new String(
					Base64.decode(gmnmsg.getGroupName()));
			String time = getMsgTime(gmnmsg.getTimeStamp(),
					gmnmsg.getServerTimeStamp());

			ChatDetail cd = new ChatDetail();
			if (!Util.isNull(content)) {
				if (toid.equals(talking)) {
					pageAct.refresh((byte) 1);

					ChatWindow.typing = false;

					cd.setFrom_user_id(gmnmsg.getFromId() + ","
							+ gmnmsg.getGroupId());
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(7);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(gmnmsg.getFromId());

					DBUtils.addMsg(ctx, cd, toid, false, frommobile, time,
							groupname, frommobile, fromnickname);

					Intent intent = new Intent();
					intent.setAction("receivemsg");
					pageAct.sendBroadcast(intent);

					if (pause) {
						Util.playMedia(ctx);
						if (pageAct != null) {
							Util.shake(pageAct);
						}
					}

				} else
				// 临时对话
				{
					cd.setFrom_user_id(gmnmsg.getFromId() + ","
							+ gmnmsg.getGroupId());
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(7);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(gmnmsg.getFromId());
					cd.setLarge_file(gmnmsg.getGroupId());
					DBUtils.addMsg(ctx, cd, toid, true, frommobile, time,
							groupname, frommobile, fromnickname);
					Util.playMedia(ctx);
					if (pageAct != null) {
						Util.shake(pageAct);
					}
				}
			}
			// 小会话

			grouptype = 1;
			toid = gmnmsg.getGroupId();

			content = new String(Base64.decode(gmnmsg.getContent()));

			msgid = gmnmsg.getMessageId() + "1";

			ChatDetail cd2 = new ChatDetail();

			if (toid.equals(talking)) {
				pageAct.refresh((byte) 1);
				ChatWindow.typing = false;
				cd2.setDirect(3);
				cd2.setTalk_id(grouptype + toid);
				cd2.setContent_id(msgid);
				cd2.setSendstatus(-1);
				cd2.setCont_type(6);
				cd2.setFrom_user_id(gmnmsg.getFromId() + ","
						+ gmnmsg.getGroupId());
				cd2.setLocal_status(0);
				cd2.setContent(content);
				cd2.setUser_id(gmnmsg.getFromId());
				DBUtils.addMsg(ctx, cd2, toid, false, frommobile, time,
						groupname, frommobile, fromnickname);
				Intent intent = new Intent();
				intent.setAction("receivemsg");
				pageAct.sendBroadcast(intent);
				if (pause) {
					Util.playMedia(ctx);
					if (pageAct != null) {
						Util.shake(pageAct);
					}
				}
			} else {
				cd2.setDirect(3);
				cd2.setTalk_id(grouptype + toid);
				cd2.setContent_id(msgid);
				cd2.setSendstatus(-1);
				cd2.setCont_type(6);
				cd2.setFrom_user_id(gmnmsg.getFromId() + ","
						+ gmnmsg.getGroupId());
				cd2.setLocal_status(0);
				cd2.setContent(content);
				cd2.setUser_id(gmnmsg.getFromId());
				cd2.setLarge_file(gmnmsg.getGroupId());
				DBUtils.addMsg(ctx, cd2, toid, true, frommobile, time,
						groupname, frommobile, fromnickname);
				Util.playMedia(ctx);
				if (pageAct != null) {
					Util.shake(pageAct);
				}

			}

			break;
		}

		// =======================加入会话消息================================//
		case AbstractIMMessage.COMMAND_ID_GROUP_ACTIVE_JOIN_NOTIFICATION_MESSAGE: {
			// Session joined: cont_type 8 plus the second group record.
			GroupActiveJoinNotificationMessage gmnmsg = (GroupActiveJoinNotificationMessage) msg;
			String content = new String(Base64.decode(gmnmsg.getNewsContent()));
			content = Util.replace(content, "\n", "");
			content = Util.replace(content, "\r", "");

			int grouptype = 3;
			String toid = "999980023";

			@SuppressWarnings("unused")
			String groupid = gmnmsg.getGroupId();
			gmnmsg.getGroupName();

			String frommobile = gmnmsg.getFromMobile();

			String fromnickname = new String(
					Base64.decode(gmnmsg.getFromNickname()));
			String groupname = new String(
					Base64.decode(gmnmsg.getGroupName()));
			String time = getMsgTime(gmnmsg.getTimeStamp(),
					gmnmsg.getServerTimeStamp());

			ChatDetail cd = new ChatDetail();
			if (!Util.isNull(content)) {
				if (toid.equals(talking)) {
					pageAct.refresh((byte) 1);

					ChatWindow.typing = false;

					cd.setFrom_user_id(gmnmsg.getFromId() + ","
							+ gmnmsg.getGroupId());
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(8);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(gmnmsg.getFromId());

					DBUtils.addMsg(ctx, cd, toid, false, frommobile, time,
							groupname, frommobile, fromnickname);

					Intent intent = new Intent();
					intent.setAction("receivemsg");
					pageAct.sendBroadcast(intent);

					if (pause) {
						Util.playMedia(ctx);
						if (pageAct != null) {
							Util.shake(pageAct);
						}
					}

				} else
				// 临时对话
				{
					cd.setFrom_user_id(gmnmsg.getFromId() + ","
							+ gmnmsg.getGroupId());
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(8);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(gmnmsg.getFromId());
					cd.setLarge_file(gmnmsg.getGroupId());
					DBUtils.addMsg(ctx, cd, toid, true, frommobile, time,
							groupname, frommobile, fromnickname);
					Util.playMedia(ctx);
					if (pageAct != null) {
						Util.shake(pageAct);
					}
				}
			}
			// 小会话

			grouptype = 1;
			toid = gmnmsg.getGroupId();

			content = new String(Base64.decode(gmnmsg.getContent()));

			msgid = gmnmsg.getMessageId() + "1";

			ChatDetail cd2 = new ChatDetail();

			if (toid.equals(talking)) {
				pageAct.refresh((byte) 1);
				ChatWindow.typing = false;
				cd2.setDirect(3);
				cd2.setTalk_id(grouptype + toid);
				cd2.setContent_id(msgid);
				cd2.setSendstatus(-1);
				cd2.setCont_type(6);
				cd2.setFrom_user_id(gmnmsg.getFromId() + ","
						+ gmnmsg.getGroupId());
				cd2.setLocal_status(0);
				cd2.setContent(content);
				cd2.setUser_id(gmnmsg.getFromId());
				DBUtils.addMsg(ctx, cd2, toid, false, frommobile, time,
						groupname, frommobile, fromnickname);
				Intent intent = new Intent();
				intent.setAction("receivemsg");
				pageAct.sendBroadcast(intent);
				if (pause) {
					Util.playMedia(ctx);
					if (pageAct != null) {
						Util.shake(pageAct);
					}
				}
			} else {
				cd2.setDirect(3);
				cd2.setTalk_id(grouptype + toid);
				cd2.setContent_id(msgid);
				cd2.setSendstatus(-1);
				cd2.setCont_type(6);
				cd2.setFrom_user_id(gmnmsg.getFromId() + ","
						+ gmnmsg.getGroupId());
				cd2.setLocal_status(0);
				cd2.setContent(content);
				cd2.setUser_id(gmnmsg.getFromId());
				cd2.setLarge_file(gmnmsg.getGroupId());
				DBUtils.addMsg(ctx, cd2, toid, true, frommobile, time,
						groupname, frommobile, fromnickname);
				Util.playMedia(ctx);
				if (pageAct != null) {
					Util.shake(pageAct);
				}

			}

			break;
		}
		// =======================取消会话消息================================//
		case AbstractIMMessage.COMMAND_ID_GROUP_ACTIVE_CANCEL_NOTIFICATION_MESSAGE: {
			// Session cancelled: one shared-conversation record with cont_type 9, built from
			// getContent rather than getNewsContent, and no group record.
			GroupActiveCancelNotificationMessage gmnmsg = (GroupActiveCancelNotificationMessage) msg;
			String content = new String(Base64.decode(gmnmsg.getContent()));
			content = Util.replace(content, "\n", "");
			content = Util.replace(content, "\r", "");

			int grouptype = 3;
			String toid = "999980023";

			@SuppressWarnings("unused")
			String groupid = gmnmsg.getGroupId();
			gmnmsg.getGroupName();

			String frommobile = gmnmsg.getFromMobile();

			String fromnickname = new String(
					Base64.decode(gmnmsg.getFromNickname()));
			String groupname = new String(
					Base64.decode(gmnmsg.getGroupName()));
			String time = getMsgTime(gmnmsg.getTimeStamp(),
					gmnmsg.getServerTimeStamp());

			ChatDetail cd = new ChatDetail();
			if (!Util.isNull(content)) {
				if (toid.equals(talking)) {
					pageAct.refresh((byte) 1);

					ChatWindow.typing = false;

					cd.setFrom_user_id(gmnmsg.getFromId() + ","
							+ gmnmsg.getGroupId());
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(9);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(gmnmsg.getFromId());

					DBUtils.addMsg(ctx, cd, toid, false, frommobile, time,
							groupname, frommobile, fromnickname);

					Intent intent = new Intent();
					intent.setAction("receivemsg");
					pageAct.sendBroadcast(intent);

					if (pause) {
						Util.playMedia(ctx);
						if (pageAct != null) {
							Util.shake(pageAct);
						}
					}

				} else
				// 临时对话
				{
					cd.setFrom_user_id(gmnmsg.getFromId() + ","
							+ gmnmsg.getGroupId());
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(9);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(gmnmsg.getFromId());
					cd.setLarge_file(gmnmsg.getGroupId());
					DBUtils.addMsg(ctx, cd, toid, true, frommobile, time,
							groupname, frommobile, fromnickname);
					Util.playMedia(ctx);
					if (pageAct != null) {
						Util.shake(pageAct);
					}
				}
			}

			// The active id only gates the update; aid is emptied for the group whatever that id's
			// value.
			if (!Util.isNull(gmnmsg.getActiveId())) {
				String sql = "update talk_group set aid='' where group_id='"
						+ gmnmsg.getGroupId() + "'";
				DBUtils.operateSql(sql, ctx, true);
			}
			break;
		}

		// =======================踢出群消息================================//
		case AbstractIMMessage.COMMAND_ID_GROUP_KICK_NOTIFICATION_MESSAGE: {
			// Kicked from group: cont_type 11 plus the second group record.
			GroupKickNotificationMessage gmnmsg = (GroupKickNotificationMessage) msg;
			String content = new String(Base64.decode(gmnmsg.getNewsContent()));
			content = Util.replace(content, "\n", "");
			content = Util.replace(content, "\r", "");

			int grouptype = 3;
			String toid = "999980023";

			@SuppressWarnings("unused")
			String groupid = gmnmsg.getGroupId();
			gmnmsg.getGroupName();

			String frommobile = gmnmsg.getFromMobile();

			String fromnickname = new String(
					Base64.decode(gmnmsg.getFromNickname()));
			String groupname = new String(
					Base64.decode(gmnmsg.getGroupName()));
			String time = getMsgTime(gmnmsg.getTimeStamp(),
					gmnmsg.getServerTimeStamp());

			ChatDetail cd = new ChatDetail();
			if (!Util.isNull(content)) {
				if (toid.equals(talking)) {
					pageAct.refresh((byte) 1);

					ChatWindow.typing = false;

					cd.setFrom_user_id(gmnmsg.getFromId() + ","
							+ gmnmsg.getGroupId());
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(11);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(gmnmsg.getFromId());

					DBUtils.addMsg(ctx, cd, toid, false, frommobile, time,
							groupname, frommobile, fromnickname);

					Intent intent = new Intent();
					intent.setAction("receivemsg");
					pageAct.sendBroadcast(intent);

					if (pause) {
						Util.playMedia(ctx);
						if (pageAct != null) {
							Util.shake(pageAct);
						}
					}

				} else
				// 临时对话
				{
					cd.setFrom_user_id(gmnmsg.getFromId() + ","
							+ gmnmsg.getGroupId());
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(11);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(gmnmsg.getFromId());
					cd.setLarge_file(gmnmsg.getGroupId());
					DBUtils.addMsg(ctx, cd, toid, true, frommobile, time,
							groupname, frommobile, fromnickname);
					Util.playMedia(ctx);
					if (pageAct != null) {
						Util.shake(pageAct);
					}
				}
			}
			// 小会话

			grouptype = 1;
			toid = gmnmsg.getGroupId();

			content = new String(Base64.decode(gmnmsg.getContent()));

			msgid = gmnmsg.getMessageId() + "1";

			ChatDetail cd2 = new ChatDetail();

			if (toid.equals(talking)) {
				pageAct.refresh((byte) 1);
				ChatWindow.typing = false;
				cd2.setDirect(3);
				cd2.setTalk_id(grouptype + toid);
				cd2.setContent_id(msgid);
				cd2.setSendstatus(-1);
				cd2.setCont_type(6);
				cd2.setFrom_user_id(gmnmsg.getFromId() + ","
						+ gmnmsg.getGroupId());
				cd2.setLocal_status(0);
				cd2.setContent(content);
				cd2.setUser_id(gmnmsg.getFromId());
				DBUtils.addMsg(ctx, cd2, toid, false, frommobile, time,
						groupname, frommobile, fromnickname);
				Intent intent = new Intent();
				intent.setAction("receivemsg");
				pageAct.sendBroadcast(intent);
				if (pause) {
					Util.playMedia(ctx);
					if (pageAct != null) {
						Util.shake(pageAct);
					}
				}
			} else {
				cd2.setDirect(3);
				cd2.setTalk_id(grouptype + toid);
				cd2.setContent_id(msgid);
				cd2.setSendstatus(-1);
				cd2.setCont_type(6);
				cd2.setFrom_user_id(gmnmsg.getFromId() + ","
						+ gmnmsg.getGroupId());
				cd2.setLocal_status(0);
				cd2.setContent(content);
				cd2.setUser_id(gmnmsg.getFromId());
				cd2.setLarge_file(gmnmsg.getGroupId());
				DBUtils.addMsg(ctx, cd2, toid, true, frommobile, time,
						groupname, frommobile, fromnickname);
				Util.playMedia(ctx);
				if (pageAct != null) {
					Util.shake(pageAct);
				}

			}

			break;
		}
		// =======================新闻消息================================//
		case AbstractIMMessage.COMMAND_ID_GROUP_NEWS_NOTIFICATION_MESSAGE: {
			// News: shared conversation with cont_type 10 only; time is computed inside the
			// content check because there is no second record.
			GroupNewsNotificationMessage gmnmsg = (GroupNewsNotificationMessage) msg;
			String content = new String(Base64.decode(gmnmsg.getContent()));
			content = Util.replace(content, "\n", "");
			content = Util.replace(content, "\r", "");

			int grouptype = 3;
			String toid = "999980023";

			@SuppressWarnings("unused")
			String groupid = gmnmsg.getGroupId();
			gmnmsg.getGroupName();

			String frommobile = gmnmsg.getFromMobile();

			String fromnickname = new String(
					Base64.decode(gmnmsg.getFromNickname()));
			String groupname = new String(
					Base64.decode(gmnmsg.getGroupName()));

			ChatDetail cd = new ChatDetail();
			if (!Util.isNull(content)) {
				String time = getMsgTime(gmnmsg.getTimeStamp(),
						gmnmsg.getServerTimeStamp());
				if (toid.equals(talking)) {
					pageAct.refresh((byte) 1);

					ChatWindow.typing = false;

					cd.setFrom_user_id(gmnmsg.getFromId() + ","
							+ gmnmsg.getGroupId());
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(10);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(gmnmsg.getFromId());

					DBUtils.addMsg(ctx, cd, toid, false, frommobile, time,
							groupname, frommobile, fromnickname);

					Intent intent = new Intent();
					intent.setAction("receivemsg");
					pageAct.sendBroadcast(intent);

					if (pause) {
						Util.playMedia(ctx);
						if (pageAct != null) {
							Util.shake(pageAct);
						}
					}

				} else
				// 临时对话
				{
					cd.setFrom_user_id(gmnmsg.getFromId() + ","
							+ gmnmsg.getGroupId());
					cd.setTalk_id(grouptype + toid);
					cd.setContent_id(msgid);
					cd.setSendstatus(0);
					cd.setCont_type(10);
					cd.setLocal_status(1);
					cd.setContent(content);
					cd.setUser_id(gmnmsg.getFromId());
					cd.setLarge_file(gmnmsg.getGroupId());
					DBUtils.addMsg(ctx, cd, toid, true, frommobile, time,
							groupname, frommobile, fromnickname);
					Util.playMedia(ctx);
					if (pageAct != null) {
						Util.shake(pageAct);
					}
				}
			}

			break;
		}

		// =========================================================================//
		// =======================send消息发送确认消息================================//
		case AbstractIMMessage.COMMAND_ID_SEND_REPORT_NOTIFICATION_MESSAGE: {
			// Report for a message this client sent: status "1" moves its row to 1. The deliver
			// and receive reports below move it to 2 and 3, the values sendMsgHandle writes for
			// reports this client sends.
			SendReportNotificationMessage srnmsg = (SendReportNotificationMessage) msg;

			String status = srnmsg.getStatus();
			// msgid is the report's own id here, or the generated fallback when it had none.
			if (status.equals("1")) {
				// 消息发送
				DBUtils.updateMsgStatus(msgid, (byte) 1, ctx);

			}
			break;
		}
		// =======================消息送达消息================================//
		case AbstractIMMessage.COMMAND_ID_DELIVER_REPORT_NOTIFICATION_MESSAGE: {
			// Delivered: status "1" sets 2.
			DeliverReportNotificationMessage drnmsg = (DeliverReportNotificationMessage) msg;

			String status = drnmsg.getStatus();
			if (status.equals("1")) {
				// 消息已经送达
				DBUtils.updateMsgStatus(msgid, (byte) 2, ctx);
			}
			break;
		}
		// ========================消息接收消息================================//
		case AbstractIMMessage.COMMAND_ID_RECEIVE_REPORT_NOTIFICATION_MESSAGE: {
			// Received: status "1" sets 3, which the code marks as read.
			ReceiveReportNotificationMessage rrnmsg = (ReceiveReportNotificationMessage) msg;

			String status = rrnmsg.getStatus();
			if (status.equals("1")) {
				// 消息已读
				DBUtils.updateMsgStatus(msgid, (byte) 3, ctx);

			}
			break;
		}

		// =========================开始输入消息================================//
		case AbstractIMMessage.COMMAND_ID_START_TYPING_NOTIFICATION_MESSAGE: {
			// Typing started. Acts only when the typing user is the open conversation: sets
			// user_friends.status to 1 and refreshes with code 5.
			StartTypingNotificationMessage stnmsg = (StartTypingNotificationMessage) msg;
			String stfromid = stnmsg.getFromId();

			// A null talking makes equalsIgnoreCase return false, so typing notices are ignored
			// when no conversation is open.
			if (stfromid.equalsIgnoreCase(talking)) {

				// The user_id condition uses msg.getFromId(), the same id just compared with
				// talking, since stnmsg is the same object.
				String sql = "update user_friends set status=1 where user_id="
						+ msg.getFromId();
				DBUtils.operateSql(sql, ctx, true);
				pageAct.refresh((byte) 5);
			}

			break;
		}
		// ============================停止输入消息================================//
		case AbstractIMMessage.COMMAND_ID_STOP_TYPING_NOTIFICATION_MESSAGE: {
			// Typing stopped: same check and the same status=1 update, then refresh code 1 instead
			// of 5.
			StopTypingNotificationMessage stnmsg = (StopTypingNotificationMessage) msg;
			String ssfromid = stnmsg.getFromId();

			if (ssfromid.equalsIgnoreCase(talking)) {
				String sql = "update user_friends set status=1 where user_id="
						+ msg.getFromId();
				DBUtils.operateSql(sql, ctx, true);
				pageAct.refresh((byte) 1);
			}
			break;
		}

		}

	}

	/**
	 * Returns true when target's canonical path lies below base's. Canonical paths resolve ".."
	 * and symbolic links, so "record/../x.amr" resolves outside the directory and yields false.
	 */
	private static boolean isInsideDir(File base, File target) {
		try {
			// The separator is appended so a sibling directory sharing the prefix does not match:
			// with base "/s/record", "/s/recordings/a" fails the check while "/s/record/a" passes.
			String basePath = base.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			// If either path cannot be resolved the target counts as outside, and the audio case
			// skips the write.
			return false;
		}
	}

	/**
	 * Set by the UI to the shown conversation's key, matching what the handlers compare: sender
	 * id, group id for groups, or 999980023 for the shared notices.
	 */
	public void setTalking(String id) {
		this.talking = id;
	}

	public String getTalking() {
		return talking;
	}

	public boolean isPause() {
		return pause;
	}

	/**
	 * pause is read only on the open-conversation paths of receivedMsgHandle.
	 */
	public void setPause(boolean pause) {
		this.pause = pause;
	}

	/**
	 * Converts a sender timestamp to device time: time plus the difference between the device
	 * clock now and the server timestamp. Example: time 10:00:00, servertime 10:00:05, device now
	 * 10:00:08 gives 10:00:03. Both strings are parsed by Util.getFormateDate and the result is
	 * formatted by Util.getDBDateString.
	 */
	public static String getMsgTime(String time, String servertime) {
		Date curdate = new Date();
		// curdate minus servertime is the device clock's lead over the server at receipt, transit
		// delay included; adding it to time places the message on the device's timeline.
		Date dd = new Date(Util.getFormateDate(time).getTime()
				+ (curdate.getTime() - Util.getFormateDate(servertime)
						.getTime()));

		return Util.getDBDateString(dd);
	}

	/**
	 * Declared to throw Exception, but here it only stops the client through stopWork, which also
	 * resets login_midu to 0.
	 */
	public void sendGoodBye() throws Exception {

		this.stopWork();
	}
}
