// Stand-in launcher, for tests and the start command: starts AppServer, ImServer, ThirdpartyServer, LiveServer with its RoomServer and the payment SDK's PayServer on loopback ports, points the app's address properties at them, seeds users and live rooms.
package com.ralvifen.stub;

import java.io.IOException;

public class StubServers {

	public static AppServer app;
	public static ImServer im;
	public static ThirdpartyServer tp;
	public static com.galmeto.stub.LiveServer live;
	public static com.galmeto.stub.RoomServer rooms;
	public static com.teltavik.stub.PayServer pay;

	/**
	 * starts the servers once (ephemeral ports on 127.0.0.1) and sets the address properties; they
	 * are set again on each call, since each Robolectric sandbox has its own servers
	 */
	public static synchronized void startAll() {
		if (app != null) {
			point();
			return;
		}
		try {
			app = new AppServer();
			app.start(0);
			im = new ImServer(app);
			im.start(0);
			tp = new ThirdpartyServer();
			tp.start(0);
			live = new com.galmeto.stub.LiveServer();
			live.start();
			rooms = new com.galmeto.stub.RoomServer(live);
			rooms.begin();
			pay = new com.teltavik.stub.PayServer();
			pay.start(0);
		} catch (IOException | InterruptedException e) {
			throw new RuntimeException(e);
		}
		app.setSocket("127.0.0.1", im.getPort());
		point();
		// a few live rooms for the live tab
		String[] anchors = { "糖糖", "小鹿", "阿紫", "萌萌", "晓雪", "乐乐" };
		for (int i = 0; i < anchors.length; i++)
			live.addRoom(anchors[i], 120 + 37 * i, 3 + 5 * i);
		seed(app);
		GroupDiaryFunctions.seed(app);
	}

	static void point() {
		System.setProperty("mala.assign", app.assignUrl());
		System.setProperty("mala.assign2", app.assignUrl());
		System.setProperty("mala.http", app.url());
		System.setProperty("mala.socket", "127.0.0.1");
		System.setProperty("mala.port", String.valueOf(im.getPort()));
		System.setProperty("mala.luntan", app.base() + "/luntan/im.php");
		System.setProperty("mala.forum", app.base() + "/luntan/forum.php?");
		System.setProperty("weibo.api", tp.base());
		System.setProperty("qq.graph", tp.base());
		live.pointApp();
		System.setProperty("teltavik.server", pay.url());
	}

	/** a few people around the device position (mala.lat / mala.lng), one seen two days ago */
	static void seed(AppServer a) {
		double lat = Double.parseDouble(System.getProperty("mala.lat", "39.9087"));
		double lng = Double.parseDouble(System.getProperty("mala.lng", "116.3975"));
		a.addUser("xiaomei@mala.example", "123456", "小美", 2, "1992-03-08", "今天天气不错", lat + 0.002, lng + 0.001);
		a.addUser("dawei@mala.example", "123456", "大伟", 1, "1988-11-20", "爱运动", lat - 0.004, lng + 0.003);
		a.addUser("lanlan@mala.example", "123456", "兰兰", 2, "1995-07-15", "", lat + 0.01, lng - 0.008);
		a.addUser("ahui@mala.example", "123456", "阿辉", 1, "1990-01-02", "找人一起吃饭", lat - 0.02, lng - 0.015);
		String old = a.addUser("qingqing@mala.example", "123456", "青青", 2, "1993-09-30", "好久不见", lat + 0.03, lng + 0.02);
		a.state.user(old).placeTime -= 2 * 24 * 3600 * 1000L;
		synchronized (a.state) {
			for (AppState.User u : a.state.users.values())
				u.lastLogin = u.placeTime;
		}
	}
}
