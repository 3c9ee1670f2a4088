package com.torvevel.business.im.server.message;

/**
 * @ClassName AbstractIMMessage
 * @Description TODO(消息基类)
 */
public abstract class AbstractIMMessage implements IMMessage {
	/**
	 * 登录请求消息
	 */
	public static final int COMMAND_ID_LOGIN_REQUEST_MESSAGE = 1141;
	/**
	 * 登录响应消息
	 */
	public static final int COMMAND_ID_LOGIN_RESPONSE_MESSAGE = 1142;
	/**
	 * 登出请求消息
	 */
	public static final int COMMAND_ID_LOGOUT_REQUEST_MESSAGE = 1143;
	/**
	 * 前台运行请求消息
	 */
	public static final int COMMAND_ID_FOREGROUND_RUN_REQUEST_MESSAGE = 1151;
	/**
	 * 后台运行请求消息
	 */
	public static final int COMMAND_ID_BACKGROUND_RUN_REQUEST_MESSAGE = 1153;
	/**
	 * 签名同步请求消息
	 */
	public static final int COMMAND_ID_SIGN_SYNC_REQUEST_MESSAGE = 1201;
	/**
	 * 昵称同步请求消息
	 */
	public static final int COMMAND_ID_NICKNAME_SYNC_REQUEST_MESSAGE = 1203;
	/**
	 * 好友block同步请求消息
	 */
	public static final int COMMAND_ID_FRIEND_BLOCK_SYNC_REQUEST_MESSAGE = 1204;
	/**
	 * 好友恢复同步请求请求消息
	 */
	public static final int COMMAND_ID_FRIEND_RECOVER_SYNC_REQUEST_MESSAGE = 1205;
	/**
	 * 好友签名请求消息
	 */
	public static final int COMMAND_ID_FRIEND_SIGN_REQUEST_MESSAGE = 1241;
	/**
	 * 好友Logo请求消息
	 */
	public static final int COMMAND_ID_FRIEND_LOGO_REQUEST_MESSAGE = 1242;
	/**
	 * 好友昵称请求消息
	 */
	public static final int COMMAND_ID_FRIEND_NICKNAME_REQUEST_MESSAGE = 1243;
	/**
	 * 好友在线下线状态请求消息
	 */
	public static final int COMMAND_ID_FRIEND_ONLINE_OFFLINE_STATUS_REQUEST_MESSAGE = 1244;
	/**
	 * 群组创建请求消息
	 */
	public static final int COMMAND_ID_GROUP_CREATE_REQUEST_MESSAGE = 1245;
	/**
	 * 群组修改请求消息
	 */
	public static final int COMMAND_ID_GROUP_MODIFY_REQUEST_MESSAGE = 1246;
	/**
	 * 群组退出请求消息
	 */
	public static final int COMMAND_ID_GROUP_QUIT_REQUEST_MESSAGE = 1247;
	/**
	 * 好友block请求消息
	 */
	public static final int COMMAND_ID_FRIEND_BLOCK_REQUEST_MESSAGE = 1248;
	/**
	 * 好友恢复请求请求消息
	 */
	public static final int COMMAND_ID_FRIEND_RECOVER_REQUEST_MESSAGE = 1249;
	/**
	 * 好友签名响应消息
	 */
	public static final int COMMAND_ID_FRIEND_SIGN_RESPONSE_MESSAGE = 1271;
	/**
	 * 好友logo响应消息
	 */
	public static final int COMMAND_ID_FRIEND_LOGO_RESPONSE_MESSAGE = 1272;
	/**
	 * 好友昵称响应消息
	 */
	public static final int COMMAND_ID_FRIEND_NICKNAME_RESPONSE_MESSAGE = 1273;
	/**
	 * 好友在线下线状态响应消息
	 */
	public static final int COMMAND_ID_FRIEND_ONLINE_OFFLINE_STATUS_RESPONSE_MESSAGE = 1274;
	/**
	 * 群组创建响应消息
	 */
	public static final int COMMAND_ID_GROUP_CREATE_RESPONSE_MESSAGE = 1275;
	/**
	 * 群组修改响应消息
	 */
	public static final int COMMAND_ID_GROUP_MODIFY_RESPONSE_MESSAGE = 1276;
	/**
	 * 群组退出响应消息
	 */
	public static final int COMMAND_ID_GROUP_QUIT_RESPONSE_MESSAGE = 1277;
	/**
	 * 好友block响应消息
	 */
	public static final int COMMAND_ID_FRIEND_BLOCK_RESPONSE_MESSAGE = 1278;
	/**
	 * 好友恢复响应恢复消息
	 */
	public static final int COMMAND_ID_FRIEND_RECOVER_RESPONSE_MESSAGE = 1279;
	/**
	 * 文本消息
	 */
	public static final int COMMAND_ID_TEXT_MESSAGE = 1301;
	/**
	 * 图片消息
	 */
	public static final int COMMAND_ID_PICTURE_MESSAGE = 1303;
	/**
	 * 语音消息
	 */
	public static final int COMMAND_ID_AUDIO_MESSAGE = 1304;
	/**
	 * 视频消息
	 */
	public static final int COMMAND_ID_VIDEO_MESSAGE = 1305;
	/**
	 * 位置消息
	 */
	public static final int COMMAND_ID_LOCATION_MESSAGE = 1306;
	/**
	 * 群组加入消息
	 */
	public static final int COMMAND_ID_GROUP_JOIN_MESSAGE = 1307;
	/**
	 * 群组离开消息
	 */
	public static final int COMMAND_ID_GROUP_QUIT_MESSAGE = 1308;
	/**
	 * 多媒体录播消息
	 */
	public static final int COMMAND_ID_MULTI_MEDIA_RECORDING_MESSAGE = 1309;
	/**
	 * Typing commands fall in 1501-1600. Their notifications sit 150 higher (1651, 1652), while
	 * content notifications sit 300 above the chat command (text 1301 to 1601, location 1306 to
	 * 1606).
	 */
	public static final int COMMAND_ID_START_TYPING_MESSAGE = 1501;
	/**
	 * Pairs with 1501; its notification counterpart is 1652, in level three.
	 */
	public static final int COMMAND_ID_STOP_TYPING_MESSAGE = 1502;
	/**
	 * 文本消息通知
	 */
	public static final int COMMAND_ID_TEXT_NOTIFICATION_MESSAGE = 1601;
	/**
	 * 图片消息通知
	 */
	public static final int COMMAND_ID_PICTURE_NOTIFICATION_MESSAGE = 1603;
	/**
	 * 语音消息通知
	 */
	public static final int COMMAND_ID_AUDIO_NOTIFICATION_MESSAGE = 1604;
	/**
	 * 位置消息通知
	 */
	public static final int COMMAND_ID_LOCATION_NOTIFICATION_MESSAGE = 1606;
	/**
	 * 原始位置通知消息
	 */
	public static final int COMMAND_ID_LOCATION_ORIGINAL_NOTIFICATION_MESSAGE = 1607;
	/**
	 * 创建群组通知
	 */
	public static final int COMMAND_ID_GROUP_CREATE_NOTIFICATION_MESSAGE = 1608;
	/**
	 * 群组修改通知
	 */
	public static final int COMMAND_ID_GROUP_MODIFY_NOTIFICATION_MESSAGE = 1609;
	/**
	 * 群组退出通知
	 */
	public static final int COMMAND_ID_GROUP_QUIT_NOTIFICATION_MESSAGE = 1610;
	/**
	 * 签名同步通知消息
	 */
	public static final int COMMAND_ID_SIGN_SYNC_NOTIFICATION_MESSAGE = 1611;
	/**
	 * logo同步通知消息
	 */
	public static final int COMMAND_ID_LOGO_SYNC_NOTIFICATION_MESSAGE = 1612;
	/**
	 * 好友邀请通知
	 */
	public static final int COMMAND_ID_FRIEND_INVITE_NOTIFICATION_MESSAGE = 1615;
	/**
	 * 好友邀请确认通知
	 */
	public static final int COMMAND_ID_FRIEND_INVITE_CONFIRM_NOTIFICATION_MESSAGE = 1616;
	/**
	 * 被列入好友申请消息通知
	 */
	public static final int COMMAND_ID_FRIEND_ADDCONTACT_NOTIFICATION_MESSAGE = 1617;
	/**
	 * 被列入好友申请消息确认通知
	 */
	public static final int COMMAND_ID_FRIEND_ADDCONTACT_CONFIRM_NOTIFICATION_MESSAGE = 1618;
	/**
	 * 好友添加通知
	 */
	public static final int COMMAND_ID_FRIEND_ADD_NOTIFICATION_MESSAGE = 1619;
	/**
	 * 群组等级级别变更通知
	 */
	public static final int COMMAND_ID_GROUP_LEVEL_CHANGE_NOTIFICATION_MESSAGE = 1620;
	/**
	 * 群组加入申请通知
	 */
	public static final int COMMAND_ID_GROUP_JOIN_APPLY_NOTIFICATION_MESSAGE = 1621;
	/**
	 * 群组加入响应通知
	 */
	public static final int COMMAND_ID_GROUP_JOIN_RESPONSE_NOTIFICATION_MESSAGE = 1622;
	/**
	 * 群组加入成员广播通知
	 */
	public static final int COMMAND_ID_GROUP_JOIN_BROADCAST_NOTIFICATION_MESSAGE = 1623;
	/**
	 * 群列入好友消息
	 */
	public static final int COMMAND_ID_GROUP_FRIEND_JOIN_NOTIFICATION_MESSAGE = 1624;
	/**
	 * 群活动创建消息
	 */
	public static final int COMMAND_ID_GROUP_ACTIVE_CREATE_NOTIFICATION_MESSAGE = 1625;
	/**
	 * 群活动更改信息
	 */
	public static final int COMMAND_ID_GROUP_ACTIVE_MODIFY_NOTIFICATION_MESSAGE = 1626;
	/**
	 * 群活动加入信息
	 */
	public static final int COMMAND_ID_GROUP_ACTIVE_JOIN_NOTIFICATION_MESSAGE = 1627;
	/**
	 * 群活动取消信息
	 */
	public static final int COMMAND_ID_GROUP_ACTIVE_CANCEL_NOTIFICATION_MESSAGE = 1628;
	/**
	 * 群踢人消息
	 */
	public static final int COMMAND_ID_GROUP_KICK_NOTIFICATION_MESSAGE = 1629;
	/**
	 * 群新闻通知消息
	 */
	public static final int COMMAND_ID_GROUP_NEWS_NOTIFICATION_MESSAGE = 1630;
	/**
	 * 发送报告通知
	 */
	public static final int COMMAND_ID_SEND_REPORT_NOTIFICATION_MESSAGE = 1641;
	/**
	 * 传递报告通知消息
	 */
	public static final int COMMAND_ID_DELIVER_REPORT_NOTIFICATION_MESSAGE = 1642;
	/**
	 * 接收报告通知
	 */
	public static final int COMMAND_ID_RECEIVE_REPORT_NOTIFICATION_MESSAGE = 1643;
	/**
	 * 开始输入通知消息
	 */
	public static final int COMMAND_ID_START_TYPING_NOTIFICATION_MESSAGE = 1651;
	/**
	 * 停止输入通知消息
	 */
	public static final int COMMAND_ID_STOP_TYPING_NOTIFICATION_MESSAGE = 1652;
	/**
	 * APUSH通知消息
	 */
	public static final int COMMAND_ID_APUSH_NOTIFICATION_MESSAGE = 1653;
	/**
	 * 登录通知消息
	 */
	public static final int COMMAND_ID_LOGIN_NOTIFICATION_MESSAGE = 1671;
	/**
	 * 登出通知消息
	 */
	public static final int COMMAND_ID_LOGOUT_NOTIFICATION_MESSAGE = 1672;
	/**
	 * 昵称同步通知消息
	 */
	public static final int COMMAND_ID_NICKNAME_SYNC_NOTIFICATION_MESSAGE = 1675;
	/**
	 * 激活测试请求消息
	 */
	public static final int COMMAND_ID_ACTIVE_TEST_REQUEST_MESSAGE = 1901;
	/**
	 * 激活测试响应消息
	 */
	public static final int COMMAND_ID_ACTIVE_TEST_RESPONSE_MESSAGE = 1902;
	/**
	 * 接收确认
	 */
	public static final int COMMAND_ID_RECEIPTMESSAGE = 1990;
	/**
	 * 最小验证消息命令ID
	 */
	public static final int VARIFY_MESSAGE_COMMAND_ID_MIN = 1101;
	/**
	 * Maximum verification message command ID
	 */
	public static final int VARIFY_MESSAGE_COMMAND_ID_MAX = 1200;
	/**
	 * Minimum synchronization request message command id
	 */
	public static final int SYNC_REQUEST_MESSAGE_COMMAND_ID_MIN = 1201;
	/**
	 * Maximum synchronization request message command ID
	 */
	public static final int SYNC_REQUEST_MESSAGE_COMMAND_ID_MAX = 1240;
	/**
	 * Minimum request message command id
	 */
	public static final int REQUEST_MESSAGE_COMMAND_ID_MIN = 1241;
	/**
	 * Maximum request message command ID
	 */
	public static final int REQUEST_MESSAGE_COMMAND_ID_MAX = 1270;
	/**
	 * Minimum response message command ID
	 */
	public static final int RESPONSE_MESSAGE_COMMAND_ID_MIN = 1271;
	/**
	 * Maximum response message command ID
	 */
	public static final int RESPONSE_MESSAGE_COMMAND_ID_MAX = 1300;
	/**
	 * Minimum chat message command id
	 */
	public static final int CHAT_MESSAGE_COMMAND_ID_MIN = 1301;
	/**
	 * Maximum chat message command ID
	 */
	public static final int CHAT_MESSAGE_COMMAND_ID_MAX = 1400;
	/**
	 * The minimum id of the typing status
	 */
	public static final int TYPING_STATUS_MESSAGE_COMMAND_ID_MIN = 1501;
	/**
	 * The maximum id of the typing status
	 */
	public static final int TYPING_STATUS_MESSAGE_COMMAND_ID_MAX = 1600;
	/**
	 * The minimum id of the notification
	 */
	public static final int NOTIFICATION_MESSAGE_COMMAND_ID_MIN = 1601;
	/**
	 * Maximum notification ID
	 */
	public static final int NOTIFICATION_MESSAGE_COMMAND_ID_MAX = 1700;
	/**
	 * The minimum first level notification message command ID
	 */
	public static final int LEVEL_ONE_NOTIFICATION_MESSAGE_COMMAND_ID_MIN = 1601;
	/**
	 * The maximum first level notification message command ID
	 */
	public static final int LEVEL_ONE_NOTIFICATION_MESSAGE_COMMAND_ID_MAX = 1640;
	/**
	 * The minimum second level notification message command ID
	 */
	public static final int LEVEL_TWO_NOTIFICATION_MESSAGE_COMMAND_ID_MIN = 1641;
	/**
	 * The maximum second level notification message command ID
	 */
	public static final int LEVEL_TWO_NOTIFICATION_MESSAGE_COMMAND_ID_MAX = 1650;
	/**
	 * The minimum three level notification message command ID
	 */
	public static final int LEVEL_THREE_NOTIFICATION_MESSAGE_COMMAND_ID_MIN = 1651;
	/**
	 * The maximum three levels of notification message command ID
	 */
	public static final int LEVEL_THREE_NOTIFICATION_MESSAGE_COMMAND_ID_MAX = 1670;
	/**
	 * The minimum four level notification message command ID
	 */
	public static final int LEVEL_FOUR_NOTIFICATION_MESSAGE_COMMAND_ID_MIN = 1671;
	/**
	 * The maximum four level notification message command ID
	 */
	public static final int LEVEL_FOUR_NOTIFICATION_MESSAGE_COMMAND_ID_MAX = 1700;
	/**
	 * The minimum active test message command ID
	 */
	public static final int ACTIVE_TEST_MESSAGE_COMMAND_ID_MIN = 1901;
	/**
	 * The maximum active test message command ID
	 */
	public static final int ACTIVE_TEST_MESSAGE_COMMAND_ID_MAX = 1999;

	/**
	 * 获取消息命令id
	 *
	 * @return
	 */
	public int getCommandId() {
		// Returns -1 unless overridden. Every range above starts at 1101 or more, so -1 falls in
		// none of them. Login request 1141 and response 1142 both lie in the verification range
		// 1101-1200. Responses sit 30 above their requests: group create 1245 is answered by 1275,
		// and friend recover 1249 by 1279. Notification levels one to four cover 1601-1700 with no
		// gap. The receipt 1990 lies inside the active test range 1901-1999. No constant is
		// defined between 1401 and 1500.
		return -1;
	}

	/**
	 * 获取消息id
	 *
	 * @return
	 */
	public String getMessageId() {
		// Returns an empty string, never null. AbstractIMBasicMessage makes this abstract again,
		// so only messages outside that branch, such as responses and group messages, keep this
		// default.
		return "";
	}

	/**
	 * 获取发送者id
	 *
	 * @return
	 */
	public String getFromId() {
		// Same empty-string default as the message id; the basic branch must override it, while
		// other branches report no sender.
		return "";
	}

	/**
	 * 获取发送者类型
	 *
	 * @return
	 */
	public String getFromType() {
		// No abstract message class re-declares the sender type, so a concrete class gets an empty
		// string unless it overrides this.
		return "";
	}


	/**
	 * 获取时间戳
	 *
	 * @return
	 */
	public String getTimeStamp() {
		// AbstractIMChatVisibleMessage makes this abstract again; AbstractIMNotificationMessage
		// and other branches outside the visible chat path keep the empty default.
		return "";
	}


	/**
	 * 参数转对象
	 * @param msgxml
	 * @return
	 */
	public Object toObj(String msgxml){
		// Returns null unless a subclass parses the XML itself, so callers must expect null for
		// any input, including well-formed input.
		return null;
	};


	/**
	 * 编码
	 */
	public byte[] encode(){
			// Returns null, not an empty array, when a subclass does not encode itself; callers
			// need a null check before using the bytes.
			return null;
	};

	/**
	 * 获取事务Id
	 *
	 * @return
	 */
	public String getTransactionId() {
		// Only AbstractIMTransactionMessage makes these abstract. Elsewhere the getter returns an
		// empty string and the setter below discards its argument, so a transaction id set on a
		// response is lost.
		return "";
	}

	/**
	 * 设置事务Id
	 */
	public void setTransactionId(String transactionId) {
	}

}
