/*
 * Robolectric tests that run the room launcher and the ChatRoom activity against a live server and
 * a room server reached over local sockets, with Member sockets acting as other people in the
 * room. Each test adds a room on the live server, enters it through enter() or room(), then
 * asserts on what the servers recorded (received, memberIds), on dialogs, on started intents and
 * on views. The static fields are shared state: liveUp binds the servers before each test, room(),
 * enter() and the Member constructor register what they open, and closeAll tears it all down after
 * each test. Chat pages run no JavaScript, so a test calls pageReady on a page before checking it
 * with shows().
 */
package com.galmeto.meshow.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.meshow.KKLive;
import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.fillmoney.PaymentMethods;
import com.galmeto.meshow.net.socket.SocketState;
import com.galmeto.meshow.room.videoplayer.MPAudioTrack;
import com.galmeto.meshow.room.videoplayer.PlayerEngine;
import com.galmeto.meshow.room.videoplayer.VideoPlayer;
import com.galmeto.meshow.room.webkit.RoomMember;
import com.galmeto.meshow.shop.Shop;
import com.galmeto.stub.LiveServer;
import com.galmeto.stub.RoomServer;
import com.google.gson.JsonObject;
import com.iflytek.ui.RecognizerDialog;
import com.ralvifen.mala.AppTest;
import com.ralvifen.mala.ui.Login;
import com.ralvifen.mala.ui.register.Register1;
import com.ralvifen.stub.StubServers;

/** Enter a room, room chat, server dialogs */
public class ChatRoomTest extends AppTest {

	/**
	 * Live server holding users and rooms and the API requests it got; bound again by liveUp
	 * before each test.
	 */
	static LiveServer live;
	/**
	 * Room server: tracks socket members per room, records each message it receives, and pushes
	 * forced exits, dialogs and raw messages to one user.
	 */
	static RoomServer rooms;
	/** the rooms a test opened; the app process ends with the test */
	static final List<ActivityController<ChatRoom>> opened = new ArrayList<>();
	/**
	 * Each Member adds itself here in its constructor; closeAll closes and clears them after each
	 * test.
	 */
	static final List<Member> members = new ArrayList<>();

	/**
	 * Runs before every test, so the server fields and KKLive are set before any activity is
	 * built.
	 */
	@Before
	public void liveServers() throws Exception {
		liveUp();
	}

	/**
	 * Destroys the test's rooms and closes its member sockets, so the next test starts with none
	 * of them in the room server.
	 */
	@After
	public void closeRooms() throws InterruptedException {
		closeAll();
	}

	/** the live stand-ins as the start runs them; the live tab's platform init */
	static void liveUp() throws Exception {
		live = StubServers.live;
		rooms = StubServers.rooms;
		// the live tab's platform init, as KKlive does it
		KKLive.init(RuntimeEnvironment.getApplication());
	}

	/**
	 * Order matters: rooms are destroyed first, then the wait for RoomInfoFetcher, then member
	 * sockets are closed.
	 */
	static void closeAll() throws InterruptedException {
		// A test may already have destroyed a room itself, as
		// leavingClosesTheSocketAndAReopenedRoomReconnects does with its first one.
		for (ActivityController<ChatRoom> c : opened)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		// Cleared here, so the next test's first room is opened.get(0), which
		// aGuestFollowsALinkToAnotherRoom relies on. The wait below makes at most 100 checks 50 ms
		// apart, about 5 seconds, and then moves on even if a fetch is still running.
		opened.clear();
		// a fetch still under way would keep the next room from fetching its own
		for (int i = 0; i < 100 && RoomInfoFetcher.isRunning(); i++)
			Thread.sleep(50);
		for (Member m : members)
			m.close();
		members.clear();
	}

	/**
	 * Builds ChatRoom straight from an intent without the launcher, so no login happens. setClass
	 * retargets the intent, which also lets a launcher's started intent be passed in, as
	 * roomInfoRefusalsAndErrors does.
	 */
	static ChatRoom room(Intent i) {
		ActivityController<ChatRoom> c = Robolectric.buildActivity(ChatRoom.class, i.setClass(RuntimeEnvironment.getApplication(), ChatRoom.class)).setup();
		opened.add(c);
		return c.get();
	}

	/** the intent the live tab's room list starts for the mala user uid */
	static Intent launch(int roomId, String uid, String name) {
		// The token is "t" plus the uid and sex is always 1; for uid "8101" the token is "t8101".
		return new Intent().putExtra("roomId", roomId).putExtra("uid", uid).putExtra("token", "t" + uid)
				.putExtra("userName", name).putExtra("sex", 1);
	}

	/** a live user the open platform knows as uid */
	static LiveServer.User known(String uid, String name) {
		// Registers the user on the live server under the encoded "uuid=<uid>" name the launcher
		// logs in with, so the later login finds it and no register request is made. addUser
		// returns the id that user() looks up.
		return live.user(live.addUser(PlayerEngine.EncodeUserNameAndPassword("uuid=" + uid), name, 1));
	}

	/** from the live tab into the room: the launcher logs in, then the room opens and gets its owner */
	static ActivityController<ChatRoom> enter(int roomId, String uid, String name) throws Exception {
		// Starts the launcher, waits up to 10 s for the activity it starts, requires the launcher
		// to be finishing, then builds ChatRoom from that intent. The controller is returned so
		// tests can pause, resume or send new intents.
		RoomLauncher l = start(RoomLauncher.class, launch(roomId, uid, name));
		Intent next = nextStarted(l, 10000);
		assertNotNull("the launcher starts the room", next);
		assertTrue(l.isFinishing());
		ActivityController<ChatRoom> c = Robolectric.buildActivity(ChatRoom.class, next).setup();
		opened.add(c);
		// A non-null roomInfo is the sign that entering got the room's info; tests then read its
		// nickname.
		assertTrue("entered", waitFor(() -> c.get().roomInfo != null, 10000));
		return c;
	}

	/**
	 * The id the session holds after the launcher's login; sent() and the membership checks key on
	 * it, so it only means something after a login.
	 */
	static int me() {
		return UserSession.getInstance().getUserId();
	}

	/** the chat page's script calls android.onReady() once loaded; JavaScript doesn't run here */
	static void pageReady(WebView w) throws Exception {
		// Fetches the object registered under "android" and calls its onReady by reflection.
		// setAccessible lets invoke reach the method whatever its access.
		Object js = shadowOf(w).getJavascriptInterface("android");
		Method m = js.getClass().getDeclaredMethod("onReady");
		m.setAccessible(true);
		m.invoke(js);
		// Runs the work onReady queued on the main looper before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean shows(WebView w, String html) throws InterruptedException {
		// Robolectric keeps only the last URL loaded into the WebView, so a text must be checked
		// before another load replaces it. String.valueOf turns "nothing loaded" into "null",
		// which keeps contains from throwing. Checks for up to 5 s.
		return waitFor(() -> String.valueOf(shadowOf(w).getLastLoadedUrl()).contains(html), 5000);
	}

	static VideoPlayer player(ChatRoom r) throws Exception {
		// The player is reached through the private currentMode field of videoChatLayout, and then
		// that holder's videoPlayer field.
		Field mode = r.videoChatLayout.getClass().getDeclaredField("currentMode");
		mode.setAccessible(true);
		// the media message comes just after the owner's, which enter() waits for
		waitFor(() -> {
			// The lambda cannot throw the checked exception, so a failed read counts as not set
			// yet.
			try {
				return mode.get(r.videoChatLayout) != null;
			} catch (IllegalAccessException e) {
				return false;
			}
		}, 5000);
		// If the 5 s wait ran out with no mode set, holder is null and the next line throws
		// NullPointerException.
		Object holder = mode.get(r.videoChatLayout);
		Field p = holder.getClass().getDeclaredField("videoPlayer");
		p.setAccessible(true);
		return (VideoPlayer) p.get(holder);
	}

	/** the dialog shown last */
	static Dialog latest() {
		// Null when no dialog has been shown, which is why serverPromptsForTopUpPagesCarAndVip
		// checks it before use.
		return ShadowDialog.getLatestDialog();
	}

	/** the dialog's positive button */
	static void press(Dialog d) {
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so work posted by the click, such as started activities or
		// finishing, is done before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message(Dialog d) {
		// Only for AlertDialog, because of the cast; a missing message comes back as "null".
		return String.valueOf(shadowOf((AlertDialog) d).getMessage());
	}

	/** what this user sent to the room server under a tag */
	static long sent(int tag) {
		// Counts recorded entries that start with this user's id and a space and contain the tag.
		// For user 5 and tag 10010209, an entry like 5 {"MsgTag":10010209,...} counts.
		return rooms.received().stream().filter(s -> s.startsWith(me() + " ") && s.contains("\"MsgTag\":" + tag)).count();
	}

	/** another member of the room, on another phone: a plain room socket */
	static class Member extends WebSocketClient {
		/**
		 * onMessage runs on the socket's own thread while the test thread reads in got(), hence
		 * the copy-on-write list.
		 */
		final List<String> got = new CopyOnWriteArrayList<>();
		/**
		 * Set on the socket thread by onClose; volatile so the test thread sees the change.
		 */
		volatile boolean closed;

		Member(int roomId, LiveServer.User u) throws Exception {
			super(new URI(rooms.wsUrl()), new Draft_17());
			// The user's token is set to "m" plus the id, and the same token is sent in the
			// message below.
			u.token = "m" + u.id;
			// connectBlocking waits for the handshake; if it fails, the assert fails the test.
			assertTrue(connectBlocking());
			// Registered right after connecting, so closeAll closes the socket even if the wait
			// below fails the test.
			members.add(this);
			send("{\"MsgTag\":10010201,\"roomId\":" + roomId + ",\"userId\":" + u.id + ",\"token\":\"" + u.token + "\"}");
			// Waits until the room server lists the user, so anything sent after the constructor
			// comes from a member of the room.
			assertTrue(waitFor(() -> rooms.memberIds(roomId).contains(u.id), 5000));
		}

		boolean got(String text) throws InterruptedException {
			// Texts are matched as raw JSON fragments, for example "content":"大家好" with its
			// quotes; the check runs for up to 5 s.
			return waitFor(() -> got.stream().anyMatch(m -> m.contains(text)), 5000);
		}

		@Override
		public void onOpen(ServerHandshake h) {
		}

		@Override
		public void onMessage(String m) {
			got.add(m);
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			closed = true;
		}

		@Override
		public void onError(Exception e) {
		}
	}

	// enter a room

	@Test
	public void entersFromOutsideRegisteringAnUnknownUserAndWatches() throws Exception {
		// addRoom returns the room id, which the live server also uses as the owner's user id, as
		// live.user(room) and live.user(gone) show below.
		int room = live.addRoom("小鹿", 3, 2);
		ChatRoom r = enter(room, "8101", "阿宝").get();
		// not known to the live server: logged in, refused, registered under the open-platform account
		List<String> api = live.received();
		assertTrue(api.stream().anyMatch(s -> s.contains("40000002") && s.contains(PlayerEngine.EncodeUserNameAndPassword("uuid=8101"))));
		assertTrue(api.stream().anyMatch(s -> s.contains("40000003")));
		assertEquals("阿宝", live.user(me()).nickname);
		// room info, then the room socket: in the room, owner shown, the stream plays on the surface
		assertTrue(rooms.memberIds(room).contains(me()));
		assertEquals("小鹿", r.roomInfo.getNickName());
		assertFalse(r.loadingDialog.isShowing());
		assertTrue(waitFor(() -> r.videoChatLayout.isMediaMode(), 5000));
		assertEquals(View.VISIBLE, r.findViewById(R.id.surfaceview).getVisibility());
		assertEquals("rtmp://127.0.0.1:" + rooms.getPort() + "/live/" + room, player(r).getVideoSource());
		assertTrue(player(r).isPlaying());
	}

	@Test
	public void launcherLogsInAKnownUserAndSkipsTheLoginWithASession() throws Exception {
		int room = live.addRoom("小鹿", 3, 2);
		LiveServer.User u = known("8102", "老周");
		enter(room, "8102", "老周");
		assertEquals(u.id, me());
		assertEquals(u.token, UserSession.getInstance().getToken());
		// No register request for this user's encoded name, because known() created him before the
		// launch.
		assertFalse(live.received().stream().anyMatch(s -> s.contains("40000003") && s.contains(PlayerEngine.EncodeUserNameAndPassword("uuid=8102"))));
		// the same user again: the session's token is enough
		int before = live.received().size();
		RoomLauncher l = start(RoomLauncher.class, launch(room, "8102", "老周"));
		assertNotNull(nextStarted(l, 5000));
		assertEquals(before, live.received().size());
		// no room: nothing is started
		l = start(RoomLauncher.class, launch(0, "8102", "老周"));
		// A short 300 ms wait, since nothing should be started at all.
		assertNull(nextStarted(l, 300));
		assertTrue(message(latest()).contains(l.getString(R.string.kk_room_not_exists)));
	}

	@Test
	public void watchPausesWhileAwayAndPlaysOnReturn() throws Exception {
		int room = live.addRoom("小鹿", 3, 2);
		ActivityController<ChatRoom> c = enter(room, "8103", "阿三");
		VideoPlayer p = player(c.get());
		assertTrue(p.isPlaying());
		// Pausing and resuming through the controller drives the activity's lifecycle, and the
		// player follows it.
		c.pause();
		assertFalse(p.isPlaying());
		c.resume();
		assertTrue(p.isPlaying());
	}

	@Test
	public void leavingClosesTheSocketAndAReopenedRoomReconnects() throws Exception {
		int room = live.addRoom("小鹿", 3, 2);
		ActivityController<ChatRoom> c = enter(room, "8104", "阿四");
		ChatRoom r = c.get();
		int me = me();
		// back once warns, again closes the first-gift hint, again leaves
		r.onBackPressed();
		assertTrue(toastShown(r.getString(R.string.kk_quit_room_again)));
		r.onBackPressed();
		assertFalse(r.isFinishing());
		r.onBackPressed();
		assertTrue(r.isFinishing());
		// Destroyed here so the socket closes now; closeAll later skips it because it is already
		// destroyed.
		c.pause().stop().destroy();
		assertTrue(waitFor(() -> !rooms.memberIds(room).contains(me), 5000));
		// the room opened again enters anew
		ActivityController<ChatRoom> again = enter(room, "8104", "阿四");
		assertTrue(waitFor(() -> rooms.memberIds(room).contains(me), 5000));
		assertEquals(SocketState.OPEN, again.get().socketManager.state);
	}

	@Test
	public void reconnectsOnReturnWhenTheServerClosedMeanwhile() throws Exception {
		int room = live.addRoom("小鹿", 3, 2);
		ActivityController<ChatRoom> c = enter(room, "8105", "阿五");
		VideoPlayer p = player(c.get());
		int me = me();
		c.pause();
		rooms.forceExit(room, me, 17, null, "网络不稳定");
		// The forced exit arrives while the activity is paused; the socket ends CLOSED and the
		// user leaves the room.
		assertTrue(waitFor(() -> c.get().socketManager.state == SocketState.CLOSED, 5000));
		assertTrue(waitFor(() -> !rooms.memberIds(room).contains(me), 5000));
		assertNull("no dialog while away", c.get().alertDialog);
		c.resume();
		assertTrue(waitFor(() -> rooms.memberIds(room).contains(me), 5000));
		assertTrue(waitFor(() -> !c.get().loadingDialog.isShowing(), 5000));
		// entered again, the stream plays again
		assertTrue(waitFor(p::isPlaying, 5000));
	}

	@Test
	public void aLinkToAnotherRoomSwitchesRooms() throws Exception {
		int first = live.addRoom("小鹿", 3, 2), second = live.addRoom("大熊", 3, 2);
		ActivityController<ChatRoom> c = enter(first, "8114", "十四");
		// followed from the viewer tab: the new room opens on its public chat
		click(c.get(), R.id.room_tab_viewer);
		// The room link goes to the running activity as a new intent; no second activity is built.
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(live.base() + "/m/?roomid=" + second)));
		assertTrue(waitFor(() -> rooms.memberIds(second).contains(me()), 5000));
		assertFalse(rooms.memberIds(first).contains(me()));
		assertTrue(waitFor(() -> c.get().roomInfo != null && "大熊".equals(c.get().roomInfo.getNickName()), 5000));
		ViewGroup content = c.get().findViewById(R.id.chat_content_layout);
		assertEquals(1, content.getChildCount());
		assertSame(c.get().pubWebView.getWebView(), content.getChildAt(0));
	}

	@Test
	public void aGuestFollowsALinkToAnotherRoom() throws Exception {
		int first = live.addRoom("小鹿", 3, 2), second = live.addRoom("大熊", 3, 2);
		// no live session: the room is entered without a login
		ChatRoom r = room(new Intent().putExtra("roomId", first));
		assertTrue(waitFor(() -> r.roomInfo != null, 10000));
		// opened.get(0) is r's controller, because closeAll emptied the list after the previous
		// test.
		opened.get(0).newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(live.base() + "/m/?roomid=" + second)));
		assertTrue(waitFor(() -> r.roomInfo != null && "大熊".equals(r.roomInfo.getNickName()), 10000));
	}

	@Test
	public void roomInfoRefusalsAndErrors() throws Exception {
		LiveServer.User u = known("8106", "阿六");
		// permit 0: the room is closed to all
		int closed = live.addRoom("小鹿", 3, 2);
		rooms.setPermit(closed, 0);
		RoomLauncher l = start(RoomLauncher.class, launch(closed, "8106", "阿六"));
		// room() is used rather than enter(), which would assert that roomInfo gets set.
		ChatRoom r = room(nextStarted(l, 10000));
		assertTrue(waitFor(() -> r.alertDialog != null && message(r.alertDialog).equals(r.getString(R.string.kk_room_in_limit)), 5000));
		assertFalse(rooms.memberIds(closed).contains(u.id));
		press(r.alertDialog);
		assertTrue(r.isFinishing());
		// permit 2: only VIPs; the others may buy it
		int vip = live.addRoom("小鹿", 3, 2);
		rooms.setPermit(vip, 2);
		// r2 and r3 are opened without the launcher, but the session still holds u from the login
		// above, so membership is checked for u.id.
		ChatRoom r2 = room(new Intent().putExtra("roomId", vip));
		assertTrue(waitFor(() -> r2.alertDialog != null && message(r2.alertDialog).equals(r2.getString(R.string.kk_room_force_exit_5)), 5000));
		press(r2.alertDialog);
		// The shop intent carries the refused room's id under "roomId".
		Intent shop = shadowOf(r2).getNextStartedActivity();
		assertEquals(Shop.class.getName(), shop.getComponent().getClassName());
		assertEquals(vip, shop.getIntExtra("roomId", 0));
		assertTrue(r2.isFinishing());
		// a room that is not live: the server's error with retry
		int gone = live.addRoom("小鹿", 3, 2);
		live.user(gone).live = false;
		ChatRoom r3 = room(new Intent().putExtra("roomId", gone));
		assertTrue(waitFor(() -> r3.alertDialog != null && r3.alertDialog.isShowing(), 5000));
		assertFalse(r3.loadingDialog.isShowing());
		// The owner is live again before retry is pressed, so the retry gets the room's info and
		// enters.
		live.user(gone).live = true;
		press(r3.alertDialog);
		assertTrue(waitFor(() -> rooms.memberIds(gone).contains(u.id), 5000));
	}

	// room chat

	@Test
	public void publicAndPrivateChatWithAMember() throws Exception {
		int room = live.addRoom("小鹿", 3, 2);
		ChatRoom r = enter(room, "8107", "阿七").get();
		// Both pages are made ready before any message, so their loads reach the pages.
		pageReady(r.pubWebView.getWebView());
		pageReady(r.privateWebView.getWebView());
		LiveServer.User b = known("8108", "小白");
		Member mb = new Member(room, b);
		// to all
		EditText edit = r.findViewById(R.id.chat_edit);
		edit.setText("大家好");
		click(r, R.id.send_btn);
		assertTrue(mb.got("\"content\":\"大家好\""));
		assertTrue(shows(r.pubWebView.getWebView(), "大家好"));
		assertEquals("", edit.getText().toString());
		// A member's chat arrives as raw JSON; the public page shows the sender's nickname and the
		// content.
		mb.send("{\"MsgTag\":10010209,\"chatType\":0,\"dUserId\":-1,\"contentType\":1,\"content\":\"欢迎欢迎\"}");
		assertTrue(shows(r.pubWebView.getWebView(), "小白"));
		assertTrue(shows(r.pubWebView.getWebView(), "欢迎欢迎"));
		// an empty message is not sent
		long chats = sent(10010209);
		click(r, R.id.send_btn);
		assertEquals(chats, sent(10010209));
		// picked in the viewer tab to chat with: he is the target; private ticked: only he gets it
		click(r, R.id.room_tab_viewer);
		ListView members = r.findViewById(R.id.mem_list);
		assertTrue(waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() >= 2, 5000));
		int pos = 0;
		// Walks the member list until it reaches b's row.
		while (((RoomMember) members.getAdapter().getItem(pos)).userId != b.id)
			pos++;
		members.performItemClick(null, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
		// The chat button lives in the row view the adapter builds, so getView makes one to click.
		members.getAdapter().getView(pos, null, members).findViewById(R.id.chat_view).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, r.getCurrentTab());
		assertEquals("小白", ((TextView) r.findViewById(R.id.chat_to)).getText().toString());
		click(r, R.id.private_checkbox_layout);
		edit.setText("悄悄话");
		click(r, R.id.send_btn);
		assertTrue(mb.got("\"chatType\":2,\"contentType\":1,\"content\":\"悄悄话\""));
		// After a private send the room moves to tab 1, the private chat.
		assertEquals(1, r.getCurrentTab());
		assertTrue(shows(r.privateWebView.getWebView(), "悄悄话"));
		// his answer on another tab: the private tab's dot blinks
		r.switchTab(0);
		mb.send("{\"MsgTag\":10010209,\"chatType\":2,\"dUserId\":" + me() + ",\"contentType\":1,\"content\":\"收到\"}");
		assertTrue(shows(r.privateWebView.getWebView(), "收到"));
		assertTrue(waitFor(() -> r.privateMsgDot.getBackground() instanceof AnimationDrawable
				&& ((AnimationDrawable) r.privateMsgDot.getBackground()).isRunning(), 5000));
	}

	@Test
	public void emoticonShowsAsItsImage() throws Exception {
		int room = live.addRoom("小鹿", 3, 2);
		ChatRoom r = enter(room, "8109", "阿九").get();
		pageReady(r.pubWebView.getWebView());
		click(r, R.id.emotion_btn);
		// Advances the main looper's clock by 300 ms, so delayed work from the emotion button runs
		// before visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		RoomEmoView emo = r.findViewById(R.id.emo_view);
		assertEquals(View.VISIBLE, emo.getVisibility());
		String file = emo.adapter.getEmoFile(2);
		emo.performItemClick(null, 2, 2);
		EditText edit = r.findViewById(R.id.chat_edit);
		// The code wraps the file name without ".gif" in "[x_" and "]"; a file "a.gif" gives
		// "[x_a]", and a single ImageSpan covers it.
		String code = "[x_" + file.replace(".gif", "") + "]";
		assertEquals(code, edit.getText().toString());
		assertEquals(1, ((Spanned) edit.getText()).getSpans(0, code.length(), ImageSpan.class).length);
		click(r, R.id.send_btn);
		// The sent code comes back on the page as an IMG tag pointing at the asset file.
		assertTrue(shows(r.pubWebView.getWebView(), "<IMG src='file:///android_asset/kktv/emo/" + file + "'/>"));
	}

	@Test
	public void speechInputAfterTheCivilizationNotice() throws Exception {
		int room = live.addRoom("小鹿", 3, 2);
		ChatRoom r = enter(room, "8110", "阿十").get();
		// Sets the text the recognizer dialog reports when it is shown.
		RecognizerDialog.heard = "今晚唱什么";
		// the first tap on the mic shows the notice only
		click(r, R.id.record_close);
		Dialog notice = latest();
		assertTrue(notice.isShowing());
		notice.findViewById(R.id.sure_btn).performClick();
		EditText edit = r.findViewById(R.id.chat_edit);
		assertEquals("", edit.getText().toString());
		// then the recognizer hears, the text goes in, the stream's sound is back
		click(r, R.id.record_close);
		assertEquals("今晚唱什么", edit.getText().toString());
		// After recognition the stream's audio is no longer disabled.
		assertFalse(MPAudioTrack.isAudioDisabled());
		click(r, R.id.send_btn);
		assertTrue(waitFor(() -> rooms.received().stream().anyMatch(s -> s.contains("今晚唱什么")), 5000));
	}

	// server dialogs

	@Test
	public void forcedExitShowsTheServersDialog() throws Exception {
		int room = live.addRoom("小鹿", 3, 2);
		ChatRoom r = enter(room, "8111", "十一").get();
		rooms.forceExit(room, me(), 18, "通知", "房间维护中");
		assertTrue(waitFor(() -> r.alertDialog != null && r.alertDialog.isShowing(), 5000));
		// The server's title and message go into the dialog's title and msg views.
		assertEquals("通知", ((TextView) r.alertDialog.findViewById(R.id.title)).getText().toString());
		assertEquals("房间维护中", ((TextView) r.alertDialog.findViewById(R.id.msg)).getText().toString());
		assertEquals(SocketState.CLOSED, r.socketManager.state);
		r.alertDialog.findViewById(R.id.next_btn).performClick();
		assertTrue(r.isFinishing());
	}

	@Test
	public void loginPromptAndLinksLeadToTheAppsLoginAndRegister() throws Exception {
		int room = live.addRoom("小鹿", 3, 2);
		ChatRoom r = enter(room, "8115", "十五").get();
		// a register link tapped in the chat
		WebView w = r.pubWebView.getWebView();
		// The WebViewClient is called directly, because no page navigates here; a registerFromRoom
		// URL opens Register1.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://www.live.example/registerFromRoom");
		assertEquals(Register1.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		// the server asks to log in: 登录 leads to logging in, the room closes
		rooms.forceExit(room, me(), 4, null, "请登录后继续观看");
		assertTrue(waitFor(() -> r.alertDialog != null && r.alertDialog.isShowing(), 5000));
		press(r.alertDialog);
		assertEquals(Login.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		assertTrue(r.isFinishing());
	}

	@Test
	public void kickedOutOffersVip() throws Exception {
		int room = live.addRoom("小鹿", 3, 2);
		ChatRoom r = enter(room, "8112", "十二").get();
		// The owner joins as a member by using the room id as his user id, then sends a message
		// naming this user.
		Member owner = new Member(room, live.user(room));
		owner.send("{\"MsgTag\":10010223,\"userId\":" + me() + "}");
		assertTrue(waitFor(() -> r.alertDialog != null && r.alertDialog.isShowing(), 5000));
		// The dialog names the owner by his nickname through kk_kicked_out_by.
		assertEquals(r.getString(R.string.kk_kicked_out_by, "小鹿"), ((TextView) r.alertDialog.findViewById(R.id.desc)).getText().toString());
		r.alertDialog.findViewById(R.id.to_buy_vip).performClick();
		// Here the shop is started for a result, unlike after the permit 2 refusal, where it is
		// started plainly.
		Intent shop = shadowOf(r).getNextStartedActivityForResult().intent;
		assertEquals(Shop.class.getName(), shop.getComponent().getClassName());
	}

	@Test
	public void serverPromptsForTopUpPagesCarAndVip() throws Exception {
		int room = live.addRoom("小鹿", 3, 2);
		ChatRoom r = enter(room, "8113", "十三").get();
		// a request refused for money: never topped up, so the first top-up offer
		assertTrue(waitFor(() -> UserSession.getInstance().getFirstFillMoney() == 0, 5000));
		JsonObject poor = new JsonObject();
		poor.addProperty("MsgTag", 10010208);
		poor.addProperty("ErrTag", 20020111);
		rooms.send(room, me(), poor);
		// This dialog is found through latest(), not r.alertDialog, and is known by its
		// present_btn.
		assertTrue(waitFor(() -> latest() != null && latest().findViewById(R.id.present_btn) != null, 5000));
		latest().findViewById(R.id.present_btn).performClick();
		assertEquals(PaymentMethods.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		// the server's own prompt with a page behind its button
		rooms.dialog(room, me(), "活动", "<b>今晚有活动</b>", "去看看", live.base() + "/m/event.html");
		assertTrue(waitFor(() -> r.alertDialog != null && r.alertDialog.isShowing()
				&& "活动".equals(((TextView) r.alertDialog.findViewById(R.id.title)).getText().toString()), 5000));
		r.alertDialog.findViewById(R.id.next_btn).performClick();
		Intent page = shadowOf(r).getNextStartedActivity();
		assertEquals(RoomActivities.class.getName(), page.getComponent().getClassName());
		assertEquals(live.base() + "/m/event.html", page.getStringExtra("url"));
		// a parking place taken without a car: buy one
		r.onSurfaceClick(r.videoChatLayout);
		ViewGroup parks = r.popLayout.popupWindow.getContentView().findViewById(R.id.tool_parks);
		assertTrue(parks.getChildCount() > 0);
		parks.getChildAt(0).performClick();
		r.alertDialog.findViewById(R.id.ok_btn).performClick();
		Intent cars = shadowOf(r).getNextStartedActivityForResult().intent;
		assertEquals(Shop.class.getName(), cars.getComponent().getClassName());
		// The car shop is the shop opened on tab 1 for a result.
		assertEquals(1, cars.getIntExtra("tabIdx", 0));
		// forced out for VIP only: buy it
		rooms.forceExit(room, me(), 5, null, "");
		assertTrue(waitFor(() -> r.alertDialog != null && r.alertDialog.isShowing()
				&& message(r.alertDialog).equals(r.getString(R.string.kk_room_force_exit_5)), 5000));
		press(r.alertDialog);
		assertEquals(Shop.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		assertTrue(r.isFinishing());
	}
}
