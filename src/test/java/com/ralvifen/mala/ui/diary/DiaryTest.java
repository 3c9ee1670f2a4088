/*
 * Tests diary publishing, the nearby and per-user diary lists, the detail page with comments and
 * reports, and the forum web pages under Robolectric. Results are read back from the
 * GroupDiaryFunctions store on StubServers.app. login() runs before each test: it stops the IM
 * socket, closes the database, signs in a seeded user and resets DiaryList's static list and page
 * limit. The helpers tap dialog rows or list items and then idle the main looper, so work the tap
 * posted runs before the next assertion. openDetail leaves the list and the intent it used in
 * fields, so a test can hand the detail's result back to that list.
 */
package com.ralvifen.mala.ui.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ralvifen.mala.AppTest;
import com.ralvifen.mala.ProfileTest;
import com.ralvifen.mala.R;
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.ui.Luntan_browser;
import com.ralvifen.mala.ui.Luntan_main;
import com.ralvifen.mala.ui.common.diary.Diary;
import com.ralvifen.mala.ui.common.diary.DiaryCommond;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.ui.group.GroupSurroundingLuntan;
import com.ralvifen.mala.ui.group.MyGroupInfo;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.DBShared;
import com.ralvifen.stub.AppState;
import com.ralvifen.stub.GroupDiaryFunctions;
import com.ralvifen.stub.StubServers;

/** Diaries, forum */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes pictures as a phone does (a half-written file gives null)
public class DiaryTest extends AppTest {

	/**
	 * The signed-in user. Diaries placed at this user's lat and lng fall inside the nearby list.
	 */
	AppState.User me;

	@Before
	public void login() throws InterruptedException {
		// an IM connection left by an earlier test would write into this test's database
		MainSocketClient c = MainSocketClient.getInstance();
		c.stopWork();
		// The socket is given up to 10 s to go inactive, and only then is the database closed, so
		// nothing still writes to it when this test opens it.
		assertTrue(waitFor(() -> !c.socketActive, 10000));
		DBUtils.closedb();
		me = user("dawei@mala.example");
		storeAccount(me);
		// a log-in also keeps the forum number (mala_uid)
		Constants.myInfo.setMalaluntan_id(me.malaUid);
		// DiaryList keeps friendList and maxPage in static fields. A maxPage of -1 marks that no
		// page has loaded yet, which publishWithPhotoShowsNearbyAndInMyList waits to see change.
		DiaryList.friendList.clear();
		DiaryList.maxPage = -1;
	}

	static GroupDiaryFunctions.Store store() {
		return GroupDiaryFunctions.store(StubServers.app);
	}

	/** taps row pos of the alert on top (a task's progress dialog may have come later) */
	static void pick(int pos) {
		List<Dialog> l = ShadowDialog.getShownDialogs();
		// Walks back from the newest shown dialog to the latest AlertDialog still showing. If
		// there is none, the index drops below zero and get throws.
		int i = l.size() - 1;
		while (!(l.get(i) instanceof AlertDialog && l.get(i).isShowing()))
			i--;
		((AlertDialog) l.get(i)).getListView().performItemClick(null, pos, pos);
		// Idling runs what the tap posted, such as the next dialog or a started task.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void itemClick(AdapterView<?> v, int pos) {
		v.performItemClick(null, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	DiaryList list;
	Intent opened;

	/** the detail page of diary id, opened from the nearby list as the app does */
	DiaryDetail openDetail(String id) throws Exception {
		list = start(DiaryList.class);
		assertTrue(until(() -> DiaryList.friendList.get(id) != null, 15000));
		int pos = 0;
		// friendList can be looked up both by diary id and by position. This loop finds the row
		// position of the id.
		while (!((Diary) DiaryList.friendList.get(pos)).getDiary_id().equals(id))
			pos++;
		itemClick((ListView) list.findViewById(R.id.def_list), pos);
		// The list opens the detail for a result, which deletingMyDiaryRemovesItFromList passes
		// back through opened.
		opened = shadowOf(list).getNextStartedActivityForResult().intent;
		DiaryDetail d = start(DiaryDetail.class, opened);
		// Returns once the detail shows as many comments as the store holds for this diary, which
		// is 0 for a new one.
		assertTrue(until(() -> d.chatlist.size() == store().comments.values().stream().filter(c -> c.diary.equals(id)).count(), 10000));
		return d;
	}

	@Test
	public void publishWithPhotoShowsNearbyAndInMyList() throws Exception {
		// A diary with text only, at this user's own spot. The end of the test checks that its row
		// has no picture.
		String plain = GroupDiaryFunctions.addDiary(StubServers.app, me.id, "只有文字", me.lat, me.lng);
		DiaryList list = start(DiaryList.class);
		click(list, R.id.right);
		Intent pubIt = shadowOf(list).getNextStartedActivityForResult().intent;
		PublishDiary pub = start(PublishDiary.class, pubIt);
		click(pub, R.id.pic);
		pick(0); // 拍照
		ProfileTest.crop(pub, ProfileTest.shoot(pub, 0xFF2222CC));
		((EditText) pub.findViewById(R.id.content)).setText("周末去爬山了");
		click(pub, R.id.right);
		assertTrue(until(pub::isFinishing, 10000));
		assertTrue(toastShown("发表分享成功"));
		// The published diary comes back in the result intent, and its store record has a
		// non-empty photo url.
		Diary d = shadowOf(pub).getResultIntent().getParcelableExtra("diary");
		assertTrue(store().diaries.get(d.getDiary_id()).url.length() > 0);
		// on top of the nearby list, and there when the list is loaded anew
		assertTrue(until(() -> DiaryList.maxPage >= 0, 15000));
		shadowOf(list).receiveResult(pubIt, Activity.RESULT_OK, shadowOf(pub).getResultIntent());
		assertEquals(d.getDiary_id(), ((Diary) DiaryList.friendList.get(0)).getDiary_id());
		// Clearing the static list and starting DiaryList again loads the list from the server,
		// which now holds the new diary.
		DiaryList.friendList.clear();
		start(DiaryList.class);
		assertTrue(until(() -> DiaryList.friendList.get(d.getDiary_id()) != null, 15000));
		UserDiaryList mine = start(UserDiaryList.class, new Intent().putExtra("viewuid", me.id).putExtra("viewuname", me.name));
		assertTrue(until(() -> mine.friendList.get(d.getDiary_id()) != null, 10000));
		assertEquals("周末去爬山了", ((Diary) mine.friendList.get(0)).getMessage());
		// The publish button shows only on one's own list. othersDiaryReportEmojiAndList checks
		// that it is hidden on someone else's.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.right).getVisibility());
		// the photo shows, a text-only diary has no picture
		ListView rows = (ListView) mine.findViewById(R.id.def_list);
		// getView with a null convertView builds a new row, so each row's picture visibility is
		// checked on its own.
		assertEquals(View.VISIBLE, mine.adapter.getView(0, null, rows).findViewById(R.id.pic).getVisibility());
		int pos = 0;
		while (!plain.equals(((Diary) mine.friendList.get(pos)).getDiary_id()))
			pos++;
		assertEquals(View.GONE, mine.adapter.getView(pos, null, rows).findViewById(R.id.pic).getVisibility());
	}

	@Test
	public void emptyTextIsRefusedAndTextStopsAt120() throws Exception {
		int before = store().diaries.size();
		PublishDiary pub = start(PublishDiary.class);
		click(pub, R.id.right);
		assertTrue(toastShown("请输入内容"));
		assertEquals(before, store().diaries.size());
		EditText content = (EditText) pub.findViewById(R.id.content);
		content.setText("一二三四五六七八九十");
		// Ten characters leave 110 of the 120 allowed.
		assertEquals("110字", text(pub, R.id.lefttxt));
		// A string of 130 characters is cut to 120 by the field, which leaves 0.
		content.setText(new String(new char[130]).replace('\0', '好'));
		assertEquals(120, content.length());
		assertEquals("0字", text(pub, R.id.lefttxt));
	}

	@Test
	public void pagesAndRadiusFilter() throws Exception {
		// about 3 km north of here: inside 5 km, outside 2 km, after a page of nearer ones
		String far = GroupDiaryFunctions.addDiary(StubServers.app, user("ahui@mala.example").id, "远处的分享", me.lat + 0.03, me.lng);
		for (int i = 0; i < 20; i++)
			GroupDiaryFunctions.addDiary(StubServers.app, user("lanlan@mala.example").id, "附近的分享" + i, me.lat, me.lng);
		DiaryList list = start(DiaryList.class);
		// The first page holds the 20 nearer diaries, so the far one is not on it.
		assertTrue(until(() -> DiaryList.friendList.size() == 20, 15000));
		assertNull(DiaryList.friendList.get(far));
		// the user scrolls to the end: the next pages load
		ListView lv = (ListView) list.findViewById(R.id.def_list);
		AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
		// Each pass reports a scroll that shows the last row (first visible n-4, 5 visible, n+1 in
		// total) and then an idle state, which loads the next page. The loop stops once the far
		// diary appears or the last page has loaded.
		while (DiaryList.friendList.get(far) == null && list.rv.getPage().getPage() < DiaryList.maxPage) {
			int n = DiaryList.friendList.size();
			scroll.onScroll(lv, n - 4, 5, n + 1);
			scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			assertTrue(until(() -> DiaryList.friendList.size() > n, 15000));
		}
		assertTrue(DiaryList.friendList.get(far) != null);
		click(list, R.id.left);
		View pop = list.popwindow.getContentView();
		// Choosing 2 km reloads the list without the far diary and saves 2000 under filter_diary,
		// whose default is 5000.
		pop.findViewById(R.id.km2_ll).performClick();
		assertTrue(until(() -> DiaryList.friendList.get(far) == null && DiaryList.friendList.size() > 0, 15000));
		assertEquals(2000, DBShared.getDbshare(list).getDBShareInt("filter_diary", 5000));
	}

	@Test
	public void commentReplyAndDeleteCountOnDetail() throws Exception {
		String id = GroupDiaryFunctions.addDiary(StubServers.app, user("xiaomei@mala.example").id, "新开的咖啡馆", me.lat, me.lng);
		DiaryDetail d = openDetail(id);
		EditText msg = (EditText) d.findViewById(R.id.msg_ev);
		msg.setText("看起来不错");
		click(d, R.id.send_bt);
		assertTrue(until(() -> d.chatlist.size() == 1, 10000));
		// Both the comment list and its count update after sending, with no reload.
		assertEquals("1", text(d, R.id.commentcount));
		itemClick((ListView) d.findViewById(R.id.paopaolist), 0);
		pick(1); // 回复 (my own comment: 删除, 回复, 举报)
		assertEquals("回复" + me.name, msg.getHint().toString());
		msg.setText("明天一起去");
		click(d, R.id.send_bt);
		assertTrue(until(() -> d.chatlist.size() == 2, 10000));
		assertEquals("2", text(d, R.id.commentcount));
		// A reply is stored as 回复, the name, a colon and then the text. The newest comment is
		// first in chatlist.
		assertEquals("回复" + me.name + ":明天一起去", ((DiaryCommond) d.chatlist.get(0)).getMessage());
		itemClick((ListView) d.findViewById(R.id.paopaolist), 0);
		pick(0); // 删除
		assertTrue(until(() -> d.chatlist.size() == 1, 10000));
		assertEquals("1", text(d, R.id.commentcount));
		// Deleting row 0, the reply, leaves one comment in both the list and the store.
		assertEquals(1, store().comments.values().stream().filter(c -> c.diary.equals(id)).count());
	}

	@Test
	public void deletingMyDiaryRemovesItFromList() throws Exception {
		String id = GroupDiaryFunctions.addDiary(StubServers.app, me.id, "要删掉的分享", me.lat, me.lng);
		DiaryDetail d = openDetail(id);
		d.findViewById(R.id.cmenu).performClick();
		pick(0); // 删除
		assertTrue(until(d::isFinishing, 10000));
		assertNull(store().diaries.get(id));
		assertTrue(toastShown("删除成功"));
		// Once the detail's result is handed back, the list drops the deleted diary.
		shadowOf(list).receiveResult(opened, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		assertNull(DiaryList.friendList.get(id));
	}

	@Test
	public void othersDiaryReportEmojiAndList() throws Exception {
		String id = GroupDiaryFunctions.addDiary(StubServers.app, user("xiaomei@mala.example").id, "有人一起打球吗", me.lat, me.lng);
		DiaryDetail d = openDetail(id);
		d.findViewById(R.id.cmenu).performClick();
		pick(0); // 举报
		pick(1); // 广告
		assertTrue(until(() -> toastShown("举报成功"), 10000));
		// Row 1 of the reason list is recorded in the store as reason "2", together with the diary
		// id and the reporter.
		assertTrue(store().reports.stream().anyMatch(r -> r[0].equals("diary") && r[1].equals(id) && r[2].equals(me.id) && r[3].equals("2")));
		// a phone is in touch mode (no grid selection) and reports the focused comment box
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		shadowOf(d).setCurrentFocus(d.findViewById(R.id.msg_ev));
		click(d, R.id.emo);
		GridView emos = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gradview);
		itemClick(emos, 2);
		// The emoji at position 2 goes into the focused comment box as its code [e03].
		assertEquals("[e03]", ((EditText) d.findViewById(R.id.msg_ev)).getText().toString());
		// someone else's list: no publish button
		UserDiaryList hers = start(UserDiaryList.class, new Intent().putExtra("viewuid", user("xiaomei@mala.example").id).putExtra("viewuname", "小美"));
		assertEquals(View.GONE, hers.findViewById(R.id.right).getVisibility());
	}

	@Test
	public void forumBoardOpensInBrowserWithBackForwardReload() throws Exception {
		Luntan_main main = start(Luntan_main.class);
		// Grid item 2 opens a board. The browser loads the url it was given in the intent's extra.
		itemClick((GridView) main.findViewById(R.id.grid), 2);
		Intent it = shadowOf(main).getNextStartedActivity();
		Luntan_browser b = start(Luntan_browser.class, it);
		WebView web = (WebView) b.findViewById(R.id.browser);
		ShadowWebView sw = shadowOf(web);
		String board = sw.getLastLoadedUrl();
		assertEquals(it.getStringExtra("url"), board);
		// Jsoup fetches the same page over HTTP to check its title and that it greets the
		// signed-in user by name.
		Document page = Jsoup.connect(board).get();
		assertEquals("美女", page.title());
		assertTrue(page.text().contains("欢迎，" + me.name));
		// Only the entries pushed here are in the shadow's history, so pre and next move between
		// the board and the link.
		sw.pushEntryToHistory(board);
		click(b, R.id.right); // reload before any link: the board again
		assertEquals(board, sw.getLastLoadedUrl());
		// the user follows a link of the page
		String link = page.select("a").first().absUrl("href");
		// The link goes through the WebViewClient, as a tap on it in the page would.
		sw.getWebViewClient().shouldOverrideUrlLoading(web, link);
		sw.pushEntryToHistory(link);
		click(b, R.id.pre);
		// pre goes back to the board and next goes forward to the link. Reload then loads
		// whichever page is current.
		assertEquals(board, web.getUrl());
		click(b, R.id.next);
		assertEquals(link, web.getUrl());
		click(b, R.id.right);
		assertEquals(link, sw.getLastLoadedUrl());
	}

	@Test
	public void groupForumOpensFromGroupPage() throws Exception {
		MyGroup g = new MyGroup();
		// A group page for the first group in the store, with type 1 set.
		g.setId(store().groups.keySet().iterator().next());
		g.setType(1);
		MyGroupInfo info = start(MyGroupInfo.class, new Intent().putExtra("mygroup", g));
		// Waits until the group page has loaded and shows its buttons.
		assertTrue(until(() -> info.findViewById(R.id.btll).getVisibility() == View.VISIBLE, 10000));
		click(info, R.id.surroundingluntan_ll);
		Intent it = shadowOf(info).getNextStartedActivity();
		GroupSurroundingLuntan l = start(GroupSurroundingLuntan.class, it);
		String url = shadowOf((WebView) l.findViewById(R.id.browser)).getLastLoadedUrl();
		// The group forum's url ends with the group id, and the page's title is built from the
		// group's theme.
		assertTrue(url.endsWith("gid=" + g.getId()));
		Document page = Jsoup.connect(url).get();
		assertEquals(store().groups.get(g.getId()).theme + " 附近论坛", page.title());
		click(l, R.id.right);
		assertEquals(url, shadowOf((WebView) l.findViewById(R.id.browser)).getLastLoadedUrl());
		// a link, Back to the board, reload: the board again; Back on the board closes the page
		WebView web = (WebView) l.findViewById(R.id.browser);
		ShadowWebView sw = shadowOf(web);
		sw.pushEntryToHistory(url);
		String link = url.replaceAll("\\?.*", "?fid=1"); // a board of the forum
		sw.getWebViewClient().shouldOverrideUrlLoading(web, link);
		sw.pushEntryToHistory(link);
		// Back with a page behind the current one returns to the board, and reload then loads the
		// board again. Back on the board closes the activity.
		back(l);
		click(l, R.id.right);
		assertEquals(url, sw.getLastLoadedUrl());
		back(l);
		assertTrue(l.isFinishing());
	}

	/** the device's Back key, pressed and released */
	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Idling lets the key handling, such as moving back or finishing, run before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void removedPhotoIsNotPublished() throws Exception {
		PublishDiary pub = start(PublishDiary.class);
		click(pub, R.id.pic);
		pick(0); // 拍照
		ProfileTest.crop(pub, ProfileTest.shoot(pub, 0xFF2222CC));
		// Tapping the picture again after a photo is taken offers, as row 0, to remove the photo.
		click(pub, R.id.pic);
		pick(0); // 删除图片
		((EditText) pub.findViewById(R.id.content)).setText("照片不要了");
		click(pub, R.id.right);
		assertTrue(until(pub::isFinishing, 10000));
		Diary d = shadowOf(pub).getResultIntent().getParcelableExtra("diary");
		// An empty url means the diary was stored without a photo.
		assertEquals("", store().diaries.get(d.getDiary_id()).url);
	}
}
