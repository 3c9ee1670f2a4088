/*
 * Drives the chat window, the conversation list, the chat history and the background service end
 * to end under Robolectric, against the IM server and app server of StubServers. Chat tests start
 * with login, which stores an account, marks the app online and starts MiduService, then waits
 * until the IM server sees the user online. mark and sentMark count the IM server's received and
 * sent messages at the start, so recv and sentTo look only at this test's traffic. The app's
 * threads run in real time while the main looper's clock is moved by hand, so every check polls
 * through shown, waitFor or until. The @After methods stop the singleton socket client and
 * interrupt leftover send-check threads, so that none of them runs on into the next test.
 */
package com.ralvifen.mala;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.service.MiduService;
import com.ralvifen.mala.ui.ChatHistory;
import com.ralvifen.mala.ui.ChatWindow;
import com.ralvifen.mala.ui.Chat_main;
import com.ralvifen.mala.ui.Friend_main;
import com.ralvifen.mala.ui.UserInfor;
import com.ralvifen.mala.ui.common.ChatDetail;
import com.ralvifen.mala.ui.common.TalkSession;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.ui.group.Add2GroupVerify;
import com.ralvifen.mala.ui.group.GroupStatusL;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;
import com.ralvifen.stub.AppState;
import com.ralvifen.stub.GroupDiaryFunctions;
import com.ralvifen.stub.ImServer;
import com.ralvifen.stub.StubServers;

/** Conversations, chat over the IM socket, background push */
public class ChatTest extends AppTest {

	/**
	 * The application that every helper here stores into, queries and sends broadcasts through.
	 */
	final Application APP = RuntimeEnvironment.getApplication();
	/** messages the stand-in got, and sent, before this test */
	int mark, sentMark;

	@Before
	public void newProcess() {
		// app state a new process starts with
		Constants.notifications.clear();
		// hiddenAppNotifiesAndReportsDelivered sets this to true; without the reset its value
		// would leak into whichever test runs next.
		Constants.IS_HIDDEN = false;
		// login waits for this to reach 2, so it must start below 2 for that wait to show that
		// this test's IM log-in happened.
		Constants.login_midu = 0;
		// Only sentMark is set here; mark is set in login, so that traffic sent before a test logs
		// in (as in conversationsOpenAndDelete) is not counted by recv.
		sentMark = StubServers.im.sent().size();
	}

	/** logs in as the app does after the HTTP log-in: account stored, online, MiduService started by the system */
	AppState.User login(String name) throws Exception {
		// Stops any client an earlier login in the same test left running, so login can be called
		// twice in one test, as emptyTextOrNoConnectionSendsNothing does.
		logout();
		AppState.User u = user(name);
		// storeAccount writes only id, login name and password and reloads Constants.myInfo from
		// that row, so the nickname has to be set afterwards.
		storeAccount(u);
		Constants.myInfo.setNickname(u.name);// from the log-in's answer
		// Taken before the service starts, so the app's own log-in traffic falls after mark and
		// recv sees every message of this session.
		mark = StubServers.im.received().size();
		Common.online = true;
		// Starts the service the way the system does: create, then one start command with flags 0
		// and start id 1.
		Robolectric.buildService(MiduService.class).create().startCommand(0, 1);
		// Two conditions must both hold: the IM server lists the user as online, and
		// Constants.login_midu has moved from 0 (set in newProcess) to 2. The wait lasts at most
		// 10 s of real time.
		assertTrue(waitFor(() -> StubServers.im.isOnline(u.id) && Constants.login_midu == 2, 10000));
		return u;
	}

	/**
	 * Also runs after every test, because MainSocketClient is a singleton whose threads and state
	 * outlive a single test.
	 */
	@After
	public void logout() throws Exception {
		MainSocketClient c = MainSocketClient.getInstance();
		c.stopWork();
		// Clears the peer the client was told it is talking to, so the next test's ChatWindow
		// starts with none.
		c.setTalking(null);
		// listener is null when no client was ever started; otherwise this waits up to 10 s for
		// its thread to end, so no listener survives into the next test.
		assertTrue(waitFor(() -> c.listener == null || !c.listener.isAlive(), 10000));
	}

	/** ends this process's 60 s checks of sent messages now, so that none writes into a later test's database */
	@After
	public void endSendChecks() throws Exception {
		// Each round interrupts every thread whose stack mentions CheckSendStatusTask and ends
		// once a pass finds none. The round runs three times, so a check that starts after one
		// round ends is still caught.
		for (int i = 0; i < 3; i++)
			waitFor(() -> {
				boolean found = false;
				// Threads are matched by their stack text because the test holds no reference to
				// them.
				for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
					if (Arrays.toString(t.getValue()).contains("CheckSendStatusTask")) {
						t.getKey().interrupt();
						found = true;
					}
				// True only when this pass saw no matching thread; a thread that keeps running
				// despite the interrupt keeps the loop going until the 2 s are over.
				return !found;
			}, 2000);
	}

	/**
	 * Opens a one-to-one chat whose "friend" extra is a UserFriend holding only the peer's id and
	 * name.
	 */
	static ChatWindow chat(AppState.User peer) {
		UserFriend f = new UserFriend();
		f.setUser_id(peer.id);
		f.setName(peer.name);
		return start(ChatWindow.class, new Intent().putExtra("friend", f));
	}

	/** runs the app (2 s of looper time a step: ChatWindow reloads on a 2 s tick) until done */
	static boolean shown(BooleanSupplier done) throws InterruptedException {
		// 15 s of real time at most; each pass also sleeps 50 ms so the app's own threads can make
		// progress.
		long end = System.currentTimeMillis() + 15000;
		do {
			// Moving the clock 2 s per pass makes ChatWindow's 2 s reload fire at least once per
			// pass.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// row(list, -1) on an empty adapter asks for position -1 and throws; any
			// RuntimeException counts as not done yet, while an AssertionError, being an Error,
			// still ends the test.
			try {
				if (done.getAsBoolean())
					return true;
			} catch (RuntimeException e) {
				// the list is still empty
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** the first message with this command id the stand-in got from the app in this test */
	ImServer.Msg recv(int cmd, Predicate<ImServer.Msg> p) throws InterruptedException {
		// A one-element array, because a lambda cannot assign to a local variable of the enclosing
		// method.
		ImServer.Msg[] r = new ImServer.Msg[1];
		shown(() -> {
			List<ImServer.Msg> l = StubServers.im.received();
			// Scans only what arrived after mark, in arrival order, so the first match wins. The
			// assignment inside the return stores it and yields true, since a list element m is
			// never null.
			for (ImServer.Msg m : l.subList(mark, l.size()))
				if (m.cmd == cmd && p.test(m))
					return (r[0] = m) != null;
			return false;
		});
		// Null when nothing matched within shown's 15 s; callers then fail on assertNotNull or on
		// a null dereference.
		return r[0];
	}

	/** the last message with this command id the stand-in sent (or keeps) for user to in this test, waiting for one */
	ImServer.Msg sentTo(String to, int cmd) throws InterruptedException {
		// Unlike recv there is no early return: each match overwrites r[0], so the newest match is
		// kept, and the wait lasts 10 s.
		ImServer.Msg[] r = new ImServer.Msg[1];
		waitFor(() -> {
			List<ImServer.Msg> l = StubServers.im.sent();
			for (ImServer.Msg m : l.subList(sentMark, l.size()))
				if (m.cmd == cmd && to.equals(m.user))
					r[0] = m;
			return r[0] != null;
		}, 10000);
		return r[0];
	}

	/** the view of row i of a list (-1: the last), as the adapter draws it */
	static View row(ListView l, int i) {
		// i = -1 with 5 rows asks for position 4, the last, and -2 asks for 3. With a null
		// convertView the adapter builds a fresh view, so it shows the adapter's current data
		// whatever is on screen.
		ListAdapter a = l.getAdapter();
		return a.getView(i < 0 ? a.getCount() + i : i, null, l);
	}

	/** the drawable resource an ImageView of a row shows */
	static int icon(View row, int id) {
		ImageView v = (ImageView) row.findViewById(id);
		// 0 when the row has no such view or the view shows nothing; Android resource ids are
		// never 0, so that never equals a real drawable. Otherwise it is the resource the drawable
		// was loaded from.
		return v == null || v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** the list position whose row shows this text in view id, or -1 */
	static int find(ListView l, int id, String s) {
		// text(View, int) returns null for a row without view id, and s.equals(null) is false, so
		// such rows are skipped.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (s.equals(text(row(l, i), id)))
				return i;
		return -1;
	}

	/** long-presses row pos and picks a context-menu item, as the user does */
	static void menu(ListView l, int pos, String item) {
		// Idling first lets the list lay out its rows; setSelection then brings pos on screen, and
		// a second idle lays it out there.
		shadowOf(Looper.getMainLooper()).idle();
		l.setSelection(pos);
		shadowOf(Looper.getMainLooper()).idle();
		// Children are counted from the first visible row: pos 12 with row 10 first on screen is
		// child 2.
		l.getChildAt(pos - l.getFirstVisiblePosition()).performLongClick();
		// The long press opens the context menu as an AlertDialog. Every item whose title equals
		// item is clicked, and nothing happens when no title matches.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (item.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString()))
				items.performItemClick(null, i, i);
		// Runs the main-thread work the picked item queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** a message stored as ChatWindow stores an outgoing one, with the given send status */
	String store(AppState.User peer, String content, int status) {
		// Direct 0 together with the given send status is written straight into the database, so a
		// test can have, for example, a failed message (-1) without any network traffic.
		ChatDetail cd = new ChatDetail();
		cd.setDirect(0);
		// The talk id is the peer id with a leading "0": a peer id "u5" gives "0u5".
		cd.setTalk_id("0" + peer.id);
		// Built from Constants.myInfo's user id, so login or storeAccount must have run first.
		cd.setContent_id(Util.getMessageId(Constants.myInfo.getUser_id()));
		cd.setSendstatus((byte) status);
		cd.setCont_type((byte) 0);
		cd.setUser_id(peer.id);
		cd.setContent(content);
		DBUtils.addMsg(APP, cd, peer.id, false, "", Util.getDBDateString(new Date()), "", "", "");
		// Callers match this id against the messageId of what the app sends, and look up its
		// status with DBUtils.getTalkContent.
		return cd.getContent_id();
	}

	Notification notification() {
		NotificationManager nm = (NotificationManager) APP.getSystemService(Context.NOTIFICATION_SERVICE);
		// The app's notification posted under the id R.string.app_name, or null while none is
		// posted.
		return shadowOf(nm).getNotification(R.string.app_name);
	}

	// ---------------------------------------------------------------- chat

	@Test
	public void textReachesPeerAndShowsReports() throws Exception {
		AppState.User me = login("dawei@mala.example"), peer = user("xiaomei@mala.example");
		ChatWindow w = chat(peer);
		((EditText) w.findViewById(R.id.msg_ev)).setText("晚上一起吃饭吗");
		click(w, R.id.send_bt);
		// The same text must arrive from the app as 1301 and leave the IM server for the peer as
		// 1601, addressed to the peer's id.
		ImServer.Msg sent = recv(1301, m -> true);
		assertEquals("晚上一起吃饭吗", sent.text("content"));
		assertEquals(peer.id, sent.list("toList").get(0).get("toId"));
		assertEquals("晚上一起吃饭吗", sentTo(peer.id, 1601).text("content"));
		ListView list = (ListView) w.findViewById(R.id.paopaolist);
		// The last row's status icon has to go from f, to s after the IM server reports 1642 for
		// the sent messageId, to d after it reports 1643.
		assertTrue(shown(() -> list.getAdapter().getCount() > 0 && icon(row(list, -1), R.id.sendstatus) == R.drawable.f));
		assertEquals("晚上一起吃饭吗", text(row(list, -1), R.id.msg));
		StubServers.im.report(1642, peer.id, me.id, sent.get("messageId"));
		assertTrue(shown(() -> icon(row(list, -1), R.id.sendstatus) == R.drawable.s));
		StubServers.im.report(1643, peer.id, me.id, sent.get("messageId"));
		assertTrue(shown(() -> icon(row(list, -1), R.id.sendstatus) == R.drawable.d));
	}

	@Test
	public void messageFromPeerIsShownAndReportedRead() throws Exception {
		AppState.User me = login("dawei@mala.example"), peer = user("xiaomei@mala.example");
		ChatWindow w = chat(peer);
		StubServers.im.sendText(peer.id, me.id, "你到哪儿了");
		ListView list = (ListView) w.findViewById(R.id.paopaolist);
		assertTrue(shown(() -> list.getAdapter().getCount() > 0 && "你到哪儿了".equals(text(row(list, -1), R.id.msg))));
		// The messageId comes from what the IM server sent to me, since that is the message the
		// app received; the app must answer with 1643 for that id, addressed to the peer.
		String id = sentTo(me.id, 1601).get("messageId");
		assertNotNull(recv(1643, m -> id.equals(m.get("messageId")) && peer.id.equals(m.get("toId"))));
	}

	@Test
	public void pictureFromGalleryReachesPeer() throws Exception {
		login("dawei@mala.example");
		AppState.User peer = user("xiaomei@mala.example");
		ChatWindow w = chat(peer);
		click(w, R.id.chatmore);
		// The chatmore button opens a popup window; its select item starts a picker for a result
		// rather than sending anything.
		shadowOf(APP).getLatestPopupWindow().getContentView().findViewById(R.id.select).performClick();
		Intent pick = shadowOf(w).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File img = new File(APP.getCacheDir(), "photo.png");
		// A real 120×90 PNG, so the app has a decodable file behind the Uri it gets back.
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", img);
		shadowOf(w).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
		ImServer.Msg pic = recv(1303, m -> true);
		// The picture must reach the IM server as non-empty Base64 content, and the peer must get
		// a 1603 carrying a fileUrl.
		assertTrue(Base64.getDecoder().decode(pic.get("fileContent")).length > 0);
		assertNotNull(sentTo(peer.id, 1603).text("fileUrl"));
		ListView list = (ListView) w.findViewById(R.id.paopaolist);
		assertTrue(shown(() -> icon(row(list, -1), R.id.sendstatus) == R.drawable.f));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)// the gallery decodes the camera's photo
	public void photoFromCameraReachesPeer() throws Exception {
		login("dawei@mala.example");
		AppState.User peer = user("xiaomei@mala.example");
		ChatWindow w = chat(peer);
		click(w, R.id.chatmore);
		shadowOf(APP).getLatestPopupWindow().getContentView().findViewById(R.id.photo).performClick();
		Intent shoot = shadowOf(w).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", shoot.getAction());
		// the camera writes the photo where the code asked
		Uri out = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture intent names the output file in EXTRA_OUTPUT; the test writes an 80×60 PNG
		// there, as a camera would.
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", new File(out.getPath()));
		// the device's media store keeps what the code puts into the gallery
		ByteArrayOutputStream gallery = new ByteArrayOutputStream();
		// The next insert into the content resolver gets id 7, so the Uri the app receives is
		// EXTERNAL_CONTENT_URI/7. Writes to that Uri go into gallery, and each read replays the
		// bytes written so far.
		Uri saved = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		shadowOf(w.getContentResolver()).setNextDatabaseIdForInserts(7);
		shadowOf(w.getContentResolver()).registerOutputStream(saved, gallery);
		shadowOf(w.getContentResolver()).registerInputStreamSupplier(saved, () -> new ByteArrayInputStream(gallery.toByteArray()));
		// No result data: the photo is already in the file the app named.
		shadowOf(w).receiveResult(shoot, Activity.RESULT_OK, null);
		assertTrue(Base64.getDecoder().decode(recv(1303, m -> true).get("fileContent")).length > 0);
		assertNotNull(sentTo(peer.id, 1603).text("fileUrl"));
		ListView list = (ListView) w.findViewById(R.id.paopaolist);
		assertTrue(shown(() -> icon(row(list, -1), R.id.sendstatus) == R.drawable.f));
	}

	@Test
	public void emojiFromPanelIsSent() throws Exception {
		login("dawei@mala.example");
		ChatWindow w = chat(user("xiaomei@mala.example"));
		click(w, R.id.emo);
		assertEquals(View.VISIBLE, w.findViewById(R.id.emowindow).getVisibility());
		GridView[] grid = new GridView[1];
		// The panel's grid gets its items only after the looper runs, so the search is repeated
		// inside shown.
		assertTrue(shown(() -> (grid[0] = grid(w.findViewById(R.id.emowindow))) != null));
		// Clicking the first emoji fills the edit box; whatever text that puts there must be sent
		// unchanged.
		grid[0].performItemClick(grid[0].getAdapter().getView(0, null, grid[0]), 0, 0);
		String typed = ((EditText) w.findViewById(R.id.msg_ev)).getText().toString();
		assertFalse(typed.isEmpty());
		click(w, R.id.send_bt);
		assertEquals(typed, recv(1301, m -> true).text("content"));
	}

	/** the first emoji grid with items under v */
	static GridView grid(View v) {
		// Depth-first: the view itself if it is a GridView with at least one item, otherwise the
		// first such grid among its children, in child order.
		if (v instanceof GridView && ((GridView) v).getAdapter() != null && ((GridView) v).getAdapter().getCount() > 0)
			return (GridView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (grid(((ViewGroup) v).getChildAt(i)) != null)
				return grid(((ViewGroup) v).getChildAt(i));
		return null;
	}

	@Test
	public void copyAndForwardFromMenu() throws Exception {
		AppState.User me = login("dawei@mala.example"), peer = user("xiaomei@mala.example");
		ChatWindow w = chat(peer);
		StubServers.im.sendText(peer.id, me.id, "记一下这个地址");
		ListView list = (ListView) w.findViewById(R.id.paopaolist);
		assertTrue(shown(() -> find(list, R.id.msg, "记一下这个地址") >= 0));
		// 复制 copies the message; the text must then be on the clipboard.
		menu(list, find(list, R.id.msg, "记一下这个地址"), "复制");
		assertEquals("记一下这个地址", ((ClipboardManager) w.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// 转发 forwards: the started Friend_main intent carries from=7 and a messageid, and that id
		// must resolve in the database to the same text.
		menu(list, find(list, R.id.msg, "记一下这个地址"), "转发");
		Intent it = shadowOf(w).getNextStartedActivity();
		assertEquals(Friend_main.class.getName(), it.getComponent().getClassName());
		assertEquals(7, it.getIntExtra("from", -1));
		assertEquals("记一下这个地址", DBUtils.getTalkContent(APP, it.getStringExtra("messageid")).getContent());
	}

	@Test
	public void heldVoiceMessageReachesPeer() throws Exception {
		login("dawei@mala.example");
		AppState.User peer = user("xiaomei@mala.example");
		ChatWindow w = chat(peer);
		click(w, R.id.speak_bt);
		View hold = w.findViewById(R.id.start);
		assertEquals(View.VISIBLE, hold.getVisibility());
		// Pressing starts a recording into a new file in the record folder, and the test expects
		// exactly one file there.
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// the device's recorder fills the file the code gave it
		File[] rec = new File(Util.getSdcardDir(w) + "record").listFiles();
		assertEquals(1, rec.length);
		// These bytes replace the recording, so the test can check that exactly this content is
		// sent.
		byte[] sound = "#!AMR\n0123456789".getBytes();
		Files.write(rec[0].toPath(), sound);
		long down = System.currentTimeMillis();
		// Keeps the button down for more than 1.6 s of real time while the looper clock moves 50
		// ms per step.
		waitFor(() -> System.currentTimeMillis() - down > 1600, 5000);// held for more than a second
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ImServer.Msg voice = recv(1304, m -> true);
		assertArrayEquals(sound, Base64.getDecoder().decode(voice.get("fileContent")));
		// A hold of over 1.6 s must be reported as at least 2; the row then shows that duration
		// followed by a double quote, e.g. 2".
		assertTrue(Integer.parseInt(voice.get("fileTime")) >= 2);
		assertEquals(voice.get("fileContent"), sentTo(peer.id, 1604).get("fileContent"));
		ListView list = (ListView) w.findViewById(R.id.paopaolist);
		assertTrue(shown(() -> icon(row(list, -1), R.id.sendstatus) == R.drawable.f));
		assertEquals(voice.get("fileTime") + "\"", text(row(list, -1), R.id.record_dr));
	}

	@Test
	public void locationReachesPeerWithMap() throws Exception {
		login("dawei@mala.example");
		AppState.User peer = user("xiaomei@mala.example");
		ChatWindow w = chat(peer);
		click(w, R.id.chatmore);
		shadowOf(APP).getLatestPopupWindow().getContentView().findViewById(R.id.location_rl).performClick();
		ImServer.Msg loc = recv(1306, m -> true);
		// The expected latitude is the mala.lat system property, or 39.9087 when that is unset;
		// the peer's 1606 must carry the same longitude.
		assertEquals(System.getProperty("mala.lat", "39.9087"), loc.get("latitude"));
		assertEquals(loc.get("longitude"), sentTo(peer.id, 1606).get("longitude"));
		ListView list = (ListView) w.findViewById(R.id.paopaolist);
		// sent, and the map picture of the place fetched into the row
		assertTrue(shown(() -> icon(row(list, -1), R.id.sendstatus) == R.drawable.f
				&& ((ImageView) row(list, -1).findViewById(R.id.pic)).getDrawable() != null
				&& icon(row(list, -1), R.id.pic) != R.drawable.unlocation));
	}

	@Test
	public void incomingPictureVoiceAndLocationAreShown() throws Exception {
		AppState.User me = login("dawei@mala.example"), peer = user("qingqing@mala.example");
		ChatWindow w = chat(peer);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		// Picture, voice and location arrive in that order, so they end up in rows -3, -2 and -1.
		StubServers.im.sendMedia(peer.id, me.id, 1603, Map.of("fileName", "p1.png", "fileSize", "" + png.size(),
				"fileContent", Base64.getEncoder().encodeToString(png.toByteArray())));
		StubServers.im.sendMedia(peer.id, me.id, 1604, Map.of("fileName", "v1.aac", "fileSize", "6",
				"fileContent", Base64.getEncoder().encodeToString("#!AMR\n".getBytes()), "fileTime", "3"));
		StubServers.im.sendMedia(peer.id, me.id, 1606, Map.of("latitude", "39.91", "longitude", "116.4"));
		ListView list = (ListView) w.findViewById(R.id.paopaolist);
		// The location row is last; it must show its time view and a map picture before the
		// earlier rows are checked.
		assertTrue(shown(() -> row(list, -1).findViewById(R.id.totime) != null
				&& ((ImageView) row(list, -1).findViewById(R.id.pic)).getDrawable() != null));
		assertEquals("3\"", text(row(list, -2), R.id.record_dr));
		// The app must answer 1643 to the peer once for each of the three messages.
		assertTrue(waitFor(() -> StubServers.im.received().subList(mark, StubServers.im.received().size()).stream()
				.filter(m -> m.cmd == 1643 && peer.id.equals(m.get("toId"))).count() == 3, 5000));
		// the picture comes as a thumbnail; tapping download fetches the full one
		View pic = row(list, -3);
		// The picture arrives without its full image; tapping the last child of the download bar
		// must fetch it into the row.
		assertNull(((ImageView) pic.findViewById(R.id.pic)).getDrawable());
		ViewGroup bar = (ViewGroup) pic.findViewById(R.id.down_barll);
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		assertTrue(shown(() -> ((ImageView) row(list, -3).findViewById(R.id.pic)).getDrawable() != null));
	}

	@Test
	public void blacklistReportAndClearFromMenu() throws Exception {
		AppState.User me = login("dawei@mala.example"), peer = user("ahui@mala.example");
		ChatWindow w = chat(peer);
		StubServers.im.sendText(peer.id, me.id, "买不买保险");
		ListView list = (ListView) w.findViewById(R.id.paopaolist);
		assertTrue(shown(() -> find(list, R.id.msg, "买不买保险") >= 0));
		click(w, R.id.history);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && String.valueOf(
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).startsWith("阿辉列入黑名单"), 10000));
		// The app server keys blacklist entries as "<who>><whom>", here my id, '>', the peer's id.
		assertTrue(StubServers.app.state.blacks.contains(me.id + ">" + peer.id));
		click(w, R.id.history);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);// 广告
		assertTrue(waitFor(() -> toastShown("举报成功"), 10000));
		// The newest report must name the peer as its second element.
		assertEquals(peer.id, StubServers.app.state.reports.get(StubServers.app.state.reports.size() - 1)[1]);
		click(w, R.id.history);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(shown(() -> list.getAdapter().getCount() == 0));
	}

	@Test
	public void chatOpenedWhileNotLoggedInStillBlacklistsAndStopsPollingWhenClosed() throws Exception {
		AppState.User me = login("dawei@mala.example"), peer = user("ahui@mala.example");
		// Logged out, and the blacklist entry from an earlier test removed, so the entry checked
		// below can only come from this test.
		logout();
		StubServers.app.state.blacks.remove(me.id + ">" + peer.id);
		UserFriend f = new UserFriend();
		f.setUser_id(peer.id);
		f.setName(peer.name);
		ActivityController<ChatWindow> c = Robolectric.buildActivity(ChatWindow.class, new Intent().putExtra("friend", f)).setup();
		// the friend's online status waits for the IM log-in; the menu's tasks don't wait behind it
		click(c.get(), R.id.history);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		assertTrue(waitFor(() -> StubServers.app.state.blacks.contains(me.id + ">" + peer.id), 10000));
		// mHander and mRunnable are ChatWindow's private handler and its repeating reload task,
		// read by reflection.
		Field handler = ChatWindow.class.getDeclaredField("mHander"), poll = ChatWindow.class.getDeclaredField("mRunnable");
		handler.setAccessible(true);
		poll.setAccessible(true);
		// After destroy, the reload task must no longer be queued on that handler.
		c.pause().stop().destroy();
		assertFalse(((Handler) handler.get(c.get())).hasCallbacks((Runnable) poll.get(c.get())));
	}

	@Test
	public void onlyAnAcceptedFollowNotifiesTheFollowed() throws Exception {
		AppState.User me = login("dawei@mala.example"), peer = user("xiaomei@mala.example");
		AppState st = StubServers.app.state;
		// The peer blacklists me, so the first follow is refused.
		st.unfollow(me.id, peer.id);
		st.black(peer.id, me.id);
		try {
			UserFriend f = new UserFriend();
			f.setUser_id(peer.id);
			UserInfor ui = start(UserInfor.class, new Intent().putExtra("friend", f).putExtra("self", false));
			assertTrue(waitFor(() -> "小美".equals(text(ui, R.id.name)), 10000));
			// refused: the peer has blacklisted me
			click(ui, R.id.addnotice_ll);
			// The refusal must show its toast and enable the follow button again.
			assertTrue(waitFor(() -> toastShown("对方已将你加入黑名单") && ui.findViewById(R.id.addnotice_ll).isEnabled(), 10000));
			// accepted: one notice, and none from the refused one
			st.blacks.remove(peer.id + ">" + me.id);
			click(ui, R.id.addnotice_ll);
			assertTrue(waitFor(() -> st.follows(me.id, peer.id) && "取消关注".equals(text(ui, R.id.addnotice_tv)), 10000));
			assertNotNull(recv(1619, m -> peer.id.equals(m.get("toId"))));
			// Only one 1619 within 2 s: the refused attempt must have sent none.
			assertFalse(waitFor(() -> StubServers.im.received().subList(mark, StubServers.im.received().size()).stream()
					.filter(m -> m.cmd == 1619).count() > 1, 2000));
		} finally {
			// Undoes both changes to the app server's state, even when an assertion failed.
			st.blacks.remove(peer.id + ">" + me.id);
			st.unfollow(me.id, peer.id);
		}
	}

	@Test
	public void failedMessageIsResentFromMenu() throws Exception {
		login("dawei@mala.example");
		AppState.User peer = user("xiaomei@mala.example");
		// A message stored as failed (-1); resending from the menu must reuse its messageId and
		// bring the icon back to f.
		String id = store(peer, "刚才没发出去", -1);
		ChatWindow w = chat(peer);
		ListView list = (ListView) w.findViewById(R.id.paopaolist);
		assertTrue(shown(() -> find(list, R.id.msg, "刚才没发出去") >= 0));
		menu(list, find(list, R.id.msg, "刚才没发出去"), "重新发送");
		assertEquals("刚才没发出去", recv(1301, m -> id.equals(m.get("messageId"))).text("content"));
		assertTrue(shown(() -> icon(row(list, find(list, R.id.msg, "刚才没发出去")), R.id.sendstatus) == R.drawable.f));
	}

	@Test
	public void historyShowsStoredMessages() throws Exception {
		AppState.User me = login("dawei@mala.example"), peer = user("xiaomei@mala.example");
		// Sent before the chat opens, so the logged-in client stores both messages before the
		// window loads them.
		StubServers.im.sendText(peer.id, me.id, "第一句");
		StubServers.im.sendText(peer.id, me.id, "第二句");
		ChatWindow w = chat(peer);
		click(w, R.id.history);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		// Robolectric records started activities without starting them, so the test starts
		// ChatHistory itself with the same intent.
		Intent it = shadowOf(w).getNextStartedActivity();
		assertEquals(ChatHistory.class.getName(), it.getComponent().getClassName());
		ChatHistory h = start(ChatHistory.class, it);
		ListView list = (ListView) h.findViewById(R.id.historylist);
		// The second message must follow the first, and the first must not be row 0.
		assertTrue(shown(() -> find(list, R.id.msg, "第二句") > find(list, R.id.msg, "第一句")
				&& find(list, R.id.msg, "第一句") > 0));
		// The first page is shown, so the previous-page button must be disabled.
		assertEquals("第1页", ((TextView) h.findViewById(R.id.page)).getText().toString());
		assertFalse(h.findViewById(R.id.prepage).isEnabled());
	}

	@Test
	public void groupChatFansOutAndShowsMembersMessages() throws Exception {
		AppState.User me = login("dawei@mala.example"), peer = user("xiaomei@mala.example");
		GroupDiaryFunctions.Group g = null;
		// Takes a group with both users as members; when several qualify, the last one in
		// iteration order wins.
		for (GroupDiaryFunctions.Group x : GroupDiaryFunctions.store(StubServers.app).groups.values())
			if (StubServers.app.state.members(x.id).contains(me.id) && StubServers.app.state.members(x.id).contains(peer.id))
				g = x;
		MyGroup mg = new MyGroup();
		mg.setId(g.id);
		mg.setTheme(g.theme);
		ChatWindow w = start(ChatWindow.class, new Intent().putExtra("group", mg));
		((EditText) w.findViewById(R.id.msg_ev)).setText("周六几点出发");
		click(w, R.id.send_bt);
		ImServer.Msg sent = recv(1301, m -> true);
		// A group send carries groupType "1" and the group id, and the IM server forwards it to
		// the peer with that groupId.
		assertEquals("1", sent.get("groupType"));
		assertEquals(g.id, sent.get("groupId"));
		assertEquals(g.id, sentTo(peer.id, 1601).get("groupId"));
		StubServers.im.sendGroupText(peer.id, g.id, g.theme, "早上八点");
		ListView list = (ListView) w.findViewById(R.id.paopaolist);
		assertTrue(shown(() -> find(list, R.id.msg, "早上八点") > find(list, R.id.msg, "周六几点出发")));
		assertNotNull(recv(1643, m -> peer.id.equals(m.get("toId"))));
	}

	// ---------------------------------------------------------------- conversations

	@Test
	public void conversationsOpenAndDelete() throws Exception {
		// while I am away someone applies to join my group: the group assistant tells me
		AppState.User me = user("dawei@mala.example"), peer = user("xiaomei@mala.example");
		// The last group in iteration order whose owner is me.
		String mine = null;
		for (GroupDiaryFunctions.Group x : GroupDiaryFunctions.store(StubServers.app).groups.values())
			mine = x.owner.equals(me.id) ? x.id : mine;
		storeAccount(FriendsTest.person("申请人", 0.01));
		MyGroup applied = new MyGroup();
		applied.setId(mine);
		Add2GroupVerify apply = start(Add2GroupVerify.class, new Intent().putExtra("mygroup", applied));
		((EditText) apply.findViewById(R.id.verifytext)).setText("想一起吃午饭");
		click(apply, R.id.right);
		// The right button submits the request; the screen finishing marks that it went through.
		assertTrue(waitFor(apply::isFinishing, 10000));
		login(me.login);
		Chat_main main = start(Chat_main.class);
		StubServers.im.sendText(peer.id, me.id, "周末有空吗");
		ListView list = (ListView) main.findViewById(R.id.chatlist);
		assertTrue(shown(() -> session(list, peer.id) >= 0));
		int pos = session(list, peer.id);
		assertEquals("小美", text(row(list, pos), R.id.name));
		// One unread message, and the app must answer 1642 for it while only the list is open.
		assertEquals("1", text(row(list, pos), R.id.unread));
		String id = sentTo(me.id, 1601).get("messageId");
		assertNotNull(recv(1642, m -> id.equals(m.get("messageId"))));
		// opening the session reads it: the report goes to the sender
		list.performItemClick(null, pos, pos);
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatWindow.class.getName(), it.getComponent().getClassName());
		assertEquals(peer.id, ((UserFriend) it.getParcelableExtra("friend")).getUser_id());
		assertNotNull(recv(1643, m -> id.equals(m.get("messageId")) && peer.id.equals(m.get("toId"))));
		// a group session opens the group chat, the group assistant its status list
		GroupDiaryFunctions.Group g = null;
		for (GroupDiaryFunctions.Group x : GroupDiaryFunctions.store(StubServers.app).groups.values())
			if (StubServers.app.state.members(x.id).contains(me.id))
				g = x;
		StubServers.im.sendGroupText(peer.id, g.id, g.theme, "群里说一声");
		// The list reloads only on refresh here, so the new group message gets a session.
		main.refresh((byte) 2);
		String gid = g.id;
		// Both the group's session and the GROUP_STATUS_ID session (made by the earlier request to
		// join) must be listed.
		assertTrue(shown(() -> session(list, gid) >= 0 && session(list, Constants.GROUP_STATUS_ID) >= 0));
		pos = session(list, gid);
		list.performItemClick(null, pos, pos);
		assertEquals(g.id, ((MyGroup) shadowOf(main).getNextStartedActivity().getParcelableExtra("group")).getId());
		pos = session(list, Constants.GROUP_STATUS_ID);
		assertEquals("圈子助手", text(row(list, pos), R.id.name));
		list.performItemClick(null, pos, pos);
		assertEquals(GroupStatusL.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// delete
		menu(list, session(list, peer.id), "删除");
		// After the delete only the group session and the GROUP_STATUS_ID session remain.
		assertTrue(shown(() -> session(list, peer.id) < 0 && list.getAdapter().getCount() == 2));
	}

	/** the position of the conversation with user or group to_id in the list, or -1 */
	static int session(ListView l, String toId) {
		// Users and groups share the to_id field, so one lookup serves both kinds of session.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (toId.equals(((TalkSession) l.getAdapter().getItem(i)).getTo_id()))
				return i;
		return -1;
	}

	// ---------------------------------------------------------------- background push

	@Test
	public void offlineServicePollsAndNotifies() throws Exception {
		AppState.User me = user("lanlan@mala.example"), peer = user("ahui@mala.example");
		// An account is stored, but Common.online stays false as AppTest.servers sets it, so the
		// service must not log in over the socket.
		storeAccount(me);
		StubServers.im.sendText(peer.id, me.id, "明天见");
		Robolectric.buildService(MiduService.class).create().startCommand(0, 1);
		assertTrue(waitFor(() -> notification() != null, 10000));
		assertEquals("阿辉发来一条消息", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("明天见", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertFalse(StubServers.im.isOnline(me.id));
	}

	@Test
	public void receiversStartServiceOnBootNetworkAndSms() throws Exception {
		Constants.login_midu = 0;
		APP.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// no account stored: nothing to keep connected
		assertNull(shadowOf(APP).getNextStartedService());
		storeAccount(user("dawei@mala.example"));
		// boot: at once (network up) and again from the thread that waits for the network
		String[] actions = { Intent.ACTION_BOOT_COMPLETED, ConnectivityManager.CONNECTIVITY_ACTION,
				"android.provider.Telephony.SMS_RECEIVED" };
		// Expected MiduService starts per broadcast: 2 for boot, 1 each for network change and
		// SMS.
		int[] starts = { 2, 1, 1 };
		for (int i = 0; i < actions.length; i++) {
			List<String> started = new ArrayList<String>();
			APP.sendBroadcast(new Intent(actions[i]));
			int n = starts[i];
			assertTrue(actions[i], waitFor(() -> {
				// Drains every start queued so far in each pass, so a start beyond the expected
				// count also ends up in the list.
				for (Intent s; (s = shadowOf(APP).getNextStartedService()) != null;)
					started.add(s.getComponent().getClassName());
				return started.size() >= n;
			}, 5000));
			// Exact equality: a missing start, an extra one, or a start of another service fails.
			assertEquals(Collections.nCopies(n, MiduService.class.getName()), started);
		}
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void emptyTextOrNoConnectionSendsNothing() throws Exception {
		login("dawei@mala.example");
		int first = mark;
		AppState.User peer = user("xiaomei@mala.example");
		ChatWindow w = chat(peer);
		EditText et = (EditText) w.findViewById(R.id.msg_ev);
		// An empty edit box: sending must do nothing.
		click(w, R.id.send_bt);
		logout();
		et.setText("现在没网");
		click(w, R.id.send_bt);
		// Sending while logged out must only show this toast.
		assertTrue(toastShown("正在连接网络,请稍候..."));
		login("dawei@mala.example");
		// Resetting mark to the first login makes recv scan from before both earlier attempts, so
		// its first 1301 shows that neither of them was sent.
		mark = first;
		et.setText("有网了");
		click(w, R.id.send_bt);
		// the one message sent is the last one: nothing went before it
		assertEquals("有网了", recv(1301, m -> true).text("content"));
		ListView list = (ListView) w.findViewById(R.id.paopaolist);
		assertTrue(shown(() -> find(list, R.id.msg, "有网了") >= 0));
		// The text typed while logged out must not be in the list either.
		assertEquals(-1, find(list, R.id.msg, "现在没网"));
	}

	@Test
	public void idleConnectionIsKeptAlive() throws Exception {
		AppState.User me = login("dawei@mala.example");
		long before = logins();
		// after 15 idle seconds the client tests the line, and logs in again if no answer comes within 5 s
		assertFalse(waitFor(() -> logins() > before || !StubServers.im.isOnline(me.id), 25000));
	}

	/** log-ins (1141) the stand-in got so far */
	static long logins() {
		// Counts over the whole received list rather than from mark; callers compare a count taken
		// before with one taken after.
		return StubServers.im.received().stream().filter(m -> m.cmd == 1141).count();
	}

	@Test
	public void droppedConnectionComesBackAndResendsFailed() throws Exception {
		AppState.User me = login("dawei@mala.example"), peer = user("xiaomei@mala.example");
		String id = store(peer, "断线时没发出去", -1);
		long before = logins();
		// The IM server drops my connection; the client must log in again, resend the failed
		// message with its own messageId, and store send status 1 for it.
		StubServers.im.drop(me.id);
		assertTrue(waitFor(() -> logins() > before && StubServers.im.isOnline(me.id), 10000));
		assertEquals("断线时没发出去", recv(1301, m -> id.equals(m.get("messageId"))).text("content"));
		assertTrue(waitFor(() -> DBUtils.getTalkContent(APP, id).getSendstatus() == 1, 10000));
	}

	@Test
	public void hiddenAppNotifiesAndReportsDelivered() throws Exception {
		AppState.User me = login("dawei@mala.example"), peer = user("qingqing@mala.example");
		// With IS_HIDDEN set, an incoming message must get a 1642 answer to the peer, a
		// notification naming the sender, and one unread message in the database.
		Constants.IS_HIDDEN = true;
		StubServers.im.sendText(peer.id, me.id, "睡了吗");
		String id = sentTo(me.id, 1601).get("messageId");
		assertNotNull(recv(1642, m -> id.equals(m.get("messageId")) && peer.id.equals(m.get("toId"))));
		assertTrue(waitFor(() -> notification() != null, 5000));
		assertEquals("青青发来一条消息", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(1, DBUtils.getUnReadCount(APP));
	}
}
