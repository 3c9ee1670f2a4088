/*
 * Gathers the app's shared settings and protocol codes as static fields: server endpoints with
 * system property overrides, stored key names, codes for messages, chats, relations and groups,
 * and lookup tables for star signs and address types. Most fields are final constants, but some,
 * such as HTTP_URL, SOCKET_URL, Server_PORT, the keepAlive and login flags, notifications and
 * myInfo, are mutable process-wide state that other classes read and change with no
 * synchronization here.
 */
package com.ralvifen.mala.utils;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.common.MyInfo;

import java.util.HashMap;

public class Constants {

    public static final int softtype = 1;
    /**
     * HTTP_URL, SOCKET_URL and Server_PORT have no initializer, so they hold null and 0 until
     * assigned; the DEFAULT_ fields below hold the values to fall back on.
     */
    public static String HTTP_URL;
    public static String SOCKET_URL;//tcp服务器地址
    public static int Server_PORT;
    /**
     * System.getProperty returns its second argument when the property is unset, so each address
     * here can be overridden at startup through the named property.
     */
    public static final String ASSIGN_HTTP_URL = System.getProperty("mala.assign", "http://203.0.113.141:8080/tuke_mala_assign/port.do");//分配服务器地址
    public static final String ASSIGN_HTTP_URL_second = System.getProperty("mala.assign2", "http://203.0.113.5:8080/tuke_mala_assign/port.do");
    /**
     * The source codes are not contiguous (0, 1, then 11, 12), so compare them by value and never
     * use them as array indexes.
     */
    public static final int USER_FROM_OWN = 0;
    public static final int USER_FROM_LUNTAN = 1;
    public static final int USER_FROM_XINA = 11;
    public static final int USER_FROM_QQ = 12;
    public static boolean picfunction = true;
    public static final String channel = "";//分包标识
    public static boolean update = true;
    public static final String DEFAULT_HTTP_URL = System.getProperty("mala.http", "http://203.0.113.5:8080/tuke_mala/port.do");
    public static final String DEFAULT_SOCKET_URL = System.getProperty("mala.socket", "203.0.113.5");
    /**
     * Integer.getInteger also returns the default when the property holds no valid integer.
     */
    public static final int DEFAULT_SERVER_PORT = Integer.getInteger("mala.port", 20010);
    /**
     * The report tasks compare the server's status string with "1" rather than using this int.
     */
    public static final int COMMON_RESULT_OK = 1;
    public static final int THIRDPARTY_ID_SINNA = 1;
    public static final int THIRDPARTY_ID_QQ = 2;
    public static long main_reconnecttime=0;

    public static final int TERMINAL_TYPE_SERVER = 0;
    public static final int TERMINAL_TYPE_CLIENT = 1;

    //QQ 第三方登录参数
    public static String mAppid = "YOUR_QQ_APP_ID";
    public static String scope = "get_user_info,get_simple_userinfo,get_info,add_pic_t,get_fanslist,get_idollist  ";


    public static final String REDIRECT_URL = System.getProperty("mala.redirect", "http://auth.example/oauth2_authorize.jsp");
    public static final String CONSUMER_KEY = "YOUR_SINA_APP_KEY";
    public static final String CALLBACK = System.getProperty("mala.callback", "auth://tauth.qq.com/");

    public static final String DBNAME = "midu.db";
    public static final String VALIDATE_DB = "vali";
    public static final String MIMETYPE = "vnd.android.cursor.item/vnd.midu.profile";
    /**
     * Returned by the report tasks when Util.CheckNetwork fails and shown to the user as it is.
     */
    public static final String NOCONNECT = "当前网络不可用,请设置";
    /**
     * Equatorial radius of the Earth in kilometres.
     */
    public static final double EARTH_RADIUS = 6378.137;
    /**
     * Message type codes are bytes, so any new code must fit in -128 to 127.
     */
    public final static byte MSG_TYPE_TEXT = 0;//短信类型
    public final static byte MSG_TYPE_PIC = 1;
    public final static byte MSG_TYPE_AUDIO = 2;
    public final static byte MSG_TYPE_VIDEO = 3;
    public final static byte MSG_TYPE_LOCATION = 4;
    public final static byte MSG_TYPE_GROUPINFO = 6;
    public final static byte TALK_TYPE_NORMAL = 0;//聊天语句类型
    public final static byte TALK_TYPE_GROUP = 1;
    public final static byte TALK_TYPE_GROUP_STATUS = 3;
    public final static byte FRIEND_TYPE_CLIENT = 1;
    public final static byte FRIEND_TYPE_WAP = 2;
    public final static byte FRIEND_TYPE_ROBOT = 3;
    public final static byte FRIEND_TYPE_NOTIN = 4;//不在联系人列表中的好友
    public static final int GROUP_TYPE_LARGE = 0;
    public static final int GROUP_TYPE_NORMAL = 1;
    public static final int GROUP_MODIFY_STATUS_UNMODIFY = 0;
    public static final int GROUP_MODIFY_STATUS_MODIFYING = 1;
    public static final int GROUP_MODIFY_STATUS_MODIFYFAIL = 2;
    public static final int GROUP_MODIFY_STATUS_MODIFYSUC = 3;
    public static final int GROUP_STATUS_ICE = 0;
    public static final int GROUP_STATUS_CHECKING = 1;//群组申请审核中
    public static final int GROUP_STATUS_CHECKED = 2;//群组申请通过审核
    public static final int GROUP_STATUS_UNCHECKED = 3;//群组申请未通过审核
    public static final int GROUP_STATUS_DISMISS = 4;//该群组已解散
    /**
     * Group notification codes run from 1 to 12 with no gaps; they share values with the
     * GROUP_STATUS_ ints above but belong to a separate set.
     */
    public static final byte GROUP_STATUS_GROUP_JOIN_APPLY_NOTIFICATION_MESSAGE = 1;//用戶收到群組申請信息
    public static final byte GROUP_STATUS_GROUP_JOIN_RESULT_NOTIFICATION_MESSAGE = 2;//群組申請審核結果推送
    public static final byte GROUP_STATUS_GROUP_CREATE_NOTIFICATION_MESSAGE = 3;//创建群组结果推送
    public static final byte GROUP_STATUS_GROUP_MODIFY_NOTIFICATION_MESSAGE = 4;//修改群组信息推送
    public static final byte GROUP_STATUS_FRIEND_JOIN_NOTIFICATION_MESSAGE = 5;//邀请好友加群推送
    public static final byte GROUP_STATUS_GROUP_ACTIVE_CREATE_NOTIFICATION_MESSAGE = 6;//推送群动态 新建
    public static final byte GROUP_STATUS_GROUP_ACTIVE_MODIFY_NOTIFICATION_MESSAGE = 7;//推送群动态 通知群user，修改了群信息
    public static final byte GROUP_STATUS_GROUP_ACTIVE_JOIN_NOTIFICATION_MESSAGE = 8;//推送群动态 通知群user，有新成员加入
    public static final byte GROUP_STATUS_GROUP_ACTIVE_CANCEL_NOTIFICATION_MESSAGE = 9;//推送群动态 通知群user，销毁了群
    public static final byte GROUP_STATUS_GROUP_NEWS_NOTIFICATION_MESSAGE = 10;//新消息提醒
    public static final byte GROUP_STATUS_GROUP_KICK_NOTIFICATION_MESSAGE = 11;//踢人提醒
    public static final byte GROUP_STATUS_GROUP_QUIT_NOTIFICATION_MESSAGE = 12;//退群提醒
    /**
     * A string rather than a number, so compare it with equals.
     */
    public final static String GROUP_STATUS_ID = "999980023";//预置群助手 id
    /**
     * Send states range from -1 (unsent) up to 3 (read), in the order the names give.
     */
    public final static byte SMS_UNSEND = -1;

    public final static byte SMS_SENDDING = 0;



    public final static byte SMS_SEND = 1;
    public final static byte SMS_RECEIVED = 2;
    public final static byte SMS_READ = 3;
    public final static byte USER_TYPE_NOTHING = 0;//无屬性
    /**
     * Category codes are not in declaration order: TONGXUNLU is 2 and CRYOUT 3.
     */
    public final static byte CHAT = 0;//聊天分类
    public final static byte FRIEND = 1;
    public final static byte CRYOUT = 3;
    public final static byte TONGXUNLU = 2;

    public final static byte FORWARD = 7;
    public final static byte USER_TYPE_SURROUNDING = 1;//周邊屬性
    public final static byte USER_RELATION_UNKNOW = 0;//nothing
    public final static byte USER_RELATION_STRANGE = 1;//stranger
    public final static byte USER_RELATION_NOTICE = 2;//关注
    public final static byte USER_RELATION_FOLOWING = 3;//被关注
    public final static byte USER_RELATION_BLACK = 4;//blackman
    public final static byte USER_RELATION_MUTUALNOTICE = 5;//互相关注
    public final static byte USER_RELATION_MYSELF = 6;//myself
    public final static byte CHATWINDOW_FROM_GROUP = 8;
    /**
     * This relation set numbers differently from the USER_RELATION_ codes (notice is 1 here but 2
     * there), so values from the two sets must not be mixed.
     */
    public final static byte RELATION_NOTICE = 1;//关注
    public final static byte RELATION_FOLOWING = 2;
    public final static byte RELATION_BLACK = 3;

    /**
     * These three are not final, so their values can be changed at run time.
     */
    public static byte FRIEND_TYPE_NOTINCONTACT_PASSIVE = -2;//好友不在好友或關注列表 被動狀態
    public static byte FRIEND_NOTINCONTACT_TYPE_INITIATIVE = -1;//申請好友或關注狀態
    public static byte FRIEND_TYPE_INCONTACT = 1;//好友在好友或關注列表

    /**
     * Tells the friend picker what to do with the chosen friends.
     */
    public final static byte CHOSEFRIEND_DESTINATION_CRYOUT = 0;//选择好友发送
    public final static byte CHOSEFRIEND_DESTINATION_GROUP = 1;//选择好友 建立群组
    public final static byte CHOSEFRIEND_DESTINATION_ADDGROUPMEMBER = 2;//选择添加至已有群成员

    public static final String IFSERV_DB = "ifserv";
    public static final String FIRSTIN_DB = "first";
    public static final String SAVEDAYS_DB = "savedays";
    public static final String MSG_SOUND_DB = "msghit";
    public static final String MSG_SHAKE_DB = "msgshake";
    public static final String PAOPAO_SHOWTIME_DB = "showtime";
    public static final String MIDUPUSH_SOUND_DB = "isswitch";
    public static final String MIDUPUSH_SHOWCONTENT_DB = "showcontent";
    public static final String DB_VERSION = "VERSION";
    public static final String DB_UPDATE_TIME = "updatetime";

    public static final String MIDUPUSH_NOTICE_URL_DB = "midupushurl";
    public static final String MIDUPUSH_NOTICE_DIPLAYNAME_DB = "displayname";

    public static final String PREFER_NAME = "fiebo";
    public static final String DB_FILTER_TIME = "filter_time";
    public final static String DB_HOUR_START = "HSTART";
    public final static String DB_HOUR_END = "HEND";
    public final static String DB_MINUTE_START = "MSTART";
    public final static String DB_MINUTE_END = "MEND";
    public static final String DB_FILTER_SEX = "filter_sex";
    public static final String DB_FILTER_FOLLOW = "filter_follow";
    public static final String DB_FILTER_FRIEND = "filter_friend";
    public static final String DB_FILTER_DIARY = "filter_diary";
    public static final String DB_NEWUSER_MSG = "newusemsg";
    public static final String DB_QQ_THIRDPARTY_AUTH="qqauth";
    public static final String DB_SINA_THIRDPARTY_AUTH="sinaauth";
    public static final String DB_SOUND_SWITCH="SOUNDSWITCH";

    public static final String PROJ_NAME = "mala";
    public static final String USER_ID_KEY = "user_id";//session:user_id
    public static final String MYPORTRAIT = "head.jpg";
    public static final String PORTRAIT_FOLDER = "ohder";
    public static final String PORTRAIT_FOLDER_LARGE = "ohder_large";
    public static final String PORTRAIT_FOLDER_USER_PICTURE = "pic";
    public static final String PORTRAIT_FOLDER_USER_LOCATION = "map";

    /**
     * Unknown, male and female are 0, 1 and 2.
     */
    public static final int SEX_UNKNOW = 0;
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;
    public static final String simSerialNumber = "simSerialNumber";
    public static boolean zip = true;

    /**
     * No initializer, so it is 0 until assigned.
     */
    public static int android_version;
    public static final String platform = "android";
    public static final String version = "2.4.0";
    /**
     * Its type comes from the ui.common package, not the ui.option MyInfo screen that
     * BackPicThread refreshes; it is created once when the class loads.
     */
    public static MyInfo myInfo = new MyInfo();
    public static String NETERROR = "网络连接出错，请稍候再试！";
    public static boolean exit = true;
    public static boolean mainthreadexit = false;
    /**
     * Stored as bytes, so each value must stay within -128 to 127.
     */
    public static byte keepAlive_baseBetween = 1;
    public static byte keepAlive_midupushBetween = 1;

    public static boolean keepAlive_baseRes = false;
    public static boolean keepAlive_midupushRes = false;

    public static int login_midu = 0;
    public static boolean main_issendinglogin = false;
    /**
     * A plain HashMap shared by the whole process; nothing here guards concurrent access.
     */
    public static HashMap<String, Integer> notifications = new HashMap<String, Integer>();
    public static boolean IS_HIDDEN = true;

    //星座时间
    public static final int[] constellationEdgeDay = {20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};
    /**
     * constellationEdgeDay, constellationArr and xzpic are parallel 12-entry arrays matched by
     * index, with Aquarius first: index 0 pairs edge day 20 with "水瓶座" and R.drawable.xz_sp, so
     * all three must change together.
     */
    public static final String[] constellationArr = {"水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "魔羯座"};

    public static final int[] xzpic = {R.drawable.xz_sp, R.drawable.xz_syz, R.drawable.xz_by, R.drawable.xz_jn, R.drawable.xz_szz,
            R.drawable.xz_jx, R.drawable.xz_sz, R.drawable.xz_cn, R.drawable.xz_tp, R.drawable.xz_tx,
            R.drawable.xz_ss, R.drawable.xz_sy};

    /**
     * adtypes and adtypestr are parallel: "school" at index 0 goes with the label at index 0, and
     * the same holds for the other two.
     */
    public static final String[] adtypes = {"school", "building", "house"};
    public static final String[] adtypestr = {"学校", "商务楼", "小区"};
}
