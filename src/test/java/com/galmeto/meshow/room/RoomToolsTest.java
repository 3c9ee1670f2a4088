/*
 * Robolectric tests of the room's member list, the room rank, and the tool pop-up and pages
 * reached from the room: seats, parking, following, the notice, the service center and web pages.
 * Setup and teardown come from RoomGiftsTest, so activities built through its opened and screen
 * helpers are destroyed after each test. Member actions go through act: it switches to the viewer
 * tab, expands a member's row and clicks one of its actions. Results are checked on the ChatRoom,
 * on Member sockets, and on the stub's records of money, follows, reports and member ids.
 */
package com.galmeto.meshow.room;

import static com.galmeto.meshow.room.ChatRoomTest.enter;
import static com.galmeto.meshow.room.ChatRoomTest.known;
import static com.galmeto.meshow.room.ChatRoomTest.live;
import static com.galmeto.meshow.room.ChatRoomTest.me;
import static com.galmeto.meshow.room.ChatRoomTest.pageReady;
import static com.galmeto.meshow.room.ChatRoomTest.rooms;
import static com.galmeto.meshow.room.ChatRoomTest.shows;
import static com.galmeto.meshow.room.RoomGiftsTest.opened;
import static com.galmeto.meshow.room.RoomGiftsTest.owner;
import static com.galmeto.meshow.room.RoomGiftsTest.rich;
import static com.galmeto.meshow.room.RoomGiftsTest.screen;
import static com.galmeto.meshow.room.RoomGiftsTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.main.NameCard;
import com.galmeto.meshow.main.rank.RoomRankList;
import com.galmeto.meshow.room.ChatRoomTest.Member;
import com.galmeto.meshow.room.webkit.RoomMember;
import com.galmeto.meshow.shop.Shop;
import com.galmeto.stub.LiveServer;
import com.ralvifen.mala.AppTest;

/** Members and the room rank, room tools */
public class RoomToolsTest extends AppTest {

	@Before
	public void liveServers() throws Exception {
		// Same stub servers and screen tracking as RoomGiftsTest.
		new RoomGiftsTest().liveServers();
	}

	@After
	public void closeRooms() throws InterruptedException {
		new RoomGiftsTest().closeRooms();
	}

	/** the row of a member in the viewer tab's list, -1 if not there */
	static int rowOf(ListView list, String name) {
		// Null items are skipped. Matching is by exact userName, and the first matching row wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			RoomMember m = (RoomMember) list.getAdapter().getItem(i);
			if (m != null && name.equals(m.userName))
				return i;
		}
		return -1;
	}

	/** in the viewer tab: taps a member's row, then one of its actions */
	static void act(ChatRoom r, String name, int action) throws InterruptedException {
		r.switchTab(2);
		ListView list = r.findViewById(R.id.mem_list);
		// The list fills asynchronously, so the member's row is awaited before its position is
		// read.
		assertTrue(waitFor(() -> rowOf(list, name) >= 0, 5000));
		int row = rowOf(list, name);
		// The item click gets a null view and id 0. Idling the looper lets the posted expansion
		// run before the row is rebuilt.
		list.performItemClick(null, row, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// A row built fresh from the adapter shows the expanded state, so its action layout must
		// be visible before an action is clicked.
		View item = list.getAdapter().getView(row, null, list);
		assertEquals(View.VISIBLE, item.findViewById(R.id.mem_action_layout).getVisibility());
		item.findViewById(action).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the tool pop-up over the video */
	static View tools(ChatRoom r) {
		r.onSurfaceClick(null);
		assertTrue(r.popLayout.isShowing());
		return r.popLayout.popupWindow.getContentView();
	}

	/** a tab's page, started from the tab's intent (Robolectric runs no activity inside a tab) */
	static <T extends Activity> T tab(TabHost tabs, String tag, Class<T> cls) {
		// Robolectric's tab host returns the real TabSpec. Shadow.extract gets its shadow, which
		// keeps the intent given as the tab's content.
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getSpecByTag(tag));
		assertEquals(cls.getName(), spec.getContentAsIntent().getComponent().getClassName());
		return screen(cls, spec.getContentAsIntent());
	}

	/** where the service center's tab indicator comes to rest, in px from its place */
	static float indicatorRest(ServiceCenter sc) {
		View v = sc.findViewById(R.id.tab_service_idx_view);
		Animation a = v.getAnimation();
		// Initialized with the view's size and a 0 × 0 parent, started at 0, then sampled at its
		// duration, i.e. its end. MTRANS_X is the X offset where it rests, so 0 means it ends
		// where the view sits.
		a.initialize(v.getWidth(), v.getHeight(), 0, 0);
		a.setStartTime(0);
		Transformation t = new Transformation();
		a.getTransformation(a.getDuration(), t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		return m[Matrix.MTRANS_X];
	}

	// members and the room rank

	@Test
	public void memberListComesInPagesAndActsOnAMember() throws Exception {
		int room = live.addRoom("小鹿", 3, 2);
		ChatRoom r = enter(room, "8301", "阿一").get();
		// Eleven viewers join by socket; with the user himself the room holds 12.
		LiveServer.User[] v = new LiveServer.User[11];
		for (int i = 0; i < v.length; i++)
			new Member(room, v[i] = known("831" + i, "观众" + i));
		assertTrue(waitFor(() -> r.roomMemCount == 12, 5000));
		assertEquals("观众(12)", r.viewerCountText.getText().toString());
		r.onTabClick(r.findViewById(R.id.room_tab_viewer));
		ListView list = r.findViewById(R.id.mem_list);
		// ten, then a row that asks for the rest
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 11, 5000));
		assertEquals("阿一", ((RoomMember) list.getAdapter().getItem(0)).userName);
		// Building row 10, the load-more row, asks for the rest. The list then has 12 rows: all 12
		// members and no load row.
		list.getAdapter().getView(10, null, list);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 12, 5000));
		// After the user himself, rows follow join order, so the viewer at index 10, who joined
		// last, is row 11.
		assertEquals(11, rowOf(list, "观众10"));
		// chat: he is the target on the public tab
		act(r, "观众3", R.id.chat_view);
		assertEquals(0, r.getCurrentTab());
		assertEquals("观众3", ((TextView) r.findViewById(R.id.chat_to)).getText().toString());
		// gift: the gift pop-up with him first
		act(r, "观众4", R.id.gift_view);
		assertTrue(r.popLayout.isShowing());
		assertEquals("观众4", ((Spinner) r.popLayout.popupWindow.getContentView().findViewById(R.id.gift_target)).getSelectedItem());
		r.popLayout.dismiss();
		// report: the server takes it
		act(r, "观众5", R.id.report_view);
		assertTrue(waitFor(() -> toastShown(r.getString(R.string.kk_report_str)), 5000));
		// The stub records each report as the reporter's id, the target's id and the room.
		assertTrue(live.userFunctions.reports().contains(me() + " reports " + v[5].id + " in " + room));
		// name card
		act(r, "观众6", R.id.user_info);
		Intent card = shadowOf(r).getNextStartedActivity();
		assertEquals(NameCard.class.getName(), card.getComponent().getClassName());
		assertEquals(v[6].id, card.getIntExtra("userid", 0));
		// a viewer may not kick
		act(r, "观众7", R.id.kickout_view);
		// Confirms the kick, which the server refuses for a viewer, so all 12 members stay.
		RoomGiftsTest.ok();
		assertTrue(waitFor(() -> toastShown(r.getString(R.string.kk_send_txt_failed)), 5000));
		assertEquals(12, rooms.memberIds(room).size());
	}

	@Test
	public void ownerKicksOneAndShutsAnotherUp() throws Exception {
		int room = live.addRoom("小鹿", 3, 2);
		ChatRoom r = owner(room, "8320");
		pageReady(r.pubWebView.getWebView());
		LiveServer.User b = known("8321", "小白");
		Member mb = new Member(room, b), mc = new Member(room, known("8322", "小黑"));
		act(r, "小白", R.id.kickout_view);
		assertEquals(r.getString(R.string.kk_room_kick_confirm_des, "小白"), RoomGiftsTest.confirm());
		RoomGiftsTest.ok();
		// The kicked member's socket must be closed by the server.
		assertTrue(waitFor(() -> mb.closed, 5000));
		assertFalse(rooms.memberIds(room).contains(b.id));
		assertTrue(shows(r.pubWebView.getWebView(), "踢出了房间"));
		// After a kick the room returns to the public tab, so the viewer tab is opened again to
		// check the list.
		assertEquals(0, r.getCurrentTab());
		r.switchTab(2);
		ListView list = r.findViewById(R.id.mem_list);
		assertTrue(waitFor(() -> rowOf(list, "小黑") >= 0, 5000));
		assertEquals(-1, rowOf(list, "小白"));
		// shut up: his words are refused
		act(r, "小黑", R.id.shutup_view);
		assertTrue(shows(r.pubWebView.getWebView(), "禁言了"));
		// A public chat message from the silenced member, which the server must answer with an
		// error tag.
		mc.send("{\"MsgTag\":10010209,\"chatType\":0,\"dUserId\":-1,\"contentType\":1,\"content\":\"我还要说\"}");
		assertTrue(mc.got("\"ErrTag\":20020110"));
	}

	@Test
	public void roomRankListsTodaysFansAndTheWeeks() throws Exception {
		int room = live.addRoom("小鹿", 3, 2);
		int rich = live.addUser(null, "大款", 1), richer = live.addUser(null, "土豪", 1);
		long now = System.currentTimeMillis();
		// 30 given an hour ago counts today and this week. 50 given three days ago counts only in
		// the week.
		live.roomFunctions.give(room, rich, room, 1, 30, now - 3600 * 1000);
		live.roomFunctions.give(room, richer, room, 1, 50, now - 3 * RoomGiftsTest.DAY);
		ChatRoom r = enter(room, "8330", "阿三").get();
		r.roomRankClick(null);
		RoomRankList rank = opened(r, RoomRankList.class);
		ListView list = rank.getListView();
		assertTrue(waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1, 5000));
		// The name text carries a leading space.
		assertEquals(" 大款", text(list.getAdapter().getView(0, null, list), R.id.name));
		rank.onWeekTabClick(null);
		assertTrue(waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2, 5000));
		// The week's order is 50 before 30.
		assertEquals(" 土豪", text(list.getAdapter().getView(0, null, list), R.id.name));
		assertEquals(" 大款", text(list.getAdapter().getView(1, null, list), R.id.name));
	}

	// room tools

	@Test
	public void toolPopupShowsTheAnchorAndTakesASeatAndOffersACar() throws Exception {
		int room = live.addRoom("小鹿", 3, 2);
		ChatRoom r = rich(room, "8340", "阿四", 1000);
		// Waits for the stream to play so the pop-up's video box starts checked.
		assertTrue(waitFor(() -> r.videoChatLayout.isMediaMode(), 5000));
		View pop = tools(r);
		assertEquals("小鹿", text(pop, R.id.tool_nick));
		assertEquals(r.getString(R.string.kk_room_no_notice), text(pop, R.id.tool_notice));
		// the video box pauses and plays the stream
		CheckBox video = pop.findViewById(R.id.tool_video);
		assertTrue(video.isChecked());
		video.setChecked(false);
		assertFalse(ChatRoomTest.player(r).isPlaying());
		video.setChecked(true);
		assertTrue(ChatRoomTest.player(r).isPlaying());
		ViewGroup seats = pop.findViewById(R.id.tool_seats), parks = pop.findViewById(R.id.tool_parks);
		assertEquals(4, seats.getChildCount());
		assertEquals(r.getString(R.string.kk_room_seat_free), text(seats.getChildAt(0), R.id.seat_name));
		// a sofa: one more than its holder
		seats.getChildAt(0).performClick();
		assertTrue(waitFor(() -> "阿四".equals(text(seats.getChildAt(0), R.id.seat_name)), 5000));
		// 1,000 − 900 = 100 booked for the seat.
		assertEquals(900, live.user(me()).money);
		// parking without a car: the shop's car tab
		parks.getChildAt(0).performClick();
		// OK in the no-car dialog opens the shop for a result on tab index 1.
		r.alertDialog.findViewById(R.id.ok_btn).performClick();
		Intent shop = shadowOf(r).getNextStartedActivityForResult().intent;
		assertEquals(Shop.class.getName(), shop.getComponent().getClassName());
		assertEquals(1, shop.getIntExtra("tabIdx", 0));
		// No parking message went out for a user without a car.
		assertEquals(0, sent(room, 10010227));
	}

	@Test
	public void withACarTheViewerParks() throws Exception {
		int room = live.addRoom("小鹿", 3, 2);
		LiveServer.User u = known("8341", "阿五");
		u.money = 1000;
		// Gives the user a car before he enters, so parking is allowed.
		live.userFunctions.useCar(u.id, 101, 30);
		ChatRoom r = enter(room, "8341", "阿五").get();
		View pop = tools(r);
		ViewGroup parks = pop.findViewById(R.id.tool_parks);
		// the park list comes after the room's info
		assertTrue(waitFor(() -> parks.getChildCount() > 1, 5000));
		assertEquals(r.getString(R.string.kk_room_park_free), text(parks.getChildAt(1), R.id.park_name));
		parks.getChildAt(1).performClick();
		assertTrue(waitFor(() -> "阿五".equals(text(parks.getChildAt(1), R.id.park_name)), 5000));
		// 1,000 − 500 = 500 booked for the park.
		assertEquals(500, u.money);
	}

	@Test
	public void followTheAnchorFromTheToolPopup() throws Exception {
		int room = live.addRoom("小鹿", 3, 2);
		ChatRoom r = enter(room, "8342", "阿六").get();
		View pop = tools(r);
		assertEquals(r.getString(R.string.kk_attention), text(pop, R.id.tool_follow));
		pop.findViewById(R.id.tool_follow).performClick();
		assertTrue(waitFor(() -> r.getString(R.string.kk_cancel_attention).equals(text(pop, R.id.tool_follow)), 5000));
		assertTrue(toastShown(r.getString(R.string.kk_follow_success)));
		assertTrue(live.user(me()).follows.contains(room));
		pop.findViewById(R.id.tool_follow).performClick();
		assertTrue(waitFor(() -> r.getString(R.string.kk_attention).equals(text(pop, R.id.tool_follow)), 5000));
		assertFalse(live.user(me()).follows.contains(room));
	}

	@Test
	public void aFollowedIdThatHoldsTheRoomsIdIsNotTheRoom() throws Exception {
		int room = live.addRoom("小鹿", 3, 2);
		// he follows another anchor, whose id begins with this room's
		known("8347", "阿九").follows.add(room * 10 + 1);
		ChatRoom r = enter(room, "8347", "阿九").get();
		View pop = tools(r);
		assertEquals(r.getString(R.string.kk_attention), text(pop, R.id.tool_follow));
		pop.findViewById(R.id.tool_follow).performClick();
		assertTrue(waitFor(() -> r.getString(R.string.kk_cancel_attention).equals(text(pop, R.id.tool_follow)), 5000));
		assertTrue(live.user(me()).follows.contains(room));
	}

	@Test
	public void ownerEditsTheNoticeAndMembersSeeIt() throws Exception {
		int room = live.addRoom("小鹿", 3, 2);
		ChatRoom r = owner(room, "8343");
		Member m = new Member(room, known("8344", "小白"));
		click(r, R.id.more_btn);
		click(r, R.id.notify_view);
		RoomAnnouncementActivity edit = opened(r, RoomAnnouncementActivity.class);
		EditText text = edit.findViewById(R.id.edittext);
		text.setText("今晚八点唱歌");
		// Six characters are typed, so the counter shows 50 − 6 = 44 left.
		assertEquals(edit.getString(R.string.kk_room_notice_str_left, 44), edit.counterView.getText().toString());
		edit.modifyAnnouncement(null);
		assertTrue(edit.isFinishing());
		assertTrue(m.got("\"noticeContent\":\"今晚八点唱歌\""));
		assertTrue(waitFor(() -> "今晚八点唱歌".equals(r.getRoomNotice()), 5000));
		// a tap on the video first closes the more panel, the next opens the tools
		r.onSurfaceClick(null);
		assertFalse(r.popLayout.isShowing());
		View pop = tools(r);
		assertEquals("今晚八点唱歌", text(pop, R.id.tool_notice));
		// nor may he follow himself
		pop.findViewById(R.id.tool_follow).performClick();
		assertTrue(toastShown(r.getString(R.string.kk_attention_self)));
		// unchanged: nothing is sent
		r.popLayout.dismiss();
		click(r, R.id.notify_view);
		// Saving the same notice again sends nothing, so the tag count stays at one.
		opened(r, RoomAnnouncementActivity.class).modifyAnnouncement(null);
		assertEquals(1, sent(room, 10010229));
	}

	@Test
	public void serviceCenterShowsBothPagesAndARoomLinkOpensTheRoom() throws Exception {
		int room = live.addRoom("小鹿", 3, 2), other = live.addRoom("阿紫", 3, 2);
		ChatRoom r = enter(room, "8345", "阿七").get();
		r.ServiceCenterClick(null);
		ServiceCenter sc = opened(r, ServiceCenter.class);
		TabHost tabs = sc.getTabHost();
		assertEquals("service", tabs.getCurrentTabTag());
		sc.userClick(null);
		assertEquals("user", tabs.getCurrentTabTag());
		// back before the indicator's slide has ended: it slides back under the first tab
		sc.serviceClick(null);
		assertEquals("service", tabs.getCurrentTabTag());
		// The indicator's positions are computed from the screen width, so it must already be set.
		assertTrue(AppConfig.screenWidth > 0);
		// Must rest within 1 px of its place under the first tab.
		assertEquals(0, indicatorRest(sc), 1);
		ServerServiceCenter service = tab(tabs, "service", ServerServiceCenter.class);
		assertEquals(live.base() + "/m/help/serviceAndroid.html", shadowOf(service.webView).getLastLoadedUrl());
		String link = live.base() + "/m/?roomid=" + other;
		// Returning true means the app handles the room link itself: it starts ChatRoom for the
		// other room and finishes this one.
		assertTrue(shadowOf(service.webView).getWebViewClient().shouldOverrideUrlLoading(service.webView, link));
		Intent next = shadowOf(service).getNextStartedActivity();
		assertEquals(ChatRoom.class.getName(), next.getComponent().getClassName());
		assertEquals(other, next.getIntExtra("roomId", 0));
		assertTrue(r.isFinishing());
		tab(tabs, "user", UserServiceCenter.class);
		// webView is read through the class, since it is a static field of UserServiceCenter.
		assertEquals(live.base() + "/m/help/novice_android.html", shadowOf(UserServiceCenter.webView).getLastLoadedUrl());
	}

	@Test
	public void roomPagesOpenWithTheUser() throws Exception {
		int room = live.addRoom("小鹿", 3, 2);
		ChatRoom r = enter(room, "8346", "阿八").get();
		r.singingTicket(null);
		RoomActivities page = opened(r, RoomActivities.class);
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		// The ticket page gets the user's id, the encoded nickname and a token, and ends with the
		// room as referrer.
		assertTrue(url, url.startsWith(live.base() + "/Extra/ticket?userId=" + me() + "&nickname=" + Uri.encode("阿八") + "&token="));
		assertTrue(url, url.endsWith("&referrerId=" + room));
		// a server's dialog whose other button leads to a page
		rooms.forceExit(room, me(), 18, "通知", "房间维护中", "看看活动", live.base() + "/m/event.html");
		assertTrue(waitFor(() -> r.alertDialog != null && r.alertDialog.isShowing(), 5000));
		// The second button is the dialog's cancel_btn, which carries the pushed label.
		TextView other = r.alertDialog.findViewById(R.id.cancel_btn);
		assertEquals("看看活动", other.getText().toString());
		other.performClick();
		Intent event = shadowOf(r).getNextStartedActivityForResult().intent;
		assertEquals(RoomActivities.class.getName(), event.getComponent().getClassName());
		// The page is opened for a result with the pushed URL and the current room id as extras.
		assertEquals(live.base() + "/m/event.html", event.getStringExtra("url"));
		assertEquals(room, event.getIntExtra("roomid", 0));
	}
}
