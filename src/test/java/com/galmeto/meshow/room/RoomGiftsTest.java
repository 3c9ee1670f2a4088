/*
 * Robolectric tests of the room's paid features: sending gifts, the gift-winners marquee, the
 * weekly gift-star rank, song requests and adventures. Each test creates rooms and users on the
 * stub servers that liveServers starts, drives the ChatRoom activity and the screens it opens, and
 * checks both the UI and what the stub received or booked. RoomToolsTest reuses the static helpers
 * here (rich, owner, giftPopup, send, opened, screen, tapRow, sent, confirm, ok). Every activity
 * built through screen is stored in screens, so closeRooms can destroy it before the rooms are
 * closed.
 */
package com.galmeto.meshow.room;

import static com.galmeto.meshow.room.ChatRoomTest.enter;
import static com.galmeto.meshow.room.ChatRoomTest.known;
import static com.galmeto.meshow.room.ChatRoomTest.latest;
import static com.galmeto.meshow.room.ChatRoomTest.live;
import static com.galmeto.meshow.room.ChatRoomTest.pageReady;
import static com.galmeto.meshow.room.ChatRoomTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.room.ChatRoomTest.Member;
import com.galmeto.meshow.room.gift.GiftManager;
import com.galmeto.meshow.room.gift.GiftWinMarqueeRenderer;
import com.galmeto.meshow.room.gift.MarqueeItem;
import com.galmeto.meshow.room.gift.VipMarqueeItem;
import com.galmeto.meshow.room.videoplayer.PlayerEngine;
import com.galmeto.meshow.shop.Shop;
import com.galmeto.stub.LiveServer;
import com.ralvifen.mala.AppTest;

/** Gifts, songs and adventures */
public class RoomGiftsTest extends AppTest {

	/**
	 * Milliseconds in a day: 24 × 3600 × 1000 = 86,400,000. Tests here and in RoomToolsTest use it
	 * to date gifts in the past.
	 */
	static final long DAY = 24L * 3600 * 1000;
	/** the activities a test opened besides the rooms */
	static final List<ActivityController<?>> screens = new ArrayList<>();

	/**
	 * Runs ChatRoomTest's setup through a fresh instance. Both classes then work against the same
	 * stub servers and the same static state, such as live and rooms.
	 */
	@Before
	public void liveServers() throws Exception {
		new ChatRoomTest().liveServers();
	}

	/**
	 * Screens are torn down first and the rooms after. The list is static, so without the clear
	 * the next test would try to tear down activities it never built.
	 */
	@After
	public void closeRooms() throws InterruptedException {
		// the app's dispatcher must not keep screens of a finished test
		for (ActivityController<?> c : screens)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		screens.clear();
		new ChatRoomTest().closeRooms();
	}

	/** a live user with money, in the room through the launcher */
	static ChatRoom rich(int room, String uid, String name, long money) throws Exception {
		// The balance is set on the stub's user record before entering, so it is already there
		// when the room opens.
		known(uid, name).money = money;
		return enter(room, uid, name).get();
	}

	/** the anchor, signed in on the open platform as uid, in his own room */
	static ChatRoom owner(int room, String uid) throws Exception {
		// The room's own user gets a uuid encoded from uid, and uid then enters under the room's
		// nickname. The signed-in user is therefore the anchor of this room.
		// RoomModeTest.anchorRoom uses the same step.
		live.user(room).uuid = PlayerEngine.EncodeUserNameAndPassword("uuid=" + uid);
		return enter(room, uid, live.user(room).nickname).get();
	}

	/** the gift pop-up opened by the gift button */
	static View giftPopup(ChatRoom r) throws InterruptedException {
		// The gift button is only clicked once at least one gift category has loaded, waiting up
		// to 5 s.
		assertTrue(waitFor(() -> GiftManager.getInstance().getCategories().size() > 0, 5000));
		r.onGiftBtnClick(null);
		assertTrue(r.popLayout.isShowing());
		return r.popLayout.popupWindow.getContentView();
	}

	/** picks a gift by name (through its category tab) and the count's row, then sends */
	static void send(View pop, String gift, int countRow) {
		// Each category tab is clicked in turn and its grid is scanned for an exact name match, so
		// the gift is found in whichever tab holds it. countRow is a row index of the count
		// spinner, not a count. A name found in no tab fails the test with the name as its
		// message.
		ViewGroup tabs = pop.findViewById(R.id.gift_tabs), grid = pop.findViewById(R.id.gift_grid);
		for (int t = 0; t < tabs.getChildCount(); t++) {
			tabs.getChildAt(t).performClick();
			for (int i = 0; i < grid.getChildCount(); i++)
				if (gift.equals(((TextView) grid.getChildAt(i).findViewById(R.id.gift_name)).getText().toString())) {
					grid.getChildAt(i).performClick();
					((Spinner) pop.findViewById(R.id.gift_count)).setSelection(countRow);
					pop.findViewById(R.id.gift_send).performClick();
					return;
				}
		}
		fail(gift);
	}

	/** the activity a room button started, as the app starts it */
	static <T extends Activity> T opened(Activity from, Class<T> cls) {
		// If the room started nothing, i is null and the test stops at i.getComponent(). The
		// intent is checked against the expected class before a real activity is built from it.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return screen(cls, i);
	}

	static <T extends Activity> T screen(Class<T> cls, Intent i) {
		// The intent's target is set against the application context. setup then runs the create,
		// start and resume steps. The controller goes into screens so closeRooms can destroy it.
		ActivityController<T> c = Robolectric.buildActivity(cls, i.setClass(RuntimeEnvironment.getApplication(), cls)).setup();
		screens.add(c);
		return c.get();
	}

	/** the button of a list row (song or adventure) */
	static void tapRow(ListView list, int row, int button) {
		// The adapter builds a fresh row view with no view to reuse, and its button is clicked.
		// Idling the main looper then runs what the click posted, such as the confirm dialog that
		// confirm reads.
		list.getAdapter().getView(row, null, list).findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** how many of a tag the room's members sent */
	static long sent(int room, int tag) {
		// Each received line is split on spaces and its second field is compared with the room.
		// The trailing comma in the match means a tag only counts in full: looking for 1001020
		// would not count a line with "MsgTag":10010208,.
		return ChatRoomTest.rooms.received().stream().filter(s -> s.split(" ")[1].equals(String.valueOf(room)) && s.contains("\"MsgTag\":" + tag + ",")).count();
	}

	/** the text of the last confirm dialog */
	static String confirm() {
		// String.valueOf turns a dialog without a message into "null" instead of throwing, so the
		// callers' equality checks simply fail.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	static void ok() {
		ChatRoomTest.press(ShadowAlertDialog.getLatestAlertDialog());
	}

	static boolean firstTopUpOffered() throws InterruptedException {
		// Polls for up to 5 s until the newest dialog is showing and contains a present_btn view.
		return waitFor(() -> latest() != null && latest().isShowing() && latest().findViewById(R.id.present_btn) != null, 5000);
	}

	// gifts

	@Test
	public void giftToTheOwnerShowsForAllAndLowersTheBalance() throws Exception {
		// animations play from the SD card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The user starts with 11,100. Roses at count row 1 cost 1,000 (11,100 → 10,100, shown as
		// 10朵). The car at row 0 costs 10,000 (10,100 → 100). The last roses at row 1 would need
		// 1,000 again, more than the 100 left.
		int room = live.addRoom("小鹿", 3, 2);
		ChatRoom r = rich(room, "8401", "阿宝", 11100);
		LiveServer.User me = live.user(UserSession.getInstance().getUserId());
		// Waits for the public page to load before anything is posted to it, so shows can find the
		// gift line.
		pageReady(r.pubWebView.getWebView());
		// A second member, connected by socket, must receive the broadcast naming the sender, the
		// room as target and the gift id.
		Member b = new Member(room, known("8402", "小白"));
		send(giftPopup(r), "玫瑰", 1);
		assertTrue(b.got("\"sNickname\":\"阿宝\",\"dUserId\":" + room + ",\"dNickname\":\"小鹿\",\"giftId\":1"));
		assertTrue(shows(r.pubWebView.getWebView(), "10朵"));
		assertFalse(r.popLayout.isShowing());
		// me.money is the balance the stub booked. The session's copy is updated later, so it is
		// polled instead of read once.
		assertEquals(10100, me.money);
		assertTrue(waitFor(() -> UserSession.getInstance().getMoney() == 10100, 5000));
		// a big gift: its animation over the video for 3 s, and the marquee
		ViewGroup video = r.findViewById(R.id.video_chat_layout);
		// Child count before the big gift. Its animation adds one view to the video layout, and
		// the removal after 3 s brings the count back.
		int views = video.getChildCount();
		send(giftPopup(r), "跑车", 0);
		assertTrue(waitFor(() -> r.giftMarquee.getVisibility() == View.VISIBLE, 5000));
		assertTrue(waitFor(() -> video.getChildCount() == views + 1, 5000));
		// Advances the paused main looper by 3 s of simulated time so the timed removal of the
		// animation runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(views, video.getChildCount());
		assertEquals(100, me.money);
		// too little left: never topped up, so the first top-up offer; nothing is sent
		send(giftPopup(r), "玫瑰", 1);
		assertTrue(firstTopUpOffered());
		// Only the two sends that went through are counted under this tag; the third stopped at
		// the top-up offer.
		assertEquals(2, sent(room, 10010208));
	}

	@Test
	public void aWinnersMarqueeItemThatGrowsMovesTheNextItemOnce() {
		GiftWinMarqueeRenderer marquee = new GiftWinMarqueeRenderer(null);
		// Four items that differ only in index and name, so any difference in their widths comes
		// from the marquee.
		MarqueeItem[] items = new MarqueeItem[4];
		for (int i = 0; i < 4; i++)
			items[i] = new VipMarqueeItem(RuntimeEnvironment.getApplication(), false, i, 1, "甲" + i, "跑车", 1, 1, 100);
		for (int i = 0; i < 3; i++)
			marquee.appendItem(items[i]);
		// the first item's picture came in 10 px wide, as BitmapLoadTask reports it
		marquee.onItemUpdate(items[0], 10);
		marquee.appendItem(items[3]);
		// getWidth grows by a steady step from one appended item to the next. The step between
		// items 1 and 2 is taken as the normal gap.
		float gap = items[2].getWidth() - items[1].getWidth();
		// Item 0 reported 10 px, so the step from item 2 to item 3 must be the gap plus 10, e.g.
		// 40 becoming 50. A step of 60 or more would fail.
		assertEquals(gap + 10, items[3].getWidth() - items[2].getWidth(), 0.01f);
	}

	@Test
	public void giftPopupRefusesWithoutGiftAndOffersVipForVipGifts() throws Exception {
		int room = live.addRoom("小鹿", 3, 2);
		ChatRoom r = rich(room, "8403", "阿三", 5000);
		View pop = giftPopup(r);
		// Send with no gift picked: only the choose-a-gift toast appears.
		pop.findViewById(R.id.gift_send).performClick();
		assertTrue(toastShown(r.getString(R.string.kk_gift_choose)));
		send(pop, "贵族之心", 0);
		Dialog d = latest();
		assertEquals(r.getString(R.string.kk_room_gift_belong_common_vip), ((TextView) d.findViewById(R.id.msg)).getText().toString());
		d.findViewById(R.id.ok_btn).performClick();
		// OK in the VIP dialog leads to the shop, and no gift message is sent.
		Intent shop = shadowOf(r).getNextStartedActivity();
		assertEquals(Shop.class.getName(), shop.getComponent().getClassName());
		assertEquals(0, sent(room, 10010208));
	}

	@Test
	public void starRankListsTheAnchorsGiftsOfTheWeekAndTheMedalShows() throws Exception {
		int room = live.addRoom("小鹿", 3, 2), other = live.addRoom("阿紫", 3, 2);
		int fan = live.addUser(null, "老王", 1);
		long now = System.currentTimeMillis();
		// This room gets gift 3 ×20 and gift 2 ×5 a day ago. The other room gets gift 2 ×9 two
		// days ago. Gift 4 ×50 is dated nine days back, outside the week.
		live.roomFunctions.give(room, fan, room, 3, 20, now - DAY);
		live.roomFunctions.give(room, fan, room, 2, 5, now - DAY);
		live.roomFunctions.give(other, fan, other, 2, 9, now - 2 * DAY);
		live.roomFunctions.give(room, fan, room, 4, 50, now - 9 * DAY);
		ChatRoom r = rich(room, "8404", "阿四", 0);
		// the owner's medal: first for the car this week
		WeeklyGiftStartView star = r.findViewById(R.id.gift_star_view);
		assertTrue(waitFor(() -> star.getVisibility() == View.VISIBLE, 5000));
		star.performClick();
		Dialog medal = latest();
		// The medal lists one gift: the car, the only gift where this room leads the week.
		assertEquals(r.getString(R.string.kk_constration_to_giftstar, "小鹿"), ((TextView) medal.findViewById(R.id.contr_txt)).getText().toString());
		assertEquals(1, ((ViewGroup) medal.findViewById(R.id.gift_layout)).getChildCount());
		// the week's rank: the lollipops second and 5 short, the car first; last week's fireworks are gone
		r.giftRankClick(null);
		RoomStarRankActivity rank = opened(r, RoomStarRankActivity.class);
		assertTrue(waitFor(() -> rank.rankListView.getVisibility() == View.VISIBLE, 5000));
		ListView list = rank.rankListView;
		// The two rows are the gifts received this week. Row 0 is ranked second, so row order is
		// not rank order.
		assertEquals(2, list.getAdapter().getCount());
		View lolly = list.getAdapter().getView(0, null, list), car = list.getAdapter().getView(1, null, list);
		assertEquals("棒棒糖，排名第2", ((TextView) lolly.findViewById(R.id.gift_name_rank)).getText().toString());
		// 5 short fits the other room's 9 lollipops: passing it takes 10, and 10 − 5 = 5.
		assertEquals("已收到5个，还差5个", ((TextView) lolly.findViewById(R.id.gift_count_need)).getText().toString());
		assertEquals("跑车，排名第1", ((TextView) car.findViewById(R.id.gift_name_rank)).getText().toString());
		assertEquals("已收到20个", ((TextView) car.findViewById(R.id.gift_count_need)).getText().toString());
		// an anchor without gifts this week
		RoomStarRankActivity none = screen(RoomStarRankActivity.class, new Intent().putExtra("com.galmeto.meshow.room.RoomStarRankActivity.roomUserId", fan));
		assertTrue(waitFor(() -> none.getString(R.string.kk_room_week_start_rank_none).equals(none.infoText.getText().toString()), 5000));
		// the server out of reach: the error, whose end retries
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		gone.close();
		System.setProperty("meshow.api", "http://127.0.0.1:" + gone.getLocalPort());
		RoomStarRankActivity failed = screen(RoomStarRankActivity.class, new Intent().putExtra("com.galmeto.meshow.room.RoomStarRankActivity.roomUserId", room));
		assertTrue(waitFor(() -> failed.infoText.getText().toString().endsWith(failed.getString(R.string.kk_please_retry)), 5000));
		// Must run before the tap, because the retry is expected to bring the list up.
		live.pointApp();
		Spanned error = (Spanned) failed.infoText.getText();
		// The retry link is the clickable span over the error's last character. Its onClick is
		// called directly with the info text as the view.
		error.getSpans(error.length() - 1, error.length(), ClickableSpan.class)[0].onClick(failed.infoText);
		assertTrue(waitFor(() -> failed.rankListView.getVisibility() == View.VISIBLE, 5000));
	}

	// songs and adventures

	@Test
	public void songIsOrderedAndTheOwnerSeesIt() throws Exception {
		int room = live.addRoom("小鹿", 3, 2);
		// 6,000 − 5,000 = 1,000 left after the first song. Row 0 costs more than that.
		ChatRoom r = rich(room, "8405", "阿五", 6000);
		Member owner = new Member(room, live.user(room));
		r.switchTab(3);
		r.choiceSong(null);
		ChoiceSong songs = opened(r, ChoiceSong.class);
		assertTrue(waitFor(() -> songs.songListView.getVisibility() == View.VISIBLE, 5000));
		assertEquals(3, songs.songListView.getAdapter().getCount());
		tapRow(songs.songListView, 1, R.id.song_operate);
		assertEquals("点这首歌需要花费5000金币", confirm());
		ok();
		assertTrue(owner.got("阿五 点了歌曲《童话》"));
		assertTrue(waitFor(() -> toastShown(r.getString(R.string.kk_song_choice_success)), 5000));
		assertEquals(1000, UserSession.getInstance().getMoney());
		// the next costs more than is left
		tapRow(songs.songListView, 0, R.id.song_operate);
		assertTrue(firstTopUpOffered());
		// Only the first request was sent; the second stopped at the top-up offer.
		assertEquals(1, sent(room, 10010219));
	}

	@Test
	public void adventureForTheOwner() throws Exception {
		int room = live.addRoom("小鹿", 3, 2);
		// 12,000 − 10,000 = 2,000, which the session must show after the adventure.
		ChatRoom r = rich(room, "8406", "阿六", 12000);
		Member owner = new Member(room, live.user(room));
		r.adventureClick(null);
		AdventureActivity adv = opened(r, AdventureActivity.class);
		ListView list = adv.findViewById(R.id.adventure_list);
		assertTrue(waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 3, 5000));
		tapRow(list, 2, R.id.adventure_operate);
		assertEquals("发起冒险需要花费10000金币", confirm());
		ok();
		assertTrue(owner.got("阿六 向主播发起了疯狂冒险：跳一支舞"));
		assertTrue(waitFor(() -> UserSession.getInstance().getMoney() == 2000, 5000));
	}

	@Test
	public void pricesGoByTheAnchorsLevelAndTheOwnerCannotOrder() throws Exception {
		// The room is built with 8 as its last argument, where the other tests use 2. Row 0 is
		// priced here at 10,000 for a song and 15,000 for an adventure.
		int room = live.addRoom("小鹿", 3, 8);
		known("8407", "阿七").money = 20000;
		ActivityController<ChatRoom> viewer = enter(room, "8407", "阿七");
		ChatRoom r = viewer.get();
		r.choiceSong(null);
		ChoiceSong songs = opened(r, ChoiceSong.class);
		assertTrue(waitFor(() -> songs.songListView.getVisibility() == View.VISIBLE, 5000));
		tapRow(songs.songListView, 0, R.id.song_operate);
		assertEquals("点这首歌需要花费10000金币", confirm());
		r.adventureClick(null);
		AdventureActivity adv = opened(r, AdventureActivity.class);
		ListView list = adv.findViewById(R.id.adventure_list);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 3, 5000));
		tapRow(list, 0, R.id.adventure_operate);
		assertEquals("发起冒险需要花费15000金币", confirm());
		// in his own room the anchor may not
		viewer.pause().stop().destroy();
		ChatRoom own = owner(room, "8408");
		own.choiceSong(null);
		ChoiceSong mine = opened(own, ChoiceSong.class);
		assertTrue(waitFor(() -> mine.songListView.getVisibility() == View.VISIBLE, 5000));
		tapRow(mine.songListView, 0, R.id.song_operate);
		assertTrue(toastShown(r.getString(R.string.kk_choice_song_myself)));
		own.adventureClick(null);
		ListView myList = opened(own, AdventureActivity.class).findViewById(R.id.adventure_list);
		assertTrue(waitFor(() -> myList.getAdapter().getCount() == 3, 5000));
		tapRow(myList, 0, R.id.adventure_operate);
		assertTrue(toastShown(r.getString(R.string.kk_crazy_adventure_myself)));
		// The viewer never pressed OK and the anchor was refused, so neither the song tag nor the
		// adventure tag went out.
		assertEquals(0, sent(room, 10010219) + sent(room, 10010244));
	}
}
