/*
 * Background thread that asks the room info service for one room's details and broadcasts the
 * outcome through MessageDispatcher. startFetch counts the fetch as active and starts the thread;
 * run builds the request URL, opens it through openStream, parses the body with RoomSocketParser
 * and dispatches a message of type 123 with the parse result code, room id and socket URL.
 * openStream dispatches its own error message of the same type when the connection fails or the
 * status is not 200, and run then stops. A static counter shared by all instances backs isRunning,
 * so it reports whether any fetch is in flight, not a particular one.
 */
package com.galmeto.meshow.room;

import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.response.RoomSocketParser;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 获取聊天室信息.
 * 
 */
public class RoomInfoFetcher extends Thread {

	private static final String TAG = RoomInfoFetcher.class.getSimpleName();

	/**
	 * 聊天室ID
	 */
	private int roomId;

	/**
	 * Derived from activeFetches in changeActive; volatile so isRunning can read it without taking
	 * the lock.
	 */
	private static volatile boolean running;

	/**
	 * Number of fetches started and not yet finished; guarded by the class lock.
	 */
	private static int activeFetches;

	/**
	 * 消息监听器
	 */
	private MessageListener listener;

	/**
	 * HTTP连接
	 */
	private HttpURLConnection connection;

	/**
	 * 构造器
	 * 
	 * @param roomId
	 *            聊天室ID
	 * @param listener
	 *            消息监听器
	 * 
	 */
	public RoomInfoFetcher(int roomId, MessageListener listener) {
		super();
		this.roomId = roomId;
		this.listener = listener;
	}

	/**
	 * 开启异步任务获取聊天室信息,并通过消息通知.
	 */
	public final void startFetch() {
		// Counted before start so isRunning is already true when this returns; starting the same
		// thread twice throws, and the count is undone so one fetch never counts twice.
		changeActive(1);
		try {
			this.start();
		} catch (IllegalThreadStateException e) {
			changeActive(-1);
			throw e;
		}
	}

	/**
	 * Each started fetch adds 1 and each finished run subtracts 1; e.g. two fetches give 2, the
	 * first to end leaves 1 with running still true, and the second brings it to 0 and false.
	 */
	private static synchronized void changeActive(int delta) {
		activeFetches += delta;
		running = activeFetches > 0;
	}

	/**
	 * 当前这个类是否在运行
	 * 
	 * @return 当前这个类是否在运行
	 */
	public static boolean isRunning() {
		return running;
	}

	@Override
	public void run() {

		// A room id of zero or less, or a missing listener, ends the run early while still
		// releasing the active count.
		if (roomId <= 0 || listener == null) {
			changeActive(-1);
			return;
		}

		StringBuilder requestUrl = new StringBuilder();
		// The base address comes from the system property meshow.roominfo, with a built-in
		// default; room id, user id, platform and version follow as query parameters.
		requestUrl.append(System.getProperty("meshow.roominfo", "http://roominfo.example")).append("/?roomId=")
				.append(String.valueOf(roomId));
		requestUrl.append("&userId=").append(
				String.valueOf(UserSession.getInstance().getUserId()));
		requestUrl.append("&platform=").append("2");
		requestUrl.append("&softVersion=").append("10020");

		int messageResultCode = 0;
		// 123: 获取聊天室信息的消息类型
		InputStream inputStream = openStream(requestUrl.toString(),
				123, null, 20000, 20000);

		// Null means openStream failed and has already dispatched the error message, so only the
		// count is released here.
		if (inputStream == null) {
			changeActive(-1);
			return;
		}

		// Parse.
		RoomSocketParser roomSocketParser = new RoomSocketParser();
		// The returned code becomes the result code of the dispatched message.
		messageResultCode = ApiRequests.parseJsonStream(inputStream,
				roomSocketParser);

		// Response.
		MessageDispatcher
				.getInstance()
				.dispatch(
						new AppMessage(123,
								messageResultCode, roomSocketParser.getRoomId(),
								roomSocketParser.getSocketUrl(), null,
								roomSocketParser));

		// Clear connection.
		try {

			// The stream is closed only after parsing and dispatch; a failure to close is printed
			// and the count is still released below.
			inputStream.close();
			connection = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		changeActive(-1);
	}

	/**
	 * 获得HTTP请求的输入流信息,连接超时时间由参数指定,同时支持分发错误消息
	 * 
	 * @param requestUrl
	 *            请求的URL
	 * @param code
	 *            消息类型
	 * @param socketUrl
	 *            IP地址
	 * @param connectionTimeout
	 *            连接超时
	 * @param readTimeout
	 *            读取超时
	 * 
	 * @return 对应URL的输入流
	 */
	private static InputStream openStream(String requestUrl, int code,
			String socketUrl, int connectionTimeout, int readTimeout) {

		// Returns the response stream only for HTTP 200 and null otherwise; resultCode stays 0 on
		// success and records the kind of failure otherwise.
		InputStream mInputStream = null;
		int resultCode = 0; // 默认为0
		// Stays -1 when no response code was read, e.g. when connecting fails, and is sent as the
		// error message's third value.
		int statusCode = -1;
		// Connection setup, the connect and the status read all run inside the try, so any
		// IOException there yields a null stream with an error code.
		try {
			HttpURLConnection mConnection = (HttpURLConnection) new URL(
					requestUrl).openConnection();
			mConnection.setConnectTimeout(connectionTimeout);
			mConnection.setReadTimeout(20000);
			mConnection.setRequestProperty("Charset", "utf-8");

			long start = System.currentTimeMillis();
			mConnection.connect();
			String connectInfo = "connect complete->"
					+ (System.currentTimeMillis() - start);
			statusCode = mConnection.getResponseCode();
			// Any other status, e.g. 404, gives no stream and result code 103.
			if (statusCode == HttpURLConnection.HTTP_OK) {
				mInputStream = mConnection.getInputStream();
				String streamInfo = "getInputStream ->"
						+ (System.currentTimeMillis() - start);
			} else {
				// 103: 输入流为空
				resultCode = 103;
				String statusInfo = "status error----->" + statusCode;
			}

		} catch (SocketException e) {
			// 90: Socket异常
			resultCode = 90;
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			// 91: Socket超时
			resultCode = 91;
			e.printStackTrace();

		} catch (IOException e) {
			// 92: IO异常
			resultCode = 92;
			e.printStackTrace();
		}

		// 出错时分发错误消息.
		if (resultCode != 0 && code > 0) {
			// An error is dispatched only when the caller passes a positive code; on success
			// nothing is sent here, leaving that message to the caller.
			AppMessage message = new AppMessage(code, resultCode, statusCode,
					socketUrl, null, null);
			MessageDispatcher.getInstance().dispatch(message);
		}
		return mInputStream;
	}
}
