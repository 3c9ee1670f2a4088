package com.ralvifen.kk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.room.ChatRoom;
import com.galmeto.meshow.room.RoomLauncher;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.stub.LiveServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvifen.kk.adapter.KKliveCitemAdapter;
import com.ralvifen.mala.AppTest;
import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.Login;
import com.ralvifen.mala.ui.Surrounding;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.manager.DbManager;
import com.ralvifen.manager.NetManager;
import com.ralvifen.stub.StubServers;

/** The live tab: rooms three to a row, pull to refresh, paging, the kklive_list fallback, a room opens; KKLive.init */
public class KKliveTest extends AppTest {

	@Before
	public void fresh() throws Exception {
		freshApp();
	}

	/** logs in as the app does and opens the live tab from the tab bar */
	static KKlive openTab() throws Exception {
		Login login = start(Login.class);
		((EditText) login.findViewById(R.id.name)).setText("dawei@mala.example");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		click(login, R.id.login);
		Surrounding s = start(Surrounding.class, nextStarted(login, 10000));
		while (shadowOf(s).getNextStartedActivity() != null)
			; // the first-run shortcut offer
		click(s, R.id.menu_kklive);
		return start(KKlive.class, shadowOf(s).getNextStartedActivity());
	}

	/** a new app process started as the start command does: the live stand-in of StubServers, no live session yet, the screens of earlier tests no longer listen; the device has its card in */
	public static void freshApp() throws Exception {
		StubServers.live.pointApp();
		Field listeners = MessageDispatcher.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		((Map<?, ?>) listeners.get(MessageDispatcher.getInstance())).clear();
		Field session = UserSession.class.getDeclaredField("instance");
		session.setAccessible(true);
		session.set(null, null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** the room cells' adapter (the list wraps it with the pull header and the footer) */
	static KKliveCitemAdapter cells(KKlive live) {
		ListAdapter a = live.listView.getAdapter();
		return a == null ? null : (KKliveCitemAdapter) ((HeaderViewListAdapter) a).getWrappedAdapter();
	}

	/** the list is shown and no page is on its way (a short list asks for the next page as soon as its end shows) */
	static boolean shown(KKlive live) throws InterruptedException {
		return until(() -> cells(live) != null && cells(live).getAdd(), 10000);
	}

	/** a finger pulls the list down from its top and lets go */
	static void pull(PullToRefreshListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 900; y += 30)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 900, 0));
	}

	@Test
	public void roomsShowThreeToARowAndOpenTheRoom() throws Exception {
		KKlive live = openTab();
		assertTrue(until(() -> cells(live) != null, 10000));
		// the seeded rooms come first: 糖糖 (120 online), 小鹿, 阿紫
		View row = cells(live).getView(0, null, live.listView);
		assertEquals("糖糖", text(row, R.id.kklive_citem_name1));
		assertEquals("120", text(row, R.id.kklive_citem_online1));
		assertEquals("小鹿", text(row, R.id.kklive_citem_name2));
		assertEquals("阿紫", text(row, R.id.kklive_citem_name3));
		row.findViewById(R.id.kklive_citem_pic2).performClick();
		Intent room = shadowOf(live).getNextStartedActivity();
		assertEquals(RoomLauncher.class.getName(), room.getComponent().getClassName());
		assertEquals(10002, room.getIntExtra("roomId", 0));
		assertEquals(Constants.myInfo.getUser_id(), room.getStringExtra("uid"));
		assertEquals(Constants.myInfo.getAccess_token(), room.getStringExtra("token"));
		assertEquals("大伟", room.getStringExtra("userName"));
		assertEquals(1, room.getIntExtra("sex", 0));
		// the launcher opens the room, and the start's room socket takes the user in
		ActivityController<ChatRoom> chat = Robolectric.buildActivity(ChatRoom.class, nextStarted(start(RoomLauncher.class, room), 10000)).setup();
		assertTrue(until(() -> StubServers.rooms.memberIds(10002).contains(UserSession.getInstance().getUserId()), 10000));
		chat.pause().stop().destroy();
	}

	@Test
	public void exitClosesEveryOpenPage() throws Exception {
		KKlive first = openTab();
		KKlive second = start(KKlive.class, new Intent(first.getIntent()));
		second.exit();
		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		for (int i = 0; i < 21; i++)
			StubServers.live.addRoom("新主播" + i, 10 + i, 1);
		KKlive live = openTab();
		assertTrue(until(() -> cells(live) != null, 10000));
		assertEquals(20, cells(live).getList().size());
		// 20 rooms: six rows of three, the last row holds two
		assertEquals(7, cells(live).getCount());
		View last = cells(live).getView(6, null, live.listView);
		assertEquals(cells(live).getList().get(19).get("nickname"), text(last, R.id.kklive_citem_name2));
		assertEquals(View.INVISIBLE, ((View) last.findViewById(R.id.kklive_citem_pic3).getParent()).getVisibility());
		// the finger moves the list up to its end
		assertTrue(until(() -> {
			live.listView.scrollListBy(300);
			return cells(live).getList().size() > 20;
		}, 10000));
		assertTrue(StubServers.live.received().contains("GET /CDN/output/M/3/I/10002002/P/_start-20_offset-20_platform-2/json.js"));
	}

	/** an answer to one of the app's list requests waits on the main thread, not yet handled */
	static boolean answerWaiting() throws Exception {
		MessageQueue queue = Looper.getMainLooper().getQueue();
		Field head = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
		head.setAccessible(true);
		next.setAccessible(true);
		synchronized (queue) {
			for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m))
				if (m.getTarget() != null && m.getTarget().getClass().getEnclosingClass() == NetManager.class)
					return true;
		}
		return false;
	}

	@Test
	public void pullToRefreshReloadsAndDropsThePageAskedBeforeIt() throws Exception {
		// a short list: the six rooms of the start on air
		for (int id = 10007; StubServers.live.user(id) != null; id++)
			StubServers.live.user(id).live = false;
		long asked = StubServers.live.received().stream().filter(r -> r.contains("_start-20_")).count();
		KKlive live = openTab();
		// its end shows at once: the next page was asked for, its empty answer spent the retries and the table was read
		assertTrue(until(() -> StubServers.live.received().stream().filter(r -> r.contains("_start-20_")).count() > asked && cells(live).getAdd(), 10000));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the table is read as soon as asked
		// the end shows again: the page after it is asked for, and its empty answer waits on the main thread
		ListView list = live.listView;
		live.refreshListView.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
		long end = System.currentTimeMillis() + 10000;
		while (!answerWaiting() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertTrue(answerWaiting());
		LiveServer.User room = StubServers.live.user(10002);
		synchronized (StubServers.live) {
			// more rooms go on air and the list is pulled; the refresh's answer waits at the server while the earlier one is handled
			for (int i = 0; i < 15; i++)
				StubServers.live.addRoom("新主播" + i, 10 + i, 1);
			room.onlineCount += 1000;
			pull(live.refreshListView);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// the refreshed first page shows each room once, with its new count
		assertTrue(until(() -> cells(live).getList().size() >= 20 && cells(live).getAdd(), 10000));
		assertEquals(20, cells(live).getList().size());
		assertEquals(20, cells(live).getList().stream().map(r -> r.get("roomId")).distinct().count());
		assertEquals(String.valueOf(room.onlineCount), text(cells(live).getView(0, null, live.listView), R.id.kklive_citem_online2));
	}

	@Test
	public void serverDownShowsTheTableRows() throws Exception {
		KKlive live = openTab();
		assertTrue(shown(live));
		// the rooms shown are kept in the kklive_list table
		DbManager db = new DbManager(live);
		Cursor stored = db.query("kklive_list");
		assertTrue(stored.getCount() >= 6);
		stored.close();
		db.close();
		KKliveCitemAdapter before = cells(live);
		int port = StubServers.live.port();
		StubServers.live.stop();
		try {
			pull(live.refreshListView);
			assertTrue(until(() -> cells(live) != before, 15000));
		} finally {
			StubServers.live.start(port);
		}
		// two tries, then the table
		assertEquals("正在为您进行本地数据库加载", ((TextView) live.findViewById(R.id.loading_text)).getText().toString());
		assertEquals("糖糖", text(cells(live).getView(0, null, live.listView), R.id.kklive_citem_name1));
		assertEquals(View.VISIBLE, live.findViewById(R.id.kklive_list).getVisibility());
	}

	@Test
	public void aRoomOfLevelZeroShowsWithoutTheIconOfTheRowBefore() throws Exception {
		LiveServer.User room = StubServers.live.user(10003);
		int level = room.actorLevel;
		room.actorLevel = 0; // a new actor
		try {
			KKlive live = openTab();
			assertTrue(shown(live));
			// the list hands the second row's view back for the first
			View row = cells(live).getView(1, null, live.listView);
			cells(live).getView(0, row, live.listView);
			assertEquals("阿紫", text(row, R.id.kklive_citem_name3));
			assertNull(((ImageView) row.findViewById(R.id.kklive_citem_level3)).getDrawable());
			assertNotNull(((ImageView) row.findViewById(R.id.kklive_citem_level1)).getDrawable());
		} finally {
			room.actorLevel = level;
		}
	}

	/** the requests the server got for this path */
	static long asked(String path) {
		return StubServers.live.received().stream().filter(r -> r.equals("GET " + path)).count();
	}

	@Test
	public void aPosterThatFailsIsAskedForAFewTimesOnly() throws Exception {
		LiveServer.User room = StubServers.live.user(10002);
		String poster = room.poster;
		room.poster = StubServers.live.base() + "/file/gone.png"; // not on the server
		// no card: the posters come from the server, not from the card's copies
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		try {
			KKlive live = openTab();
			assertTrue(shown(live));
			waitFor(() -> false, 2000);
			long asked = asked("/file/gone.png");
			assertTrue(asked > 0);
			// no more tries once the few are spent
			waitFor(() -> false, 2000);
			assertEquals(asked, asked("/file/gone.png"));
		} finally {
			room.poster = poster;
		}
	}

	@Test
	public void initSetsUpThePlatformOnceAndKeepsTheSession() throws Exception {
		File platform = new File("/data/data/com.ralvifen.mala/platform/libandroidplat.so");
		long before = System.currentTimeMillis() / 1000 * 1000;
		KKlive live = start(KKlive.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		assertTrue(UserSession.isInitialized());
		assertEquals(live.getResources().getDisplayMetrics().widthPixels, AppConfig.screenWidth);
		assertTrue(platform.lastModified() >= before);
		assertEquals(new File("/data/data/com.ralvifen.mala/lib/libandroidplat_4.3.so").length(), platform.length());
		// opening the tab again keeps the live session
		UserSession.getInstance().setToken("live-token");
		start(KKlive.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		assertEquals("live-token", UserSession.getInstance().getToken());
	}
}
