/*
 * Queues numbered server operations and carries them out as HTTP requests on one background
 * thread, reporting each outcome as an AppMessage through MessageDispatcher. The public request
 * methods pack their arguments into a ServerTask's type, subType, message, extra and payload
 * fields and add it to a shared queue. The TaskLoopThread started by the constructor takes tasks
 * through takeTask, which waits on the lock while the queue is empty and returns the head without
 * removing it. The handler methods build a URL, open it with openConnection2, parse the JSON reply
 * with a matching parser, update UserSession where the reply changes local state, and dispatch the
 * result. openConnection2 leaves a successful connection in the shared connection field, and every
 * handler disconnects and clears it and closes the stream after use.
 */
package com.galmeto.meshow.task2;

import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.model.AbstractItem;
import com.galmeto.meshow.model.DeviceInfo;
import com.galmeto.meshow.model.PhotoInfo;
import com.galmeto.meshow.model.ServerTask;
import com.galmeto.meshow.model.UserInfo;
import com.galmeto.meshow.task2.response.AlipayInfoParser;
import com.galmeto.meshow.response.CarListResponse;
import com.galmeto.meshow.task2.response.CommonParser;
import com.galmeto.meshow.task2.response.DynamicCommentParser;
import com.galmeto.meshow.task2.response.DynamicNewsParser;
import com.galmeto.meshow.task2.response.FillMoneyParser;
import com.galmeto.meshow.task2.response.FillPreferentialParser;
import com.galmeto.meshow.task2.response.GiftListParser;
import com.galmeto.meshow.response.GiftRankingParser;
import com.galmeto.meshow.response.LoginParser;
import com.galmeto.meshow.response.LuckyIdParser;
import com.galmeto.meshow.response.MoneyParser;
import com.galmeto.meshow.task2.response.MyPropsParser;
import com.galmeto.meshow.task2.response.NameCardParser;
import com.galmeto.meshow.task2.response.PayecoInfoParser;
import com.galmeto.meshow.response.PhotoListParser;
import com.galmeto.meshow.task2.response.RegisterParser;
import com.galmeto.meshow.response.RoomListParser;
import com.galmeto.meshow.response.PagedRoomListParser;
import com.galmeto.meshow.task2.response.ShopCarsParser;
import com.galmeto.meshow.response.TaskCenterParser;
import com.galmeto.meshow.task2.response.UnicomInfoParser;
import com.galmeto.meshow.task2.response.UnionPayOrderParser;
import com.galmeto.meshow.task2.response.UserDynamicParser;
import com.galmeto.meshow.response.UserIdParser;
import com.galmeto.meshow.task2.response.VipPriceParser;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MeshowUtils;
import com.galmeto.meshow.util.MessageDispatcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Single shared instance: all callers feed one queue that a single worker thread drains, so
 * requests run one at a time in queue order.
 */
public final class HttpService {
	
	/**
	 * Created lazily on the first getInstance call; creating it also starts the worker thread.
	 */
	private static HttpService instance = null;
	
	public static HttpService getInstance(){
		if(instance == null){
			instance = new HttpService();
		}		
		return instance;
	}
	
	/**
	 * Connection of the request now being handled. openConnection2 sets it only when the response
	 * code is 200, and each handler disconnects it and sets it back to null once the stream has
	 * been read.
	 */
	HttpURLConnection connection;
	
	/**
	 * Pending tasks in arrival order. Every access to it in takeTask and enqueueTask holds the
	 * lock, and doLoginedTask removes or re-queues its task here.
	 */
	Queue taskQueue = null;
	private TaskLoopThread worker = null;
	/**
	 * Monitor for the queue: enqueueTask notifies on it after adding, and takeTask waits on it
	 * while the queue is empty.
	 */
	private Object lock = new Object();
	
	/**
	 * The queue exists before the worker starts, because the worker's first takeTask reads it.
	 */
	private HttpService() {
		super();
		taskQueue = new LinkedBlockingQueue();
		worker = new TaskLoopThread(this);
		worker.start();
	}
	
 	/**
 	 * Blocks the calling thread until at least one task is queued. It returns the head with peek,
 	 * so the task stays queued until a handler removes it. An interrupt during the wait returns
 	 * null instead of a task, so the caller must check for null.
 	 */
 	final ServerTask takeTask() {
		synchronized (lock) {
			// A loop rather than a single wait, so a wake-up that finds the queue still empty
			// waits again.
			while (taskQueue.size() == 0) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
			return (ServerTask) taskQueue.peek();
		}
	}
 	
	/**
	 * Adds a task and wakes any thread blocked in takeTask. Both steps run under the lock, so a
	 * waiter sees the new task as soon as it holds the lock again.
	 */
	private void enqueueTask(ServerTask task) {
		synchronized (lock) {
			// a task that is already queued is not added twice
			if (!taskQueue.contains(task)) {
				try {
					taskQueue.add(task);	
					lock.notifyAll();
				} catch (Exception e) {
				}	
			}
		}
	}
	
	/**
	 * Room id goes in type and user id in subType, the reverse of what the parameter order
	 * suggests; handlers read them by field.
	 */
	public final void requestUserDetail(int userId,int roomId) {
		ServerTask task = new ServerTask(10003013);
		task.type = roomId;
		task.subType = userId;
		enqueueTask(task);
	}
	
	/**
	 * The login message travels in message and the room id in subType.
	 */
	public final void requestLogin(int roomId, String message) {
		ServerTask task = new ServerTask(10001013);  
		task.subType = roomId ;
		task.message  = message;
		enqueueTask(task);
	}
	
	/**
	 * The item travels as payload. register later reads it as an AbstractItem and builds the
	 * request URL from its uid.
	 */
	public final void requestRegister(AbstractItem item) {
		ServerTask task = new ServerTask(10001006);
		task.payload = item;
		enqueueTask(task);
	}
	
	public final void requestSendDeviceInfo(DeviceInfo info){
		ServerTask task = new ServerTask(10007003);
		task.payload = info;
		enqueueTask(task);
	}
	
	/**
	 * Queues a task whose type is always -1.
	 */
	public final void requestLogoutRoom(int roomId){
		ServerTask task = new ServerTask(10005014);
		task.type = -1;
		enqueueTask(task);		
	}
	
	public final void requestAppInfo(){
		enqueueTask(new ServerTask(10009001));
	}
	
	/**
	 * Month and price are stored as decimal strings in message and extra. doLoginedTask parses
	 * them back with Integer.parseInt: for example month 3 and price 800 become "3" and "800", and
	 * the price is then taken off the cached balance when the purchase succeeds.
	 */
	public final void requestBuyVip(int vipId, int saleType, int month, int price){
		ServerTask task = new ServerTask(10005010);
		task.type = vipId;
		task.subType = saleType;
		task.message = ""+month;
		task.extra = ""+price;
		enqueueTask(task);
	}
	
	public final void requestBubCar(int CarId){
		ServerTask task = new ServerTask(10005012);
		task.type = CarId;
		enqueueTask(task);		
	}
	
	public final void requestBuyCar(int bubbleId){		
		ServerTask task = new ServerTask(10005011);
		task.type = bubbleId;
		enqueueTask(task);		
	}
	
	/**
	 * Unlike the other request methods, this one builds the full recharge URL when the task is
	 * queued and stores it in message. subType keeps the amount, so it can be returned as the
	 * dispatched argument once the recharge finishes.
	 */
	public final void requestFillMoney(int userId, int cardRechargeType,
			String couponsNumber, String couponsPassword, int rechargeForId, int amount){
		ServerTask task = new ServerTask(10005017);
		String url = ApiRequests.getCardRechargeUrl(userId,	cardRechargeType,couponsNumber,couponsPassword,rechargeForId,amount);
		task.subType = amount;
		task.message = url;
		task.type = userId;
		enqueueTask(task);
	}
	
	public final void requestVerifyCode(int userId){		
		ServerTask task = new ServerTask(10005019);
		task.type = userId;	
		enqueueTask(task);	
	}
	
	public final void requestUseProp(int id){
		ServerTask task = new ServerTask(10005020);
		task.type = id;
		enqueueTask(task);
	}
	
	public final void requestSetupItem(int userId) {
		ServerTask task = new ServerTask(10005001);
		task.type = userId;
		enqueueTask(task);
	}
	
	public final void requestTaskReward(int userId){
		ServerTask task = new ServerTask(10005025);
		task.type = userId;
		enqueueTask(task);
	}
	
	/**
	 * The user id goes in type and the fragment cloth id in subType.
	 */
	public final void requestExchangeProp(int userId, int fragmentClothId) {
		ServerTask task = new ServerTask(10005022);
		task.type = userId;
		task.subType = fragmentClothId;
		enqueueTask(task);
	}
	
	public final void requestDropProp(int userId){	
		ServerTask task = new ServerTask(10005021);
		task.type = userId;
		enqueueTask(task);
	}
	
	public final void requestRecommendRooms() {
		enqueueTask(new ServerTask(10003015));
	}
	
	public final void requestRoomLevel(int userId){
		ServerTask task = new ServerTask(10005033);
		task.type= userId;
		enqueueTask(task);
	}
	
	public final void requestCheckItem(int taskId) {
		ServerTask task = new ServerTask(10005045);
		task.type = taskId;
		enqueueTask(task);
	}
	
	public final void requestDeleteDynamic(int taskId) {
		ServerTask task = new ServerTask(10005046);
		task.type = taskId;
		enqueueTask(task);
	}
	
	public final void requestUpdateCar(int userId, int CarId){
		ServerTask task = new ServerTask(10005013);
		task.type = userId;
		task.subType = CarId;
		enqueueTask(task);
	};
	
	public final void requestReport(int userId, int reportId) {
		ServerTask task = new ServerTask(10003016);
		task.type = userId;
		task.subType = reportId;
		enqueueTask(task);
	}
	
	/**
	 * Both values are copied into the task unchanged.
	 */
	public final void requestFriendState(int type, int subType) {
		ServerTask task = new ServerTask(10003004);
		task.type = type;
		task.subType = subType;
		enqueueTask(task);
	}
	
	public final void requestAlipayOrder(int type, int subType) {
		ServerTask task = new ServerTask(10005028);
		task.type = type;
		task.subType = subType;
		enqueueTask(task);
	}
	
	/**
	 * Handled by the 413 case of doLoginedTask, which passes type and subType to
	 * ApiRequests.getPayByModeUrl with mode 13.
	 */
	public final void requestOrderNumber(int type, int subType) {
		ServerTask task = new ServerTask(413);
		task.type = type;
		task.subType = subType;
		enqueueTask(task);
	}
	
	/**
	 * Handled by the 409 case of doLoginedTask. type is treated there as the amount and sent back
	 * with the dispatched message.
	 */
	public final void requestUnicomOrder(int type, int subType) {
		ServerTask task = new ServerTask(409);
		task.type = type;
		task.subType = subType;
		enqueueTask(task);
	}
	
	/**
	 * type comes back unchanged as the argument of the 10005030 reply, so callers can tell which
	 * refresh a money reply belongs to.
	 */
	public final void requestRefreshMoney(int type) {
		ServerTask task = new ServerTask(10005030);
		task.type = type;
		enqueueTask(task);
	}
	
	/**
	 * The message is passed to ApiRequests.getOrderUrl, and the 10005027 handler uses longer 30 s
	 * connect and 60 s read timeouts.
	 */
	public final void requestUnionPayQuery(String message) {
		ServerTask task = new ServerTask(10005027);
		task.message = message;
		enqueueTask(task);
	}
	
	/**
	 * The handler casts payload back to PhotoInfo and, if the server returns status 0, removes the
	 * photo from UserSession.
	 */
	public final void requestDeletePhoto(PhotoInfo photo) {
		ServerTask task = new ServerTask(10004002);
		task.payload = photo;
		enqueueTask(task);
	}
	
	public final void requestFriendFlag(int type, int subType, boolean flag) {
		ServerTask task = new ServerTask(10003003);
		task.type = type;
		task.subType = subType;
		enqueueTask(task);
	}
	
	/**
	 * The same UserInfo object is attached to the success or failure message, so listeners receive
	 * the values they submitted.
	 */
	public final void requestUpdateProfile(UserInfo info) {
		ServerTask task = new ServerTask(10005002);
		task.payload = info;
		enqueueTask(task);
	}
	
	/**
	 * count is stored as a decimal string, for example 5 becomes "5".
	 */
	public final void requestSendGift(int type, int subType, int count) {
		ServerTask task = new ServerTask(10006004);
		task.type = type;
		task.message = Integer.toString(count);
		task.subType = subType;
		enqueueTask(task);
	}
	
	public final void requestComments(int subType, int type, String message) {
		ServerTask task = new ServerTask(10006007);
		task.subType = subType;
		task.type = type;
		task.message = message;
		enqueueTask(task);
	}
	
	/**
	 * Carries the comment text in message, the extra string in extra, and the two ids in type and
	 * subType.
	 */
	public final void requestSendComment(int type, String message, int subType, String extra) {
		ServerTask task = new ServerTask(10006005);
		task.type = type;
		task.subType = subType;
		task.message = message;
		task.extra = extra;
		enqueueTask(task);
	}
	
	public final void requestReportUser(String extra, String message, int type) {
		ServerTask task = new ServerTask(10006002);
		task.extra = extra;
		task.message = message;
		task.type = type;
		enqueueTask(task);
	}
	
	public final void requestBindAccount(int type, int subType) {
		ServerTask task = new ServerTask(10005026);
		task.type = type;
		task.subType = subType;
		enqueueTask(task);
	}
	
	/**
	 * Only subType is set; the 10003001 case of doLoginedTask passes it to
	 * ApiRequests.getFollowUrl.
	 */
	public final void requestFollowFriend(int userId) {
		ServerTask task = new ServerTask(10003001);
		task.subType = userId;
		enqueueTask(task);
	}
	
	public final void requestCancelFollow(int userId) {
		ServerTask task = new ServerTask(10003002);
		task.subType = userId;
		enqueueTask(task);
	}

	/**
	 * Opens url with the given timeouts and returns its input stream, or null on any failure. On
	 * failure it disconnects the new connection and, if msgtyp is positive, dispatches an error
	 * message with an error id, the HTTP status and msg. Status stays -1 when no response code was
	 * read. The caller owns the returned stream and the connection stored in the connection field.
	 */
	final InputStream openConnection2(String url, int msgtyp, String msg,
			int connectTimeout, int readTimeout) {

		InputStream is = null;
		int errorId;
		int status = -1;
		HttpURLConnection connection2 = null;

		try {
			connection2 = (HttpURLConnection) (new URL(url))
					.openConnection();
			connection2.setConnectTimeout(connectTimeout);
			connection2.setReadTimeout(readTimeout);
			// Sets a custom "Charset" header; it is sent with the request as written.
			connection2.setRequestProperty("Charset", "utf-8");
			connection2.connect();
			status = connection2.getResponseCode();
			// Any response other than 200, including redirects that were not followed, counts as
			// failure with error id 103 and the actual status code in the message.
			if (status == 200) {
				// Publishes the connection only on success, so handlers can disconnect it after
				// reading.
				connection = connection2;
				is = connection2.getInputStream();
				errorId = 0;
			} else {
				errorId = 103;
			}
		} catch (SocketException socketexception) {
			socketexception.printStackTrace();
			errorId = 90;
		} catch (SocketTimeoutException sockettimeoutexception) {
			sockettimeoutexception.printStackTrace();
			errorId = 91;
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
			errorId = 92;
		}
		if (errorId != 0 && connection2 != null)
			connection2.disconnect();
		// A msgtyp of 0 or less suppresses the error message, leaving the null return as the only
		// sign of failure.
		if (errorId != 0 && msgtyp > 0)
			MessageDispatcher.getInstance().dispatch(
					(new AppMessage(msgtyp, errorId, status, msg, null, null)));
		return is;
	}

	/**
	 * Uses 20000 ms for both the connect and read timeouts.
	 */
	private InputStream openConnectionWithTimeout(String url, int msgtyp,
			String msg, int timeout) {
		return openConnection2(url, msgtyp, msg, 20000,
				20000);
	}

	/**
	 * Opens a request with no message text, so any error message carries null in that field.
	 */
	private InputStream openStream(String url, int msgtyp) {
		return openConnectionWithTimeout(url, msgtyp, null,
				20000);
	}
	
	/**
	 * Same as openStream, but msg is placed in the error message so listeners can tell which
	 * request failed, for example the rank type in fetchRankList.
	 */
	private InputStream openStreamWithCharset(String url, int msgtyp,
			String msg) {
		return openConnectionWithTimeout(url, msgtyp, msg,
				20000);
	}
	
	/**
	 * Sends the raw response text unparsed as the message's string field, with subType as the
	 * argument and task.message as the second string.
	 */
	public final void fetchOnlineStatus(ServerTask task){
		int userIds = task.type;
		String url = ApiRequests.getUserPropsUrl(userIds);
		InputStream is = openStream(url, task.operation);
		if(is != null){
			MessageDispatcher.getInstance().dispatch(
					(new AppMessage(task.operation, 0, task.subType , MeshowUtils.readStream(is), task.message, null)));
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * Reports the parsed user id as the message argument together with the parse status.
	 */
	public final void fetchUserId(ServerTask task){
		String url = ApiRequests.getDeviceUrl();
		InputStream is = openStream(url, task.operation);
		if(is != null){
			UserIdParser parser = new UserIdParser();
			int status = ApiRequests.parseJsonStream(is, parser);		
			MessageDispatcher.getInstance().dispatch(
					(new AppMessage(task.operation, status, parser.userId, null, null, null)));
			parser.clear();
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The argument is fixed at -1, and the lucky-id list from the parser is attached as the
	 * message object.
	 */
	public final void fetchLuckInfo(ServerTask task){
		int userId = task.type;
		String url = ApiRequests.getUserVipUrl(userId);
		InputStream is = openStream(url, task.operation);
		if(is != null){
			LuckyIdParser parser = new LuckyIdParser();
			int status = ApiRequests.parseJsonStream(is, parser);
			MessageDispatcher.getInstance().dispatch(
					(new AppMessage(task.operation, status, -1, null, null, parser.getLuckyIds())));
			parser.clear();
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public final void fetchStarList(ServerTask task){
		int userId = task.type;
		String url = ApiRequests.getPropListUrl(userId);
		InputStream is = openStream(url, task.operation);
		if(is != null){
			GiftRankingParser rankParser = new GiftRankingParser();
			int status = ApiRequests.parseJsonStream(is, rankParser);
			// Copies the ranking entries into a new list before clear() runs, so the dispatched
			// list is not the parser's own list object.
			ArrayList list = new ArrayList();
			list.addAll(rankParser.rankingList);
			MessageDispatcher.getInstance().dispatch(
					(new AppMessage(task.operation, status, 0, null, null, list)));
			rankParser.clear();
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		}	
	}
	
	/**
	 * Reads the page total and copies the room list before clear(), then sends the total as the
	 * argument and task.message as the tag.
	 */
	public final void fetchRecommendList(ServerTask task){
		String url = ApiRequests.getUnreadUrl();
		InputStream is = openStream(url, task.operation);
		if(is != null){
			PagedRoomListParser rankParser = new PagedRoomListParser();
			int status = ApiRequests.parseJsonStream(is, rankParser);
			List list = new ArrayList();
			list.addAll(rankParser.roomList);
			int total = rankParser.pageTotal;
			rankParser.clear();
			MessageDispatcher.getInstance().dispatch(
					(new AppMessage(task.operation, status, total, task.message, null, list)));
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		}			
	}
	
	/**
	 * Returns taskId as the argument, subType and the parsed money as decimal strings, and the
	 * parsed task info as the object.
	 */
	public final void fetchTaskMoney(ServerTask task){
		int taskId = task.type;
		String url = ApiRequests.getTaskCompleteUrl(taskId);
		InputStream is = openStream(url, task.operation);
		if(is != null){
			TaskCenterParser taskParser = new TaskCenterParser();
			int status = ApiRequests.parseJsonStream(is, taskParser);
			MessageDispatcher.getInstance().dispatch(
					(new AppMessage(task.operation, status, taskId, ""+task.subType, ""+taskParser.getMoney(), taskParser.getTaskInfo())));			
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		}	
	}
	
	/**
	 * Reports the task type back as the argument so listeners can tell which reward finished.
	 */
	public final void fetchTaskComplete(ServerTask task){
		int taskType = task.type;
		String url = ApiRequests.getTaskRewardUrl(taskType);
		InputStream is = openStream(url, task.operation);
		if(is != null){
			TaskCenterParser taskParser = new TaskCenterParser();
			int status = ApiRequests.parseJsonStream(is, taskParser);
			MessageDispatcher.getInstance().dispatch(
					(new AppMessage(task.operation, status, taskType, null,null, taskParser.getTaskInfo())));			
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		}		
	}
	
	/**
	 * Only the parse status matters here; the id is sent back as the argument.
	 */
	public final void fetchChangeLuckId(ServerTask task){
		int id = task.type;
		String url = ApiRequests.getLuckyUrl(id);
		InputStream is = openStream(url, task.operation);
		if(is != null){
			CommonParser parser = new CommonParser();
			int status = ApiRequests.parseJsonStream(is, parser);
			MessageDispatcher.getInstance().dispatch(
					new AppMessage(task.operation, status, id, null, null, null));
			parser.clear();
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public final void fetchChangeCarIn(ServerTask task){
		int userId = task.type;
		String url = ApiRequests.getChangeCarInUrl(userId);
		InputStream is = openStream(url, task.operation);
		if(is != null){
			CommonParser parser = new CommonParser();
			int status = ApiRequests.parseJsonStream(is, parser);
			MessageDispatcher.getInstance().dispatch(
					new AppMessage(task.operation, status, userId, null, null, null));
			parser.clear();
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Logs in with the account in message and the account type in subType. On status 0 it stores
	 * the profile and token in UserSession. If the returned user id differs from the session's
	 * current one, it also clears the send-phone-info flag, which sendDevicesInfo sets once the
	 * device info is accepted. Type 17 also stores the account as the uid, the same type value
	 * register uses.
	 */
	final void loginEx(ServerTask task){
		String account = task.message;
		String extra = task.extra;
		int type = task.subType;
		String url = ApiRequests.getLoginUrl(account, type);
		InputStream is = openStream(url, task.operation);
		if(is != null){
			LoginParser parser = new LoginParser();
			int status = ApiRequests.parseJsonStream(is, parser);
			if (status == 0) {
				if (parser.info.profile.getUserId() != UserSession.getInstance().getUserId()) {
					UserSession.getInstance().setSendPhoneInfo(false);
				}
				UserSession.getInstance().saveMyProfile(parser.info.profile);
				UserSession.getInstance().setToken(parser.token);
				switch (type) {
				case 17:
					UserSession.getInstance().setUid(account, type);
					break;
				default:
					break;
				}
			}
			// Dispatched whatever the status, so listeners get failures too; type, account and
			// extra come back so the request can be matched.
			MessageDispatcher.getInstance().dispatch(
					new AppMessage(task.operation, status, type, account, extra, null));
			parser.clear();
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Has no ServerTask: the operation code is fixed, and the caller's tag returns in the message
	 * so listeners can match the reply to the list they asked for.
	 */
	final void fetchRoomList(String url, int type, String tag){
		InputStream is = openStream(url, 10002002);
		if(is != null){
			RoomListParser parser = new RoomListParser();
			int status = ApiRequests.parseJsonStream(is, parser);
			ArrayList list = new ArrayList(parser.rooms);
			MessageDispatcher.getInstance().dispatch(
					new AppMessage(10002002, status, parser.roomTotal, tag, null, list));
			parser.clear();
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	final void register(ServerTask task){
		AbstractItem item = (AbstractItem) task.payload;
		String url;
		// A missing item or account leaves url null, so the open fails and nothing below runs.
		// That is why item.getUid() further down is only reached with a non-null item.
		if (item != null && item.getUid() != null) {
			url = ApiRequests.getOpenPlatformUserUrl(item);
		} else {
			url = null;
		}
		InputStream is = openStream(url, task.operation);
		if(is != null){
			RegisterParser parser = new RegisterParser();
			int status = ApiRequests.parseJsonStream(is, parser);
			// On success the returned user, uid and token are stored before the message is sent,
			// so listeners can read the new session straight away; on failure the argument is -1
			// and no list is attached.
			if (status == 0) {
				UserSession.getInstance().saveMyProfile(parser.user);
				ArrayList list = new ArrayList(parser.roomList);
				// The uid is stored with type 17, the same value loginEx checks before storing a
				// uid.
				UserSession.getInstance().setUid(item.getUid(), 17);
				UserSession.getInstance().setToken(parser.token);
				MessageDispatcher.getInstance().dispatch(
						new AppMessage(task.operation, status, parser.user.getUserId(), null, null, list));
			} else {
				MessageDispatcher.getInstance().dispatch(
						new AppMessage(task.operation, status, -1, null, null, null));
			}
			parser.clear();
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The dispatched UserInfo is built from the arguments, not from the response, so it reflects
	 * what was sent even when the status reports failure.
	 */
	final void updateInfo(String roomId, int gender, String nickname){
		String url = ApiRequests.getUpdateUserInfoUrl(roomId, gender, nickname);
		InputStream is = openStream(url, 10001008);
		if(is != null){
			CommonParser parser = new CommonParser();
			int status = ApiRequests.parseJsonStream(is, parser);
			parser.clear();
			UserInfo info = new UserInfo();
			info.setSex(gender);
			info.setNickName(nickname);
			info.setUserIdList(roomId);
			MessageDispatcher.getInstance().dispatch(
					new AppMessage(10001008, status, -1, null, null, info));
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The operation code is passed into the URL builder, so one handler can serve several
	 * paged-list operations. task.message is used both as the error text and as the reply tag.
	 */
	final void fetchMyFans(ServerTask task){
		String url = ApiRequests.getUserPageListUrl(task.operation, task.type, task.subType);
		InputStream is = openStreamWithCharset(url, task.operation, task.message);
		if(is != null){
			PagedRoomListParser parser = new PagedRoomListParser();
			int status = ApiRequests.parseJsonStream(is, parser);
			ArrayList list = new ArrayList();
			list.addAll(parser.roomList);
			int total = parser.pageTotal;
			parser.clear();
			MessageDispatcher.getInstance().dispatch(
					new AppMessage(task.operation, status, total, task.message, null, list));
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	final void fetchUserDynamic(ServerTask task){
		int subType = task.subType;
		// task.message must hold a decimal count; null or non-numeric text makes Integer.parseInt
		// throw NumberFormatException before any request is made.
		int count = Integer.parseInt(task.message);
		String url = ApiRequests.getUserDynamicUrl(task.type, subType, count);
		InputStream is = openStream(url, task.operation);
		if(is != null){
			UserDynamicParser parser = new UserDynamicParser();
			int status = ApiRequests.parseJsonStream(is, parser);
			// The parser's list is attached directly, and only the parser's reference is cleared
			// afterwards, so the dispatched object keeps the items.
			MessageDispatcher.getInstance().dispatch(
					new AppMessage(task.operation, status, parser.pageTotal, null, null, parser.newsItems));
			parser.newsItems = null;
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	final void fetchDynamicCommentList(ServerTask task){
		// subType, type and message are passed in that order to the URL builder.
		String url = ApiRequests.getDynamicCommentListUrl(task.subType, task.type, task.message);
		InputStream is = openStream(url, task.operation);
		if(is != null){
			DynamicCommentParser parser = new DynamicCommentParser();
			int status = ApiRequests.parseJsonStream(is, parser);
			MessageDispatcher.getInstance().dispatch(
					new AppMessage(task.operation, status, parser.commentTotal, null, null, parser.comments));
			parser.comments = null;
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	final void sendDynamicNews(ServerTask task){
		// The reply body is parsed only for its status; nothing else from DynamicNewsParser is
		// passed on.
		String url = ApiRequests.getDynamicNewsUrl(task.extra, task.message, task.type);
		InputStream is = openStream(url, task.operation);
		if(is != null){
			int status = ApiRequests.parseJsonStream(is, new DynamicNewsParser());
			MessageDispatcher.getInstance().dispatch(
					new AppMessage(task.operation, status, 0, null, null, null));
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts a reply and reports only the status; the parser's comment list is dropped.
	 */
	final void sendDynamicComment(ServerTask task){
		String url = ApiRequests.getReplyUrl(task.type, task.subType, task.message, task.extra);
		InputStream is = openStream(url, task.operation);
		if(is != null){
			DynamicCommentParser parser = new DynamicCommentParser();
			int status = ApiRequests.parseJsonStream(is, parser);
			MessageDispatcher.getInstance().dispatch(
					new AppMessage(task.operation, status, 0, null, null, null));
			parser.comments = null;
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	final void fetchNameCard(ServerTask task){
		int userId = task.type;
		String url = ApiRequests.getUserPageUrl(userId);
		InputStream is = openStream(url, task.operation);
		if(is != null){
			NameCardParser parser = new NameCardParser();
			int status = ApiRequests.parseJsonStream(is, parser);
			// Wraps the parsed profile in a new UserInfo before the parser is cleared.
			UserInfo info = new UserInfo(parser.profile);
			MessageDispatcher.getInstance().dispatch(
					new AppMessage(task.operation, status, 0, null, null, info));
			parser.clear();
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	final void fetchGiftList(ServerTask task){
		int type = task.type;
		String userType = task.extra;
		// A type of 0 selects interface 10002009 and any other value selects 10002010.
		int interfaceId = type == 0 ? 10002009 : 10002010;
		StringBuilder params = new StringBuilder();
		// The CDN path encodes its parameters as name-value pairs joined by "-" and "_". For
		// example, type 0 and userType "3" give the path
		// /CDN/output/I/10002009/P/platform-2_userType-3/json.js after the prefix taken from the
		// meshow.cdn system property or its built-in default.
		params.append("platform-").append(2).append("_userType").append("-").append(userType);
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(System.getProperty("meshow.cdn", "http://cdn.example") + "/CDN/output/I/").append(interfaceId).append("/P/").append(params.toString())
				.append("/json.js");
		String url = urlBuilder.toString();
		InputStream is = openStream(url, task.operation);
		if(is != null){
			GiftListParser parser = new GiftListParser();
			int status = ApiRequests.parseJsonStream(is, parser);
			ArrayList list = new ArrayList();
			list.addAll(parser.giftStars);
			MessageDispatcher.getInstance().dispatch(
					new AppMessage(task.operation, status, type, "" + task.subType, null, list));
			parser.clear();
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	final void fetchRankList(ServerTask task){
		int rankType = task.type;
		int slotType = task.subType;
		StringBuilder params = new StringBuilder();
		// The page size is fixed at 15. For example, rankType 1 and slotType 2 give
		// platform-2_rankType-1_slotType-2_count-15.
		params.append("platform-").append(2).append("_rankType").append("-").append(rankType).append("_slotType").append("-")
				.append(slotType).append("_count").append("-15");
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(System.getProperty("meshow.cdn", "http://cdn.example") + "/CDN/output/I/").append(10002004).append("/P/").append(params.toString())
				.append("/json.js");
		String url = urlBuilder.toString();
		InputStream is = openStreamWithCharset(url, task.operation, "" + rankType);
		if(is != null){
			PagedRoomListParser parser = new PagedRoomListParser();
			int status = ApiRequests.parseJsonStream(is, parser);
			ArrayList list = new ArrayList();
			list.addAll(parser.roomList);
			MessageDispatcher.getInstance().dispatch(
					new AppMessage(task.operation, status, slotType, "" + rankType, null, list));
			parser.clear();
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Here type is the slot type and subType the user id. For example, userId 42 and slotType 3
	 * give platform-2_userId-42_slotType-3_count-10 under interface 10003013.
	 */
	final void fetchUserRankList(ServerTask task){
		int slotType = task.type;
		int userId = task.subType;
		StringBuilder params = new StringBuilder();
		params.append("platform-").append(2).append("_userId").append("-").append(userId).append("_slotType").append("-")
				.append(slotType).append("_count").append("-10");
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(System.getProperty("meshow.cdn", "http://cdn.example") + "/CDN/output/I/").append(10003013).append("/P/").append(params.toString())
				.append("/json.js");
		String url = urlBuilder.toString();
		InputStream is = openStream(url, task.operation);
		if(is != null){
			PagedRoomListParser parser = new PagedRoomListParser();
			int status = ApiRequests.parseJsonStream(is, parser);
			ArrayList list = new ArrayList();
			list.addAll(parser.roomList);
			MessageDispatcher.getInstance().dispatch(
					new AppMessage(task.operation, status, task.type, "" + slotType, null, list));
			parser.clear();
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends the parsed price list with an argument of -1.
	 */
	final void fetchVipPrices(ServerTask task){
		String url = ApiRequests.getVipPricesUrl();
		InputStream is = openStream(url, task.operation);
		if(is != null){
			VipPriceParser parser = new VipPriceParser();
			int status = ApiRequests.parseJsonStream(is, parser);
			MessageDispatcher.getInstance().dispatch(
					new AppMessage(task.operation, status, -1, null, null, parser.props));
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends the page total as the argument and the car list as the object.
	 */
	final void fetchShopCars(ServerTask task){
		String url = ApiRequests.getCarPageUrl(task.type);
		InputStream is = openStream(url, task.operation);
		if(is != null){
			ShopCarsParser parser = new ShopCarsParser();
			int status = ApiRequests.parseJsonStream(is, parser);
			MessageDispatcher.getInstance().dispatch(
					new AppMessage(task.operation, status, parser.pageTotal, null, null, parser.carList));
			parser.clear();
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	final void fetchMyProps(ServerTask task){
		String url = ApiRequests.getUserAssetsUrl(task.type);
		InputStream is = openStream(url, task.operation);
		if(is != null){
			MyPropsParser parser = new MyPropsParser();
			int status = ApiRequests.parseJsonStream(is, parser);
			MessageDispatcher.getInstance().dispatch(
					new AppMessage(task.operation, status, -1, null, null, parser.itemList));
			parser.clear();
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	final void fetchTaskList(ServerTask task){
		String url = ApiRequests.getTaskListUrl();
		InputStream is = openStream(url, task.operation);
		if(is != null){
			TaskCenterParser parser = new TaskCenterParser();
			int status = ApiRequests.parseJsonStream(is, parser);
			MessageDispatcher.getInstance().dispatch(
					new AppMessage(task.operation, status, task.type, null, null, parser.getTaskInfo()));
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The parsed ratio becomes the argument and the parsed content the object; task.type comes
	 * back as a decimal string.
	 */
	final void fetchFillPreferential(ServerTask task){
		String url = ApiRequests.getFillPreferentialUrl();
		InputStream is = openStream(url, task.operation);
		if(is != null){
			FillPreferentialParser parser = new FillPreferentialParser();
			int status = ApiRequests.parseJsonStream(is, parser);
			MessageDispatcher.getInstance().dispatch(
					new AppMessage(task.operation, status, parser.ratio, "" + task.type, null, parser.content));
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The trade number and order id come back in the message's two string fields.
	 */
	final void fetchUnionPayOrder(ServerTask task){
		String url = ApiRequests.getPayMoneyUrl(task.type, task.subType);
		InputStream is = openStream(url, task.operation);
		if(is != null){
			UnionPayOrderParser parser = new UnionPayOrderParser();
			int status = ApiRequests.parseJsonStream(is, parser);
			MessageDispatcher.getInstance().dispatch(
					new AppMessage(task.operation, status, 0, parser.getTradeNumber(), parser.getOrderId(), null));
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * type comes back as the argument so the reply can be matched to the user whose photos were
	 * asked for.
	 */
	final void fetchPhotos(ServerTask task){
		String url = ApiRequests.getPhotoUrl(task.type, task.subType);
		InputStream is = openStream(url, task.operation);
		if(is != null){
			PhotoListParser parser = new PhotoListParser();
			int status = ApiRequests.parseJsonStream(is, parser);
			MessageDispatcher.getInstance().dispatch(
					new AppMessage(task.operation, status, task.type, null, null, parser.photoPaths));
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * subType comes back as the argument; type selects the user in the URL.
	 */
	final void fetchCars(ServerTask task){
		String url = ApiRequests.getUserCarUrl(task.type);
		InputStream is = openStream(url, task.operation);
		if(is != null){
			CarListResponse parser = new CarListResponse();
			int status = ApiRequests.parseJsonStream(is, parser);
			MessageDispatcher.getInstance().dispatch(
					new AppMessage(task.operation, status, task.subType, null, null, parser.cars));
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends no message to listeners. It only sets the session flag on status 0, which loginEx
	 * clears when a different user logs in.
	 */
	final void sendDevicesInfo(ServerTask task){
		DeviceInfo info = (DeviceInfo) task.payload;
		String url = ApiRequests.getDeviceInfoUrl(info);
		InputStream is = openStream(url, task.operation);
		if(is != null){
			int status = ApiRequests.parseJsonStream(is, new CommonParser());
			if (status == 0) {
				UserSession.getInstance().setSendPhoneInfo(true);
			}
			if (connection != null)
				connection.disconnect();
			connection = null;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs the operations that need a session token, chosen by task.operation. With a token, the
	 * matching case runs and the task is then removed from the queue, even when the connection
	 * failed. Operation codes with no case are removed without a request.
	 */
	final void doLoginedTask(ServerTask task){
		// tasks that need a login token are moved to the end of the queue until a token exists
		if (UserSession.getInstance().getToken() != null) {
			switch (task.operation) {
			case 409: {
				int amount = task.type;
				// 9 is the mode passed for this operation; the amount in type is also attached to
				// the reply as an Integer.
				String url = ApiRequests.getPayByModeUrl(amount, task.subType, 9);
				InputStream is = openStream(url, task.operation);
				if (is != null) {
					UnicomInfoParser parser = new UnicomInfoParser();
					int status = ApiRequests.parseJsonStream(is, parser);
					parser.clear();
					MessageDispatcher.getInstance().dispatch(
							new AppMessage(task.operation, status, -1, parser.orderId, parser.callback, Integer.valueOf(amount)));
					if (connection != null)
						connection.disconnect();
					connection = null;
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 413: {
				// Same payment URL builder as case 409, but with mode 13.
				String url = ApiRequests.getPayByModeUrl(task.type, task.subType, 13);
				InputStream is = openStream(url, task.operation);
				if (is != null) {
					PayecoInfoParser parser = new PayecoInfoParser();
					int status = ApiRequests.parseJsonStream(is, parser);
					MessageDispatcher.getInstance().dispatch(
							new AppMessage(task.operation, status, -1, null, null, parser.merchantInfo));
					if (connection != null)
						connection.disconnect();
					connection = null;
					try {
						parser.merchantInfo = null;
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 10001005: {
				String account = task.message;
				String url = ApiRequests.getResetPasswordUrl(account);
				InputStream is = openStream(url, task.operation);
				if (is != null) {
					CommonParser parser = new CommonParser();
					int status = ApiRequests.parseJsonStream(is, parser);
					MessageDispatcher.getInstance().dispatch(
							new AppMessage(task.operation, status, -1, account, null, null));
					parser.clear();
					if (connection != null)
						connection.disconnect();
					connection = null;
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 10001025: {
				String url = ApiRequests.getLogoutUrl();
				InputStream is = openStream(url, task.operation);
				if (is != null) {
					CommonParser parser = new CommonParser();
					int status = ApiRequests.parseJsonStream(is, parser);
					parser.clear();
					MessageDispatcher.getInstance().dispatch(
							new AppMessage(task.operation, status, 0, null, null, null));
					if (connection != null)
						connection.disconnect();
					connection = null;
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 10003001: {
				String url = ApiRequests.getFollowUrl(task.subType);
				InputStream is = openStream(url, task.operation);
				if (is != null) {
					CommonParser parser = new CommonParser();
					int status = ApiRequests.parseJsonStream(is, parser);
					MessageDispatcher.getInstance().dispatch(
							new AppMessage(task.operation, status, -1, null, null, null));
					parser.clear();
					if (connection != null)
						connection.disconnect();
					connection = null;
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 10003002: {
				String url = ApiRequests.getCancelFollowUrl(task.subType);
				InputStream is = openStream(url, task.operation);
				if (is != null) {
					CommonParser parser = new CommonParser();
					int status = ApiRequests.parseJsonStream(is, parser);
					MessageDispatcher.getInstance().dispatch(
							new AppMessage(task.operation, status, -1, null, null, null));
					parser.clear();
					if (connection != null)
						connection.disconnect();
					connection = null;
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 10003016: {
				String url = ApiRequests.getReportUrl(task.type, task.subType);
				// Uses a 30 s connect and 60 s read timeout instead of the usual 20 s for both.
				InputStream is = openConnection2(url, task.operation, null, 30000, 60000);
				if (is != null) {
					CommonParser parser = new CommonParser();
					int status = ApiRequests.parseJsonStream(is, parser);
					parser.clear();
					MessageDispatcher.getInstance().dispatch(
							new AppMessage(task.operation, status, -1, null, null, null));
					if (connection != null)
						connection.disconnect();
					connection = null;
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 10004002: {
				PhotoInfo photo = (PhotoInfo) task.payload;
				// The payload must be a PhotoInfo; a null payload throws NullPointerException
				// here.
				String url = ApiRequests.getDeletePhotoUrl(photo.getPhotoId());
				InputStream is = openStream(url, task.operation);
				if (is != null) {
					CommonParser parser = new CommonParser();
					int status = ApiRequests.parseJsonStream(is, parser);
					MessageDispatcher.getInstance().dispatch(
							new AppMessage(task.operation, status, -1, null, null, photo));
					// The session copy is changed only after the server confirms deletion with
					// status 0.
					if (status == 0) {
						UserSession.getInstance().removePhoto(photo);
					}
					parser.clear();
					if (connection != null)
						connection.disconnect();
					connection = null;
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 10005002: {
				UserInfo info = (UserInfo) task.payload;
				String url = ApiRequests.getUserEditUrl(info);
				InputStream is = openStream(url, task.operation);
				if (is != null) {
					CommonParser parser = new CommonParser();
					int status = ApiRequests.parseJsonStream(is, parser);
					MessageDispatcher.getInstance().dispatch(
							new AppMessage(task.operation, status, -1, null, null, info));
					parser.clear();
					if (connection != null)
						connection.disconnect();
					connection = null;
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 10005010: {
				int vipId = task.type;
				// A null message sends -1 as the month.
				String url = ApiRequests.getPropBuyUrl(vipId, task.subType, task.message != null ? Integer.parseInt(task.message) : -1);
				InputStream is = openStream(url, task.operation);
				if (is != null) {
					int status = ApiRequests.parseJsonStream(is, new CommonParser());
					if (status == 0) {
						if (task.extra != null) {
							int price = Integer.parseInt(task.extra);
							// The balance is updated locally without a refresh, and a result below
							// zero is clamped to 0. For example, a balance of 500 and a price of
							// 800 give -300 and store 0; a balance of 1000 gives 200.
							long money = UserSession.getInstance().getMoney() - price;
							long left = money < 0L ? 0L : money;
							UserSession.getInstance().setMoney(left);
							UserSession.getInstance().setVipType(vipId);
						}
					}
					MessageDispatcher.getInstance().dispatch(
							new AppMessage(task.operation, status, -1, null, null, null));
					if (connection != null)
						connection.disconnect();
					connection = null;
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 10005012: {
				int carId = task.type;
				String url = ApiRequests.getCarBuyUrl(carId);
				InputStream is = openStream(url, task.operation);
				if (is != null) {
					CommonParser parser = new CommonParser();
					int status = ApiRequests.parseJsonStream(is, parser);
					parser.clear();
					MessageDispatcher.getInstance().dispatch(
							new AppMessage(task.operation, status, carId, null, null, null));
					if (connection != null)
						connection.disconnect();
					connection = null;
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 10005017: {
				// the recharge url was built when the task was queued
				InputStream is = openStream(task.message, task.operation);
				if (is != null) {
					FillMoneyParser parser = new FillMoneyParser();
					int status = ApiRequests.parseJsonStream(is, parser);
					// The cached balance is replaced only when the status is 0 and the returned
					// amount is positive, so a reply of 0 leaves the old balance in place.
					if (status == 0 && parser.showMoney > 0L) {
						UserSession.getInstance().setMoney(parser.showMoney);
					}
					parser.clear();
					MessageDispatcher.getInstance().dispatch(
							new AppMessage(task.operation, status, task.subType, null, null, null));
					if (connection != null)
						connection.disconnect();
					connection = null;
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 10005027: {
				String url = ApiRequests.getOrderUrl(task.message);
				// Also uses the longer 30 s connect and 60 s read timeouts.
				InputStream is = openConnection2(url, task.operation, null, 30000, 60000);
				if (is != null) {
					MoneyParser parser = new MoneyParser();
					int status = ApiRequests.parseJsonStream(is, parser);
					parser.clear();
					MessageDispatcher.getInstance().dispatch(
							new AppMessage(task.operation, status, -1, parser.money, null, null));
					if (connection != null)
						connection.disconnect();
					connection = null;
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 10005028: {
				String url = ApiRequests.getAlipayInfoUrl(task.type, task.subType);
				InputStream is = openStream(url, task.operation);
				if (is != null) {
					AlipayInfoParser parser = new AlipayInfoParser();
					int status = ApiRequests.parseJsonStream(is, parser);
					parser.clear();
					MessageDispatcher.getInstance().dispatch(
							new AppMessage(task.operation, status, -1, parser.signData, null, null));
					if (connection != null)
						connection.disconnect();
					connection = null;
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 10005030: {
				String url = ApiRequests.getRefreshMoneyUrl();
				InputStream is = openStream(url, task.operation);
				if (is != null) {
					MoneyParser parser = new MoneyParser();
					int status = ApiRequests.parseJsonStream(is, parser);
					parser.clear();
					MessageDispatcher.getInstance().dispatch(
							new AppMessage(task.operation, status, task.type, parser.money, null, null));
					if (connection != null)
						connection.disconnect();
					connection = null;
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 10007001: {
				String url = ApiRequests.getFeedbackUrl(task.message);
				InputStream is = openStream(url, task.operation);
				if (is != null) {
					CommonParser parser = new CommonParser();
					int status = ApiRequests.parseJsonStream(is, parser);
					MessageDispatcher.getInstance().dispatch(
							new AppMessage(task.operation, status, -1, null, null, null));
					parser.clear();
					if (connection != null)
						connection.disconnect();
					connection = null;
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			default:
				break;
			}
			// Removed only after handling, because takeTask left the task at the head of the
			// queue.
			taskQueue.remove(task);
		} else {
			// Without a token the task goes to the tail, so other queued tasks come before it at
			// the head. It stays queued until a token is present.
			taskQueue.remove(task);
			taskQueue.add(task);
		}
	}
}
