/*
 * Runs in the background and delivers incoming messages in one of two modes, chosen by
 * Common.online: the shared MainSocketClient does the work, or a Runnable polls a push URL on a
 * private HandlerThread. In polling mode, each pushed item with non-empty decoded content becomes
 * a notification, and the Runnable then reposts itself after Common.PUSH_connect_interval seconds.
 * onCreate sets oncreat so the onStart that follows it starts nothing, while later onStart calls
 * restart whichever mode is current. In online mode, a missing user id is first fetched from the
 * server as XML, then written to the database and Constants.myInfo before the socket client
 * starts. onDestroy stops the socket client or cancels the polling, then quits the thread.
 */
package com.ralvifen.mala.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.util.Log;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.net.NetType;
import com.ralvifen.mala.utils.Base64;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class MiduService extends Service {
	/**
	 * The thread is started in a field initializer because objHandler, on the next line, needs its
	 * looper, so the declaration order matters; all posted work runs off the main thread.
	 */
	private final HandlerThread pollThread = startPollThread();
	private Handler objHandler = new Handler(pollThread.getLooper());

	private static HandlerThread startPollThread() {
		HandlerThread thread = new HandlerThread("MiduService");
		thread.start();
		return thread;
	}

	/**
	 * True only from onCreate until the next onStart, which resets it.
	 */
	boolean oncreat = false;
	private MainSocketClient socketClient;

	private Runnable mTasks = new Runnable() {
		@Override
		public void run() {
			try {
				// The "itemlist" entry is cast to a Vector of Hashtables; a failed cast or network
				// error is caught below and the poll still reschedules.
				Vector pushitemvec = (Vector) Info.getDirectData(
						NetConn.getIpush(Constants.myInfo.getUser_id()),
						MiduService.this).get("itemlist");
				if (pushitemvec != null && pushitemvec.size() > 0) {
					int len = pushitemvec.size();
					for (int i = 0; i < len; i++) {
						Hashtable pushitemht = (Hashtable) pushitemvec
								.elementAt(i);
						// Both content and from_name arrive Base64-encoded, and items whose
						// decoded content passes Util.isNull are skipped.
						String content = new String(Base64.decode(Util
								.getUnNull(pushitemht.get("content"))));
						if (!Util.isNull(content)) {
							String from_id = Util.getUnNull(pushitemht
									.get("from_id"));
							String from_name = new String(
									Base64.decode(Util.getUnNull(pushitemht
											.get("from_name"))));
							// A separate try per item, so one bad item does not stop notifications
							// for the rest.
							try {
								Spannable span = Util
										.replaceWithpic(MiduService.this,
												content, 30, 30);
								Util.showNotification(MiduService.this,
										from_id, from_name, span, "发来一条消息");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// the next poll is scheduled even when this one failed
			try {
				// one chain of polls, even when startTask posted while this one ran
				objHandler.removeCallbacks(mTasks);
				// The interval is in seconds, so a value of 5 gives 5000 ms before the next poll.
				objHandler.postDelayed(mTasks, Common.PUSH_connect_interval*1000);
				Log.e("NetFlowService", " start another task after 3000 later ");
			} catch (Exception e) {
				Log.e("task", "  ====================== error " + e.getMessage());
				e.printStackTrace();
			}
		}
	};

	/**
	 * Returning null means clients can only start this service, never bind to it.
	 */
	public IBinder onBind(Intent i) {
		return null;
	}

	public boolean onUnbind(Intent i) {
		return false;
	}

	public void onRebind(Intent i) {
	}

	/**
	 * Skipped once right after onCreate; otherwise online mode restarts the socket client and
	 * cancels any poll, and offline mode restarts polling.
	 */
	public void onStart(Intent i, int startId) {
		if (!oncreat) {
			if (Common.online) {
				socketClient.hostIsNew = false;
				socketClient.startWork();
				objHandler.removeCallbacks(mTasks);
			} else {
				this.startTask();
			}
		}
		oncreat = false;
	}

	public void onDestroy() {
		if (Common.online) {
			if (socketClient != null)
				socketClient.stopWork();
		} else {
			objHandler.removeCallbacks(mTasks);
		}
		// Quitting the HandlerThread drops any poll still queued, so no task runs after the
		// service is gone.
		pollThread.quit();
	}

	public void onCreate() {
		super.onCreate();
		// A shared singleton, given this service as its context.
		this.socketClient = MainSocketClient.getInstance();
		this.socketClient.ctx = this;
		// onStart right after onCreate starts nothing more
		oncreat = true;

		if (Common.online) {
			if (Util.isNull(Constants.myInfo.getUser_id()))
				Constants.myInfo = DBUtils.getMyInfo(this);
			// Posted to the poll thread because the id lookup does network and database I/O.
			objHandler.post(new Runnable() {
			@Override
			public void run() {
			if (Util.isNull(Constants.myInfo.getUser_id())) {
				Util.getSerial(MiduService.this);
				TelephonyManager tm = (TelephonyManager) MiduService.this
						.getSystemService(Context.TELEPHONY_SERVICE);
				String imei = tm.getSimSerialNumber();
				Common.deviceid = imei;
				String userxml = NetConnection.getHtml(NetConn.upDate(), "utf-8");
				if (!Util.isNull(userxml)) {
					try {
						
						InputStream inStream = new ByteArrayInputStream(
								userxml.getBytes());
						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document dom = builder.parse(inStream);
						String tempuserid = Util.getUnNull(Util.getValue(dom
								.getDocumentElement(), "user_id"));
						// Single quotes are doubled so the id can sit inside the SQL string
						// literal.
						String safeuserid = tempuserid == null ? null
								: tempuserid.replace("'", "''");
						DBUtils.operateSql("update user set user_id='"
								+ safeuserid + "'", MiduService.this, false);
						Constants.myInfo.setUser_id(tempuserid);
						inStream.close();
					} catch (Exception e){
						e.printStackTrace();
					}
				}

			}
			// The socket client starts whether or not the id lookup succeeded.
			socketClient.hostIsNew = false;
			socketClient.startWork();
			objHandler.removeCallbacks(mTasks);
			}
			});
		} else {
			this.startTask();
		}
	}

	/**
	 * Sets up the network and user info if they are missing, then replaces any pending poll with
	 * one that runs as soon as the poll thread is free.
	 */
	private void startTask() {
		if (Util.isNull(Constants.HTTP_URL))
			NetType.getNetType(this).configNet();
		if (Util.isNull(Constants.myInfo.getUser_id()))
			Constants.myInfo = DBUtils.getMyInfo(this);
		objHandler.removeCallbacks(mTasks);
		objHandler.postDelayed(mTasks, 0);

	}

	
}
