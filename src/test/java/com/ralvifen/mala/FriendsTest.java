/*
 * Drives the friends screens end to end under Robolectric against StubServers. Each test seeds
 * users and relations into StubServers.app.state with person(), follow() or black(), and signs in
 * through login() or storeAccount(). It then starts activities and checks both the rows the UI
 * renders and the relations the server state holds afterwards. The static helpers turn adapters
 * into UserFriend rows and count rows without the paging footer. The last helper polls the IM
 * server's received messages. Users are never removed, so names are kept unique and expected
 * counts are taken from the shared state.
 */
package com.ralvifen.mala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvifen.mala.service.MiduService;
import com.ralvifen.mala.ui.AddFriend;
import com.ralvifen.mala.ui.ChatWindow;
import com.ralvifen.mala.ui.Contact;
import com.ralvifen.mala.ui.Follow_main;
import com.ralvifen.mala.ui.Friend_main;
import com.ralvifen.mala.ui.Login;
import com.ralvifen.mala.ui.MalaDrList;
import com.ralvifen.mala.ui.QueryList;
import com.ralvifen.mala.ui.SearchFriend;
import com.ralvifen.mala.ui.Surrounding;
import com.ralvifen.mala.ui.UserInfor;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.ui.option.BlackList;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.DBShared;
import com.ralvifen.mala.utils.Util;
import com.ralvifen.stub.AppState;
import com.ralvifen.stub.ImServer;
import com.ralvifen.stub.StubServers;

/** Friends hub, following/fans, blacklist; find people; forwarding a chat message */
public class FriendsTest extends AppTest {

	/**
	 * Static, so it keeps counting across every test in the JVM; it is one half of what makes
	 * person() names unique.
	 */
	static int seq;

	@Before
	public void fresh() {
		Util.clear();// the lists of the last account
	}

	/** a new user of the stand-in, dist degrees north of the device */
	static AppState.User person(String name, double dist) {
		// The device position comes from the mala.lat and mala.lng system properties, with the
		// shown defaults. Each person is placed dist degrees of latitude north of it, so dist
		// alone sets the order by distance.
		double lat = Double.parseDouble(System.getProperty("mala.lat", "39.9087"));
		double lng = Double.parseDouble(System.getProperty("mala.lng", "116.3975"));
		// Two calls with the same prefix still differ, for example 关注3_41234 and 关注4_41301. The
		// name also serves as the login and email local part, so duplicates would clash in the
		// shared state.
		String n = name + (++seq) + "_" + System.nanoTime() % 100000;
		// Password 123456 is stored on the user, and login() later types it back from u.password.
		return StubServers.app.state.add(n + "@mala.example", "123456", n, 1, "1990-01-01", "", lat + dist, lng);
	}

	static void login(AppState.User u) throws Exception {
		// Goes through the real Login screen, unlike storeAccount, so it exercises the full
		// sign-in.
		Login login = start(Login.class);
		((EditText) login.findViewById(R.id.name)).setText(u.login);
		((EditText) login.findViewById(R.id.password)).setText(u.password);
		click(login, R.id.login);
		// A failed sign-in fails the test here, because Surrounding must be started within 10 s.
		assertEquals(Surrounding.class.getName(), nextStarted(login, 10000).getComponent().getClassName());
	}

	static UserFriend friend(AppState.User u) {
		// Only the user id is set; this is all the profile screens in these tests are handed as
		// the "friend" extra.
		UserFriend f = new UserFriend();
		f.setUser_id(u.id);
		return f;
	}

	static UserFriend row(ListView lv, int i) {
		// The index is the adapter position, and position 0 is the first user row.
		return (UserFriend) lv.getAdapter().getItem(i);
	}

	static boolean rows(ListView lv, int n) {
		// Footer views are subtracted, so rows(lv, 20) holds when 20 users plus the load-more
		// footer are shown. A null adapter counts as not yet loaded, so waitFor keeps polling
		// instead of throwing.
		return lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getFooterViewsCount() == n;
	}

	@Test
	public void hubCountsFollowingSortedPagedAndFans() throws Exception {
		// me sits exactly at the device position.
		AppState.User me = person("我", 0);
		AppState.User[] f = new AppState.User[22];
		// The candidates are spaced 0.001 degrees apart, from f[0] at 0.001 to f[21] at 0.022, so
		// the list sorted by distance is f[0]..f[21].
		for (int i = 0; i < f.length; i++) {
			f[i] = person("关注", 0.001 * (i + 1));// followed in order, nearest first
			// Only f[0]..f[20] are followed here; f[21] is followed later from its profile, so it
			// is the newest follow.
			if (i < f.length - 1)
				StubServers.app.state.follow(me.id, f[i].id, 1);
		}
		AppState.User fan = person("粉丝", 0.05);
		StubServers.app.state.follow(fan.id, me.id, 1);
		// f[0] follows back, making the pair mutual and adding a second fan after fan.
		StubServers.app.state.follow(f[0].id, me.id, 1);
		login(me);
		// the last one from the profile, before the following list was ever loaded
		UserInfor ui = start(UserInfor.class, new Intent().putExtra("friend", friend(f[21])));
		click(ui, R.id.addnotice_ll);
		// Waits for both the server relation and the button being enabled again, so the request
		// has finished before the hub is opened.
		assertTrue(waitFor(() -> StubServers.app.state.follows(me.id, f[21].id) && ui.findViewById(R.id.addnotice_ll).isEnabled(), 10000));

		Contact hub = start(Contact.class);
		// 22 = the 21 seeded follows + f[21] from the profile; the 2 fans are fan and f[0].
		assertEquals("(22)", ((TextView) hub.findViewById(R.id.noticenum_tv)).getText().toString());
		assertEquals("(2)", ((TextView) hub.findViewById(R.id.follownum_tv)).getText().toString());
		click(hub, R.id.notice_rl);
		// The started intent is reused to start Friend_main, so any extras the hub put on it reach
		// the list.
		Intent it = shadowOf(hub).getNextStartedActivity();
		assertEquals(Friend_main.class.getName(), it.getComponent().getClassName());

		// following: one page of 20 by distance, the second page on scrolling to the end
		Friend_main following = start(Friend_main.class, it);
		ListView lv = (ListView) following.findViewById(R.id.def_list);
		// A page holds 20 rows, so only f[0]..f[19] arrive first.
		assertTrue(waitFor(() -> rows(lv, 20), 20000));
		assertEquals(f[0].id, row(lv, 0).getUser_id());
		assertEquals(5, row(lv, 0).getRelation());// mutual
		AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
		// Robolectric does not scroll, so the listener is fed a position where the visible count
		// equals the total count, meaning the footer is on screen. The idle state that follows is
		// what asks for the next page.
		scroll.onScroll(lv, 0, lv.getAdapter().getCount(), lv.getAdapter().getCount());
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(waitFor(() -> rows(lv, 22), 20000));
		// f[21] is the farthest, at 0.022, so it is the last of the 22 rows.
		assertEquals(f[21].id, row(lv, 21).getUser_id());

		// sort by the time of following: newest first, kept for the next visit
		click(following, R.id.right);
		AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
		// Choice index 2 is the one the assertion below finds saved as 3 under filter_friend,
		// whose default is 1 when unset.
		shadowOf(sort).clickOnItem(2);
		sort.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The reload starts again at page 1 (20 rows). f[21] was followed last, so it leads the
		// newest-first order.
		assertTrue(waitFor(() -> rows(lv, 20) && f[21].id.equals(row(lv, 0).getUser_id()), 20000));
		// The sort choice is read back from DBShared, which is what keeps it for the next visit.
		assertEquals(3, DBShared.getDbshare(following).getDBShareInt("filter_friend", 1));
		// the reloaded first page has its footer again: scrolling to it loads page 2
		scroll.onScroll(lv, 0, lv.getAdapter().getCount(), lv.getAdapter().getCount());
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(waitFor(() -> rows(lv, 22), 20000));

		// fans
		click(hub, R.id.follow_rl);
		// Starts the fans screen with the exact intent the hub launched.
		Follow_main fans = start(Follow_main.class, shadowOf(hub).getNextStartedActivity());
		ListView fl = (ListView) fans.findViewById(R.id.def_list);
		assertTrue(waitFor(() -> rows(fl, 2), 20000));
		// f[0]'s follow of me was added after fan's, so newest-first puts f[0] at row 0.
		assertEquals(f[0].id, row(fl, 0).getUser_id());// newest fan first
		assertEquals(fan.id, row(fl, 1).getUser_id());
	}

	@Test
	public void blacklistUnblock() throws Exception {
		// Three blacklist candidates at 0.01, 0.02 and 0.03 degrees; bad and other are blacklisted
		// up front.
		AppState.User me = person("我", 0), bad = person("黑", 0.01), other = person("黑", 0.02), third = person("黑", 0.03);
		StubServers.app.state.black(me.id, bad.id);
		StubServers.app.state.black(me.id, other.id);
		// storeAccount skips the Login screen, so the online flag is set by hand on the next line.
		storeAccount(me);
		Common.online = true;
		// the third from the profile, before the blacklist was ever loaded
		UserInfor ui = start(UserInfor.class, new Intent().putExtra("friend", friend(third)));
		click(ui, R.id.toblack_ll);
		// Item 0 of the profile's blacklist dialog is the blacklist action.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Relation 4 is the value this test expects for a blacklisted pair, and it is checked
		// again for other after the unblock.
		assertTrue(waitFor(() -> StubServers.app.state.relation(me.id, third.id) == 4 && ui.findViewById(R.id.toblack_ll).isEnabled(), 10000));
		BlackList black = start(BlackList.class);
		ListView lv = (ListView) black.findViewById(R.id.def_list);
		// 3 rows = the two seeded entries + third.
		assertTrue(waitFor(() -> rows(lv, 3), 20000));
		// The order of the rows is not fixed by the test, so it searches for bad's position.
		int pos = 0;
		while (!bad.id.equals(row(lv, pos).getUser_id()))
			pos++;
		black.onContextItemSelected(contextItem(R.id.unblack, pos));
		assertTrue(waitFor(() -> toastShown("取消拉黑成功"), 10000));
		// The row is already gone once the toast shows; no second wait is needed.
		assertTrue(rows(lv, 2));
		assertEquals(4, StubServers.app.state.relation(me.id, other.id));
		// Only bad's relation changes, back to 1, while other stays blacklisted.
		assertEquals(1, StubServers.app.state.relation(me.id, bad.id));
	}

	@Test
	public void emptyFollowingAndBlacklistShowMessages() throws Exception {
		// A brand-new user has no follows and no blacklist, so each screen's empty case shows a
		// toast instead of rows.
		storeAccount(person("我", 0));
		start(Friend_main.class);
		assertTrue(waitFor(() -> toastShown("亲，你还没有关注过别人哦！"), 20000));
		start(BlackList.class);
		assertTrue(waitFor(() -> toastShown("亲，黑名单为空哦！"), 20000));
	}

	@Test
	public void searchByNumberNicknameAndEmail() throws Exception {
		AppState.User me = person("我", 0), wanted = person("寻人", 0.01);
		storeAccount(me);
		AddFriend add = start(AddFriend.class);
		click(add, R.id.searchmalaid);
		// Each AddFriend button opens SearchFriend; the title shows which kind of search was
		// chosen.
		SearchFriend byNumber = start(SearchFriend.class, shadowOf(add).getNextStartedActivity());
		assertEquals("搜麻辣号", ((TextView) byNumber.findViewById(R.id.title)).getText().toString());
		((EditText) byNumber.findViewById(R.id.id)).setText(wanted.malaUid);
		click(byNumber, R.id.submit);
		Intent profile = nextStarted(byNumber, 10000);
		assertEquals(UserInfor.class.getName(), profile.getComponent().getClassName());
		assertEquals(wanted.id, ((UserFriend) profile.getParcelableExtra("friend")).getUser_id());

		click(add, R.id.searchnick);
		SearchFriend byNick = start(SearchFriend.class, shadowOf(add).getNextStartedActivity());
		((EditText) byNick.findViewById(R.id.id)).setText("寻人");
		click(byNick, R.id.submit);
		Intent results = nextStarted(byNick, 10000);
		assertEquals(QueryList.class.getName(), results.getComponent().getClassName());
		QueryList list = start(QueryList.class, results);
		ListView lv = (ListView) list.findViewById(R.id.def_list);
		// Nickname search matches substrings. Every earlier person("寻人", …) in this JVM is still
		// in the state, so the expected count is taken from all users whose name contains 寻人.
		assertTrue(waitFor(() -> rows(lv, (int) StubServers.app.state.users.values().stream()
				.filter(u -> u.name.contains("寻人")).count()), 10000));
		// A null view is enough for performItemClick; only the position reaches the listener.
		lv.performItemClick(null, 0, 0);
		assertEquals(UserInfor.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		click(add, R.id.searchemail);
		SearchFriend byMail = start(SearchFriend.class, shadowOf(add).getNextStartedActivity());
		((EditText) byMail.findViewById(R.id.id)).setText(wanted.email);
		click(byMail, R.id.submit);
		QueryList mail = start(QueryList.class, nextStarted(byMail, 10000));
		ListView ml = (ListView) mail.findViewById(R.id.def_list);
		// Email search yields a list, but since emails are unique it holds exactly one row.
		assertTrue(waitFor(() -> rows(ml, 1), 10000));
		assertEquals(wanted.id, row(ml, 0).getUser_id());
	}

	@Test
	public void searchMessagesOnEmptyAndUnknownNumber() throws Exception {
		storeAccount(person("我", 0));
		// The type extra is passed as the String "0", not a number.
		SearchFriend s = start(SearchFriend.class, new Intent().putExtra("type", "0"));
		click(s, R.id.submit);
		// An empty field is rejected at once, without a server call, so the toast is checked
		// without waiting.
		assertTrue(toastShown("请输入搜索内容"));
		((EditText) s.findViewById(R.id.id)).setText("123");
		click(s, R.id.submit);
		assertTrue(waitFor(() -> toastShown("您输入的麻辣号不存在或网络查找出错！"), 10000));
		// After a failed lookup nothing is started.
		assertEquals(null, shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void expertListAndSmsInvite() throws Exception {
		AppState.User me = person("我", 0), star = person("达人", 0.01);
		// Finds the highest count(u.id, true) over all users, including those left by earlier
		// tests.
		int most = 0;
		for (AppState.User u : StubServers.app.state.users.values())
			most = Math.max(most, StubServers.app.state.count(u.id, true));
		// Runs most + 1 times (for example 4 follows when most is 3), so star exceeds every other
		// user's count and must head the expert list.
		for (int i = 0; i <= most; i++)
			StubServers.app.state.follow(person("粉", 0.03).id, star.id, 1);
		storeAccount(me);
		AddFriend add = start(AddFriend.class);
		click(add, R.id.maladr);
		MalaDrList experts = start(MalaDrList.class, shadowOf(add).getNextStartedActivity());
		ListView lv = (ListView) experts.findViewById(R.id.def_list);
		// Only checks that some rows arrived, since other users may also qualify.
		assertTrue(waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() > 0, 10000));
		assertEquals(star.id, row(lv, 0).getUser_id());

		click(add, R.id.invatesms);
		// The SMS invite is an ACTION_SENDTO intent to an smsto: URI, with the text in sms_body.
		Intent sms = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto", sms.getData().getScheme());
		assertTrue(sms.getStringExtra("sms_body").contains("麻辣巧遇"));
	}

	@Test
	public void forwardChatMessageToFriend() throws Exception {
		AppState.User me = person("我", 0), b = person("乙", 0.01), a = person("甲", 0.02);
		// me follows only a, so the picker shows exactly one row. The message comes from b, who is
		// not followed.
		StubServers.app.state.follow(me.id, a.id, 1);
		login(me);
		// login() made the app start MiduService; the test builds it from that intent and runs
		// onStartCommand itself.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(MiduService.class, service).create().startCommand(0, 1);
		// Waits until the IM server sees me online and the app's login_midu flag reaches 2 before
		// any message is sent.
		assertTrue(waitFor(() -> StubServers.im.isOnline(me.id) && Constants.login_midu == 2, 10000));

		UserFriend friend = new UserFriend();
		friend.setUser_id(b.id);
		friend.setName(b.name);
		ChatWindow chat = start(ChatWindow.class, new Intent().putExtra("friend", friend));
		// b sends a text through the IM server to me, and it appears in the open chat.
		StubServers.im.sendText(b.id, me.id, "转给你看看");
		ListView paopao = (ListView) chat.findViewById(R.id.paopaolist);
		// time label, the first-message notice, the message
		assertTrue(waitFor(() -> paopao.getAdapter().getCount() == 3, 10000));
		// Position 2 is the message row, after the time label and the notice.
		chat.onContextItemSelected(contextItem(R.id.forword, 2));
		Intent it = shadowOf(chat).getNextStartedActivity();
		assertEquals(Friend_main.class.getName(), it.getComponent().getClassName());

		Friend_main pick = start(Friend_main.class, it);
		ListView lv = (ListView) pick.findViewById(R.id.def_list);
		assertTrue(waitFor(() -> rows(lv, 1), 20000));
		// Picking a must send the text to a, open ChatWindow for a and finish the picker; the
		// assertions check all three.
		lv.performItemClick(null, 0, 0);
		assertNotNull(text(a.id, "转给你看看"));
		Intent next = shadowOf(pick).getNextStartedActivity();
		assertEquals(ChatWindow.class.getName(), next.getComponent().getClassName());
		assertEquals(a.id, ((UserFriend) next.getParcelableExtra("friend")).getUser_id());
		assertTrue(pick.isFinishing());
	}

	/** the text message (1301) the IM stand-in received for user to */
	static ImServer.Msg text(String to, String content) throws InterruptedException {
		// Polls for up to 10 s; a match can arrive after the click returns.
		long end = System.currentTimeMillis() + 10000;
		do {
			// Matches command 1301 with equal content whose first toList entry is addressed to to.
			// An empty toList is skipped so get(0) cannot fail.
			for (ImServer.Msg m : StubServers.im.received())
				if (m.cmd == 1301 && content.equals(m.text("content")) && !m.list("toList").isEmpty()
						&& to.equals(m.list("toList").get(0).get("toId")))
					return m;
			// A condition that is never true makes waitFor a 100 ms pause between scans.
			waitFor(() -> false, 100);
		} while (System.currentTimeMillis() < end);
		// Returns null on timeout, so the caller's assertNotNull reports the missing message.
		return null;
	}
}
