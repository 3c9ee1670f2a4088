/*
 * Robolectric tests of the way into the app: Main routing to the landing screen or to Surrounding,
 * the landing grid and its profile link, portrait download retries, logging in, the
 * forgotten-password flow and the tab bar. Each test drives real activities against the stub
 * servers. It asserts on the stub servers' recorded state (serials, reset mails, IM logins) as
 * well as on the intents the screens start. Server-dependent results are awaited with waitFor, and
 * immediate checks cover only local validation.
 */
package com.ralvifen.mala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvifen.mala.db.DBManager;
import com.ralvifen.mala.service.MiduService;
import com.ralvifen.mala.ui.Chat_main;
import com.ralvifen.mala.ui.ForgetPw;
import com.ralvifen.mala.ui.Login;
import com.ralvifen.mala.ui.NoAccountActivity;
import com.ralvifen.mala.ui.Surrounding;
import com.ralvifen.mala.ui.UserInfor;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;
import com.ralvifen.stub.AppState;
import com.ralvifen.stub.StubServers;
import com.sun.net.httpserver.HttpServer;

/** Start, logged-out landing, log in and forgotten password, the tab bar */
public class StartTest extends AppTest {

	/**
	 * Without a stored account, Main opens NoAccountActivity. The serial in Constants.myInfo must
	 * also be registered on the stub app server.
	 */
	@Test
	public void startWithoutAccountOpensLandingWithSerial() throws Exception {
		Main main = start(Main.class);
		Intent next = nextStarted(main, 10000);
		assertEquals(NoAccountActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(StubServers.app.state.serials.containsKey(Constants.myInfo.getSerial()));
	}

	@Test
	public void startWithStoredAccountOpensSurrounding() throws Exception {
		storeAccount(user("dawei@mala.example"));
		// a second launch is a new process: the serial is stored, no server address is configured yet
		Constants.HTTP_URL = null;
		Intent next = nextStarted(start(Main.class), 10000);
		assertEquals(Surrounding.class.getName(), next.getComponent().getClassName());
		// its automatic log-in reaches the server
		start(Surrounding.class, next);
		// Common.online turns true only after Surrounding's automatic log-in has reached the
		// server.
		assertTrue(waitFor(() -> Common.online, 10000));
	}

	@Test
	public void landingShowsNearbyPeopleAndOpensProfile() throws Exception {
		NoAccountActivity landing = start(NoAccountActivity.class);
		GridView grid = (GridView) landing.findViewById(R.id.grid);
		// The grid fills after the server replies, so the test waits until the first item has a
		// name before reading the order.
		assertTrue(waitFor(() -> ((UserFriend) grid.getAdapter().getItem(0)).getName() != null, 10000));
		// nearest first: 小美 is the closest seeded user, 青青 was seen two days ago and is still listed (a week)
		UserFriend first = (UserFriend) grid.getAdapter().getItem(0);
		assertEquals("小美", first.getName());
		// The profile intent carries the clicked person as the parcelable extra friend, compared
		// here by user id.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent profile = shadowOf(landing).getNextStartedActivity();
		assertEquals(UserInfor.class.getName(), profile.getComponent().getClassName());
		assertEquals(first.getUser_id(), ((UserFriend) profile.getParcelableExtra("friend")).getUser_id());
	}

	@Test
	public void aPortraitThatCannotBeFetchedIsTriedThreeTimes() throws Exception {
		AtomicInteger asked = new AtomicInteger();
		// Port 0 lets the system pick a free port. Every request is counted and answered with 404
		// and no body (length -1).
		HttpServer gone = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gone.createContext("/", ex -> {
			asked.incrementAndGet();
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		gone.start();
		try {
			NoAccountActivity landing = start(NoAccountActivity.class);
			BackPicThread.getInstance().add("http://127.0.0.1:" + gone.getAddress().getPort() + "/gone.png",
					Util.getSdcardDir(landing) + "gone.png", landing, "1", "gone");
			// After the third request arrives, one more second passes without a fourth, so the
			// count is exactly three.
			assertTrue(waitFor(() -> asked.get() >= 3, 10000));
			Thread.sleep(1000);
			assertEquals(3, asked.get());
		} finally {
			// Stopping with no delay in finally frees the port even when an assertion failed.
			gone.stop(0);
		}
	}

	/**
	 * A successful login opens Surrounding, sets Constants.myInfo to the user's id and queues a
	 * MiduService start.
	 */
	@Test
	public void loginReachesSurroundingAndConnectsIm() throws Exception {
		AppState.User dawei = user("dawei@mala.example");
		Login login = start(Login.class);
		((EditText) login.findViewById(R.id.name)).setText(dawei.login);
		((EditText) login.findViewById(R.id.password)).setText("123456");
		click(login, R.id.login);
		Intent next = nextStarted(login, 10000);
		assertEquals(Surrounding.class.getName(), next.getComponent().getClassName());
		assertEquals(dawei.id, Constants.myInfo.getUser_id());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MiduService.class.getName(), service.getComponent().getClassName());
		// the host starts the service as Android would; it logs in over the IM socket
		Robolectric.buildService(MiduService.class, service).create().startCommand(0, 1);
		// The IM stub must see 1141 within 10 s and then report the user online.
		assertNotNull(StubServers.im.waitFor(1141, 10000));
		assertTrue(waitFor(() -> StubServers.im.isOnline(dawei.id), 10000));
	}

	/**
	 * The password contains + and &, both special in URL query encoding, and must still log in
	 * unchanged. The user is added only when it is not already seeded, so it is never added twice.
	 */
	@Test
	public void passwordWithPlusAndAmpersandLogsIn() throws Exception {
		if (user("meimei@mala.example") == null)
			StubServers.app.addUser("meimei@mala.example", "mei+1&2", "美美", 2, null, null, 0, 0);
		Login login = start(Login.class);
		((EditText) login.findViewById(R.id.name)).setText("meimei@mala.example");
		((EditText) login.findViewById(R.id.password)).setText("mei+1&2");
		click(login, R.id.login);
		assertEquals(Surrounding.class.getName(), nextStarted(login, 10000).getComponent().getClassName());
	}

	/**
	 * An empty name is rejected at once on the device. A wrong password goes to the server, which
	 * answers 密码错误, and no screen is started.
	 */
	@Test
	public void wrongPasswordAndEmptyFieldsShowMessages() throws Exception {
		Login login = start(Login.class);
		click(login, R.id.login);
		assertTrue(toastShown("请输入用户名"));
		((EditText) login.findViewById(R.id.name)).setText("dawei@mala.example");
		((EditText) login.findViewById(R.id.password)).setText("654321");
		click(login, R.id.login);
		assertTrue(waitFor(() -> toastShown("密码错误"), 10000));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	/**
	 * An empty address gives 请输入注册邮箱 at once. A filled-in one must appear in the stub's resetMails
	 * before the success toast is checked.
	 */
	@Test
	public void forgottenPasswordSendsResetMail() throws Exception {
		ForgetPw forget = start(ForgetPw.class);
		click(forget, R.id.confirm);
		assertTrue(toastShown("请输入注册邮箱"));
		((EditText) forget.findViewById(R.id.email)).setText("lanlan@mala.example");
		click(forget, R.id.confirm);
		assertTrue(waitFor(() -> StubServers.app.state.resetMails.contains("lanlan@mala.example"), 10000));
		assertTrue(waitFor(() -> toastShown("密码重置链接已发送到你注册的邮箱里，请注意查收"), 5000));
	}

	/**
	 * An address containing + must reach the server unchanged for the stub to record the reset
	 * mail.
	 */
	@Test
	public void forgottenPasswordOfAnAddressWithPlusSendsResetMail() throws Exception {
		if (user("xiaoyu+mala@mala.example") == null)
			StubServers.app.addUser("xiaoyu+mala@mala.example", "123456", "小雨", 2, null, null, 0, 0);
		ForgetPw forget = start(ForgetPw.class);
		((EditText) forget.findViewById(R.id.email)).setText("xiaoyu+mala@mala.example");
		click(forget, R.id.confirm);
		assertTrue(waitFor(() -> StubServers.app.state.resetMails.contains("xiaoyu+mala@mala.example"), 10000));
	}

	/**
	 * The test seeds one session with 3 unread messages. It expects the tab bar badge to show 3,
	 * the chat tab to open Chat_main, the kk tab to open an activity from another package by class
	 * name, and the current tab to start nothing.
	 */
	@Test
	public void tabBarOpensTabsAndShowsUnread() throws Exception {
		AppState.User dawei = user("dawei@mala.example");
		storeAccount(dawei);
		SQLiteDatabase db = new DBManager(RuntimeEnvironment.getApplication()).openDatabase();
		db.execSQL("insert into talk_session(user_id, talk_id, talk_type, to_id, name, unread) values(?, '010002', 0, '10002', '小美', 3)",
				new Object[] { dawei.id });
		db.close();
		Surrounding surrounding = start(Surrounding.class);
		while (shadowOf(surrounding).getNextStartedActivity() != null)
			; // the first-run shortcut offer
		assertEquals("3", ((TextView) surrounding.findViewById(R.id.unreadnum)).getText().toString());
		click(surrounding, R.id.menu_chat);
		Intent chat = shadowOf(surrounding).getNextStartedActivity();
		assertEquals(Chat_main.class.getName(), chat.getComponent().getClassName());
		click(surrounding, R.id.menu_kklive);
		assertEquals("com.ralvifen.kk.KKlive", shadowOf(surrounding).getNextStartedActivity().getComponent().getClassName());
		click(surrounding, R.id.menu_surrounding);
		assertEquals(null, shadowOf(surrounding).getNextStartedActivity());
	}
}
