/*
 * Robolectric tests of the group screens: finding groups nearby, in my groups and by keyword, the
 * two-step creation form, the group page with its member list, settings and level, and group
 * events. Tests make their own users and groups in StubServers.app's state, with logins and themes
 * made unique by System.nanoTime(), sign one in through storeAccount, then drive activities by
 * clicks, dialogs and result intents and check both the screens and the server state. The static
 * lists are cleared before a test and the IM socket and database are closed around it, so nothing
 * carries into the next test. The helpers chain: info opens and loads a group page, next checks
 * and starts the activity the last screen asked for, and dialog, pick and ok work the topmost
 * alert and then drain the main looper.
 */
package com.ralvifen.mala.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ralvifen.mala.AppTest;
import com.ralvifen.mala.ProfileTest;
import com.ralvifen.mala.R;
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.service.MiduService;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.DBShared;
import com.ralvifen.stub.AppState;
import com.ralvifen.stub.GroupDiaryFunctions;
import com.ralvifen.stub.StubServers;

/** Find groups, one group, create a group, events and the group assistant */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes pictures as a phone does (a half-written file gives null)
public class GroupTest extends AppTest {

	/**
	 * The centre of every test: groups sit here and fresh users 0.05 degrees of latitude north,
	 * about 5.5 km; the system properties mala.lat and mala.lng override the defaults.
	 */
	static final double LAT = Double.parseDouble(System.getProperty("mala.lat", "39.9087")),
			LNG = Double.parseDouble(System.getProperty("mala.lng", "116.3975"));

	/**
	 * Calls offline first, so a socket left by an earlier class or a failed test is closed before
	 * the shared lists are emptied.
	 */
	@Before
	public void lists() throws InterruptedException {
		offline();
		// Both lists are static maps keyed by group id that outlive an activity, and tests poll
		// them with get(g.id), so a stale entry would let a wait pass before the screen has
		// loaded.
		SurroundingGroupList.friendList.clear();
		MyGroupList.friendList.clear();
	}

	@After
	public void offline() throws InterruptedException {
		// an IM connection left running would write into the next test's database
		MainSocketClient c = MainSocketClient.getInstance();
		// The socket stops asynchronously: wait up to 10 s for socketActive to drop, failing the
		// test otherwise, and only then close the database it writes to.
		c.stopWork();
		assertTrue(waitFor(() -> !c.socketActive, 10000));
		DBUtils.closedb();
	}

	static GroupDiaryFunctions.Store store() {
		// The group, event and report store kept inside StubServers.app.
		return GroupDiaryFunctions.store(StubServers.app);
	}

	/** a new user of the stand-in, a few km off so other tests' nearest people stay first */
	static AppState.User fresh(String name) {
		// The nanoTime suffix keeps logins distinct, since every test in the run shares one app
		// state.
		String login = "u" + System.nanoTime() + "@mala.example";
		return StubServers.app.state.user(StubServers.app.addUser(login, "123456", name, 1, "1990-05-01", "", LAT + 0.05, LNG));
	}

	/** an open group of owner here, with a theme no other test uses */
	static GroupDiaryFunctions.Group group(AppState.User owner) {
		// The theme is "读书会" plus nanoTime digits; the keyword search takes theme.substring(3), so
		// "读书会123456" becomes "123456" and matches only this group.
		String gid = GroupDiaryFunctions.addGroup(StubServers.app, owner.id, "读书会" + System.nanoTime(), "每周六下午在楼下咖啡馆读书交流", "house",
				"城东花园", LAT, LNG);
		return store().groups.get(gid);
	}

	/** waitFor with the clock going on: the lists wait for their pull-down animation to end */
	/** the alert on top (a task's progress dialog may have come later) */
	static AlertDialog dialog() {
		// Walks back from the newest shown dialog to the first AlertDialog still showing, skipping
		// a later progress dialog; the loop has no lower bound, so with no alert showing, get(-1)
		// throws and the test fails.
		List<Dialog> l = ShadowDialog.getShownDialogs();
		// The loop has no exit condition other than the return.
		for (int i = l.size() - 1;; i--)
			if (l.get(i) instanceof AlertDialog && l.get(i).isShowing())
				return (AlertDialog) l.get(i);
	}

	static void pick(int pos) {
		// Clicks row pos, with id pos and a null view, then runs posted main-thread work so the
		// next dialog or started activity can be seen.
		dialog().getListView().performItemClick(null, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void ok() {
		// The positive button, then idling, so that its listener's posted work runs before the
		// test reads the result.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void itemClick(Activity a, int list, int pos) {
		((AdapterView<?>) a.findViewById(list)).performItemClick(null, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** a phone's ActivityThread tells apart sdk-sandbox activities; Robolectric's can't ask its package manager */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
			// Every intent counts as an ordinary activity, so ActivityThread never asks the
			// package manager.
			return false;
		}
	}

	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Pops the next intent the shadow recorded; if none was started it is null and
		// getComponent throws, failing the test.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		// Starts the activity with the same intent, so its extras arrive as the caller put them.
		return start(cls, it);
	}

	/** the group page as the lists open it, loaded */
	static MyGroupInfo info(String gid) throws InterruptedException {
		// Built like a list row: id, owner taken from the store, and type 1.
		MyGroup g = new MyGroup();
		g.setId(gid);
		g.setOwner_id(store().groups.get(gid).owner);
		g.setType(1);
		MyGroupInfo info = start(MyGroupInfo.class, new Intent().putExtra("mygroup", g));
		// The page counts as loaded when btll becomes visible; the wait allows 10 s.
		assertTrue(until(() -> info.findViewById(R.id.btll).getVisibility() == View.VISIBLE, 10000));
		return info;
	}

	/** u signs in: the app keeps the account and the IM service connects as after Login */
	static void online(AppState.User u) throws InterruptedException {
		storeAccount(u);
		// Set by hand, as Login would, before the service starts.
		Common.online = true;
		// create() then startCommand with flags 0 and start id 1 runs the service as a start
		// request would.
		Robolectric.buildService(MiduService.class).create().startCommand(0, 1);
		// Online means the IM stub has seen the user connect.
		assertTrue(until(() -> StubServers.im.isOnline(u.id), 10000));
	}

	// ---------------------------------------------------------------- find groups

	@Test
	@Config(shadows = NoSdkSandbox.class)
	public void findsGroupNearbyInMyGroupsAndByKeyword() throws Exception {
		AppState.User owner = fresh("圈主");
		GroupDiaryFunctions.Group g = group(owner);
		storeAccount(owner);
		SurroundingGroupMain main = start(SurroundingGroupMain.class);
		// Nearby groups get 15 s, longer than the other list waits.
		assertTrue(until(() -> SurroundingGroupList.friendList.get(g.id) != null, 15000));
		click(main, R.id.mygroup);
		assertTrue(until(() -> MyGroupList.friendList.get(g.id) != null, 10000));
		// a plain intent, without the title extra, opens my groups without a title bar
		assertNotNull(start(MyGroupList.class).findViewById(R.id.def_list));
		click(main, R.id.left);
		SearchGroup search = next(main, SearchGroup.class);
		// Keyword is the theme's digits only (see group), so exactly one result is expected at the
		// next wait.
		type(search, R.id.id, g.theme.substring(3));
		click(search, R.id.submit);
		QueryGroupList found = next(search, QueryGroupList.class);
		assertTrue(until(() -> QueryGroupList.friendList.size() == 1, 10000));
		itemClick(found, R.id.def_list, 0);
		// The row's intent is read without starting it; only the "mygroup" extra's id is checked.
		MyGroup opened = shadowOf(found).getNextStartedActivity().getParcelableExtra("mygroup");
		assertEquals(g.id, opened.getId());
	}

	@Test
	public void searchRefusesEmptyAndReportsNoMatch() throws Exception {
		storeAccount(fresh("路人"));
		SearchGroup search = start(SearchGroup.class);
		click(search, R.id.submit);
		assertTrue(toastShown("请输入搜索内容"));
		// An empty keyword starts no activity.
		assertEquals(null, shadowOf(search).getNextStartedActivity());
		// A keyword with nanoTime digits matches nothing, so the list shows its no-data toast.
		start(QueryGroupList.class, new Intent().putExtra("keyword", "没有这样的圈子" + System.nanoTime()));
		assertTrue(until(() -> toastShown("对不起，没有找到相关数据！"), 10000));
	}

	// ---------------------------------------------------------------- create a group

	@Test
	public void createsGroupAtPlaceFromList() throws Exception {
		AppState.User u = fresh("新圈主");
		// Moves registration back 20 days: 20*24*3600*1000L = 1,728,000,000 ms, computed as long
		// because of the L. With it reg15 reaches 1, while the fresh user in
		// createRefusedWithoutConditionsOrTheme gets the refusal notice.
		u.regTime -= 20 * 24 * 3600 * 1000L;
		storeAccount(u);
		// With the hastitle extra the list shows its title bar and the right button used next.
		MyGroupList mine = start(MyGroupList.class, new Intent().putExtra("hastitle", true));
		click(mine, R.id.right);
		CreateGroup1 c1 = next(mine, CreateGroup1.class);
		// Both conditions are fetched asynchronously; apply is clicked only once both read 1.
		assertTrue(until(() -> c1.reg15 == 1 && c1.bindemail == 1, 10000));
		click(c1, R.id.apply);
		CreateGroup2 c2 = next(c1, CreateGroup2.class);
		click(c2, R.id.placetype_rl);
		// The place-type popup is a PopupWindow held in c2.pw; choosing its school item starts the
		// place list for a result.
		c2.pw.getContentView().findViewById(R.id.school).performClick();
		// The recorded intent is kept, because receiveResult matches the result to that same
		// intent.
		Intent placeIt = shadowOf(c2).getNextStartedActivityForResult().intent;
		CreateGroupPlaceList places = start(CreateGroupPlaceList.class, placeIt);
		// The list loads asynchronously; filtering only makes sense after it has rows.
		assertTrue(until(() -> places.friendList_search.size() > 0, 10000));
		type(places, R.id.search_ev, "大学");
		shadowOf(Looper.getMainLooper()).idle();
		// Typing filters locally, after idling; the stub's places leave 4 entries containing "大学".
		assertEquals(4, places.friendList_search.size());
		itemClick(places, R.id.def_list, 0);
		// The place list's own result intent goes back to c2, as Android would deliver it.
		shadowOf(c2).receiveResult(placeIt, Activity.RESULT_OK, shadowOf(places).getResultIntent());
		assertEquals("学校", text(c2, R.id.placetype_tv));
		String place = text(c2, R.id.place_tv);
		assertTrue(place.endsWith("大学"));
		type(c2, R.id.grouptitle, "校友跑步团");
		type(c2, R.id.groupintro, "每天早上六点操场集合一起跑步锻炼身体");
		click(c2, R.id.right);
		// Sending shows a confirm alert, possibly after another dialog, so the latest dialog must
		// itself be a showing AlertDialog.
		assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
		ok();
		assertEquals(Activity.RESULT_OK, shadowOf(c2).getResultCode());
		// both steps close and my groups reload with the new one
		shadowOf(c1).receiveResult(c2.getIntent(), Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(c1).getResultCode());
		assertTrue(c1.isFinishing());
		shadowOf(mine).receiveResult(c1.getIntent(), Activity.RESULT_OK, null);
		// The owner is fresh, so the first group found with that owner is the one just created.
		GroupDiaryFunctions.Group g = store().groups.values().stream().filter(x -> x.owner.equals(u.id)).findFirst().get();
		assertEquals("校友跑步团", g.theme);
		assertEquals(place, g.address);
		assertEquals("学校", g.addressType);
		assertEquals(1, g.status); // in review
		assertTrue(until(() -> MyGroupList.friendList.get(g.id) != null, 10000));
	}

	@Test
	public void createRefusedWithoutConditionsOrTheme() throws Exception {
		AppState.User u = fresh("新来的");
		storeAccount(u);
		CreateGroup1 c1 = start(CreateGroup1.class);
		// A fresh user fails the conditions; the notice comes after a fetch, hence the wait.
		assertTrue(until(() -> text(c1, R.id.noticetxt).equals("条件不满足,不允许创建圈子"), 10000));
		click(c1, R.id.apply);
		// Apply with unmet conditions closes the step instead of starting the form.
		assertTrue(c1.isFinishing());
		// an owner of one group may not create another
		AppState.User owner = fresh("老圈主");
		// Old enough to pass the age condition, but already owning a group, which the notice
		// reports.
		owner.regTime -= 20 * 24 * 3600 * 1000L;
		group(owner);
		storeAccount(owner);
		CreateGroup1 again = start(CreateGroup1.class);
		assertTrue(until(() -> text(again, R.id.noticetxt).equals("最多可以创建1个圈子，你已创建1个圈子"), 10000));
		// the form asks for its fields in order
		CreateGroup2 c2 = start(CreateGroup2.class);
		click(c2, R.id.right);
		// The form's toasts end in a newline, and the match is exact.
		assertTrue(toastShown("请选择地点类型\n"));
		click(c2, R.id.place_rl);
		// The "squar" item passes addrtype "小区" on to the place list.
		c2.pw.getContentView().findViewById(R.id.squar).performClick();
		Intent placeIt = shadowOf(c2).getNextStartedActivityForResult().intent;
		assertEquals("小区", placeIt.getStringExtra("addrtype"));
		// A result built by hand gives the form a place without the list.
		shadowOf(c2).receiveResult(placeIt, Activity.RESULT_OK, new Intent().putExtra("addrname", "城东花园").putExtra("addrtype", "小区"));
		click(c2, R.id.right);
		assertTrue(toastShown("请输入主题\n"));
		type(c2, R.id.grouptitle, "遛狗");
		type(c2, R.id.groupintro, "一起遛狗");
		click(c2, R.id.right);
		// "一起遛狗" is 4 characters, under the 15 required.
		assertTrue(toastShown("圈子介绍不得少于15字\n"));
	}

	// ---------------------------------------------------------------- one group, the group assistant

	/** the owner's choice in the long-press menu of member row pos */
	static void menu(GroupMemberList l, int id, int pos) {
		// contextItem(id, pos) builds a menu item for row pos; selecting it directly skips the
		// long press.
		l.onContextItemSelected(contextItem(id, pos));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the member list as viewer opens it from the group page, loaded */
	static GroupMemberList memberList(AppState.User viewer, String gid) throws InterruptedException {
		storeAccount(viewer);
		MyGroupInfo info = info(gid);
		click(info, R.id.groupmember_ll);
		GroupMemberList l = next(info, GroupMemberList.class);
		// Loaded means the list holds as many rows as the app state has members.
		assertTrue(until(() -> l.friendList.size() == StubServers.app.state.members(gid).size(), 10000));
		return l;
	}

	@Test
	public void applicationAcceptedInAssistantFeedMakesBothMembers() throws Exception {
		AppState.User owner = fresh("圈主"), joiner = fresh("新成员");
		GroupDiaryFunctions.Group g = group(owner);
		storeAccount(joiner);
		MyGroupInfo info = info(g.id);
		click(info, R.id.add_rl);
		Add2GroupVerify apply = next(info, Add2GroupVerify.class);
		// The button reads "提交" on the join request page.
		assertEquals("提交", text(apply, R.id.right));
		click(apply, R.id.right);
		assertTrue(toastShown("请输入加入理由\n"));
		type(apply, R.id.verifytext, "我也住在城东花园");
		click(apply, R.id.right);
		assertTrue(until(apply::isFinishing, 10000));
		// The stub keeps each application's reason keyed by the applicant's id.
		assertEquals("我也住在城东花园", g.applies.get(joiner.id));
		// the owner signs in and finds the application (1621) in the group assistant feed
		online(owner);
		// Waits until the local message table holds exactly one message for id 999980023, read as
		// page 0 of up to 10, newest first.
		assertTrue(until(() -> DBUtils.getMsg(RuntimeEnvironment.getApplication(), "999980023", 0, 10, "desc").size() == 1, 10000));
		GroupStatusL feed = start(GroupStatusL.class);
		// the row shows once the applicant's profile is fetched
		assertTrue(until(() -> feed.historylist.size() == 1 && joiner.id.equals(feed.historylist.get(0).getUf().getUser_id()), 10000));
		ListView lv = (ListView) feed.findViewById(R.id.def_list);
		// Rows are laid out after the adapter fills; operate lives in the first child view.
		assertTrue(until(() -> lv.getChildCount() > 0, 5000));
		lv.getChildAt(0).findViewById(R.id.operate).performClick();
		assertTrue(until(() -> toastShown("成功"), 10000));
		// Accepting on the feed adds the joiner in the server state.
		assertTrue(StubServers.app.state.members(g.id).contains(joiner.id));
		// each sees the other in the member list
		assertNotNull(memberList(owner, g.id).friendList.get(joiner.id));
		assertNotNull(memberList(joiner, g.id).friendList.get(owner.id));
	}

	@Test
	public void ownerEditWaitsForReview() throws Exception {
		AppState.User owner = fresh("圈主");
		GroupDiaryFunctions.Group g = group(owner);
		storeAccount(owner);
		MyGroupInfo info = info(g.id);
		click(info, R.id.right);
		Intent editIt = shadowOf(info).getNextStartedActivityForResult().intent;
		MyGroupInfoEdit edit = start(MyGroupInfoEdit.class, editIt);
		assertEquals("小区", text(edit, R.id.placetype_tv));
		click(edit, R.id.grouptitle_rl);
		((EditText) dialog().findViewById(R.id.mobile_edit)).setText("");
		ok();
		assertTrue(toastShown("主题不能为空"));
		click(edit, R.id.grouptitle_rl);
		((EditText) dialog().findViewById(R.id.mobile_edit)).setText("周末读书会");
		ok();
		// a photo from the camera, cut by the system crop
		itemClick(edit, R.id.pics, ((GridView) edit.findViewById(R.id.pics)).getCount() - 1);
		pick(0); // 拍照
		// ProfileTest.shoot answers the camera with a picture of this colour and returns the crop
		// intent the page then starts.
		Intent crop = ProfileTest.shoot(edit, 0xFF2222CC);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", ProfileTest.bitmap(0xFF2222CC)));
		click(edit, R.id.right);
		assertTrue(until(edit::isFinishing, 10000));
		assertEquals("周末读书会", g.pending.theme);
		assertEquals("小区", g.pending.addressType);
		// The edit adds one picture, and it goes to the pending copy, not the live group.
		assertEquals(g.photos.size() + 1, g.pending.photos.size());
		shadowOf(info).receiveResult(editIt, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		// Handing the edit's result back makes the page show the pending-review notice.
		assertEquals("该圈子资料变更中，审核后方可显示", text(info, R.id.checkstatus));
		// Approving the review copies the pending values into the live group.
		GroupDiaryFunctions.review(StubServers.app, g.id, true);
		assertEquals("周末读书会", g.theme);
	}

	@Test
	public void ownerRemovesAndReportsMembers() throws Exception {
		AppState.User owner = fresh("圈主"), a = fresh("成员甲"), b = fresh("成员乙");
		GroupDiaryFunctions.Group g = group(owner);
		GroupDiaryFunctions.join(StubServers.app, g.id, a.id);
		GroupDiaryFunctions.join(StubServers.app, g.id, b.id);
		GroupMemberList l = memberList(owner, g.id);
		// Row 0 is the owner, whose removal is refused with a toast.
		menu(l, R.id.remove, 0);
		assertTrue(toastShown("圈主不能移除自己。如果要解散圈子，请返回点击设置管理选择解散圈子"));
		// Row 1 is member a; afterwards two rows stay, owner and b.
		menu(l, R.id.remove, 1);
		assertTrue(until(() -> l.friendList.size() == 2 && !StubServers.app.state.members(g.id).contains(a.id), 10000));
		// remove and report: b goes at once, the reason is picked after
		menu(l, R.id.jb, 1);
		assertTrue(until(() -> l.friendList.size() == 1, 10000));
		// Reason at position 2; the report records it as "3", one more than the position.
		pick(2);
		assertTrue(until(() -> toastShown("举报成功"), 10000));
		assertFalse(StubServers.app.state.members(g.id).contains(b.id));
		assertTrue(StubServers.app.state.reports.stream().anyMatch(r -> r[0].equals(owner.id) && r[1].equals(b.id) && r[2].equals("3")));
	}

	@Test
	public void dismissedGroupPageClosesWithoutCrash() throws Exception {
		storeAccount(fresh("路人"));
		MyGroup g = new MyGroup();
		g.setId("1");
		g.setGroupstatus(4); // as a list row of a dismissed group
		// Only create(): the page finishes in onCreate, so resume is never reached.
		ActivityController<MyGroupInfo> c = Robolectric.buildActivity(MyGroupInfo.class,
				new Intent(RuntimeEnvironment.getApplication(), MyGroupInfo.class).putExtra("mygroup", g)).create();
		assertTrue(c.get().isFinishing());
		assertTrue(toastShown("该圈子已解散"));
		c.destroy(); // finished in onCreate: Android destroys it without resuming it
	}

	@Test
	public void settingsOfMemberAndOwner() throws Exception {
		AppState.User owner = fresh("圈主"), m = fresh("成员");
		GroupDiaryFunctions.Group g = group(owner);
		GroupDiaryFunctions.join(StubServers.app, g.id, m.id);
		// the member: message switch, ring tone, report, quit
		storeAccount(m);
		MyGroupInfo info = info(g.id);
		click(info, R.id.groupset_rl);
		GroupSet set = next(info, GroupSet.class);
		click(set, R.id.groupmsg);
		// The message switch mutes this member for the group.
		assertTrue(until(() -> g.muted.contains(m.id), 10000));
		click(set, R.id.newmsgsound_ll);
		Intent ring = shadowOf(set).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, ring.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(set).receiveResult(ring, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		// The picked tone is stored as its URI string under midupushurl.
		assertEquals(tone.toString(), DBShared.getDbshare(set).getDBShareString("midupushurl", ""));
		click(set, R.id.report_ll);
		// Reason at position 1, recorded as "2", as with member reports.
		pick(1);
		// A group report holds type, group id, reporter and reason.
		assertTrue(until(() -> store().reports.stream().anyMatch(r -> r[0].equals("group") && r[1].equals(g.id) && r[2].equals(m.id) && r[3].equals("2")), 10000));
		// For a member this button quits the group, after the confirm.
		click(set, R.id.dismissgroup);
		ok();
		assertTrue(until(set::isFinishing, 10000));
		assertFalse(StubServers.app.state.members(g.id).contains(m.id));
		// the owner: hide, then dismiss
		storeAccount(owner);
		MyGroupInfo oinfo = info(g.id);
		click(oinfo, R.id.groupset_rl);
		// The owner's settings page is opened for a result, which is handed back at the end so the
		// group page can react.
		Intent setIt = shadowOf(oinfo).getNextStartedActivityForResult().intent;
		GroupSet oset = start(GroupSet.class, setIt);
		click(oset, R.id.grouphide);
		assertTrue(until(() -> g.hide == 1, 10000));
		click(oset, R.id.dismissgroup);
		ok();
		assertTrue(until(oset::isFinishing, 10000));
		assertTrue(toastShown("你已成功解散该圈子"));
		assertEquals(4, g.status);
		// Dismissal sets status 4 in the store and drops the group from the app state's groups.
		assertFalse(StubServers.app.state.groups.containsKey(g.id));
		shadowOf(oinfo).receiveResult(setIt, Activity.RESULT_OK, null);
		// With the settings result back, the group page closes too.
		assertTrue(oinfo.isFinishing());
	}

	@Test
	public void levelAndItsPicture() throws Exception {
		AppState.User owner = fresh("圈主");
		GroupDiaryFunctions.Group g = group(owner);
		// Today and the 7 days before, 8 active days, which the page shows as "8天/30天" and as
		// level 2.
		for (int d = 0; d < 8; d++)
			GroupDiaryFunctions.activeDay(StubServers.app, g.id, LocalDate.now().minusDays(d).toString());
		storeAccount(owner);
		MyGroupInfo info = info(g.id);
		click(info, R.id.grade_rl);
		GroupLevel level = next(info, GroupLevel.class);
		assertEquals("8天/30天", text(level, R.id.actday_tv));
		assertEquals("2级", text(level, R.id.tolevel_tv));
		click(level, R.id.right);
		GroupLevelPic pic = next(level, GroupLevelPic.class);
		// The picture has loaded once the view has a background.
		assertTrue(until(() -> pic.findViewById(R.id.pospic_iv).getBackground() != null, 10000));
		assertFalse(toastShown("获取图片失败"));
	}

	// ---------------------------------------------------------------- events

	/** an event of g, as the owner's 2421 makes it */
	static GroupDiaryFunctions.Event event(GroupDiaryFunctions.Group g) {
		GroupDiaryFunctions.Event ev = new GroupDiaryFunctions.Event();
		// Locks the shared state while storing the event and pointing g.aid at it, so code locking
		// the same state sees both or neither.
		synchronized (StubServers.app.state) {
			ev.id = "9" + System.nanoTime();
			ev.gid = g.id;
			ev.detail = "周日骑车去郊外";
			// Two days ahead at 08:00:00, ISO date followed by the time.
			ev.time = LocalDate.now().plusDays(2) + " 08:00:00";
			ev.address = "城东花园门口";
			ev.explain = "";
			store().events.put(ev.id, ev);
			g.aid = ev.id;
		}
		return ev;
	}

	static boolean told(AppState.User u, int cmd) {
		// True if the IM stub sent a message with this command to u.
		return StubServers.im.sent().stream().anyMatch(m -> m.cmd == cmd && u.id.equals(m.user));
	}

	/** the event page as the group page opens it, loaded */
	static GroupActivity eventPage(AppState.User viewer, GroupDiaryFunctions.Event ev) throws InterruptedException {
		storeAccount(viewer);
		MyGroupInfo info = info(ev.gid);
		// The group page shows the current event's detail.
		assertEquals(ev.detail, text(info, R.id.act_tv));
		click(info, R.id.activity_ll);
		GroupActivity ga = next(info, GroupActivity.class);
		assertTrue(until(() -> text(ga, R.id.aintro_tv).equals(ev.detail), 10000));
		return ga;
	}

	@Test
	public void ownerCreatesEventAndNotifiesMembers() throws Exception {
		AppState.User owner = fresh("圈主"), m = fresh("成员");
		GroupDiaryFunctions.Group g = group(owner);
		GroupDiaryFunctions.join(StubServers.app, g.id, m.id);
		storeAccount(owner);
		MyGroupInfo info = info(g.id);
		// With no event the page offers to create one.
		assertEquals("创建圈子活动", text(info, R.id.act_tv));
		click(info, R.id.activity_ll);
		CreateGroupActivity c = next(info, CreateGroupActivity.class);
		type(c, R.id.adetail_et, "周六爬香山");
		type(c, R.id.aplace_et, "香山公园东门");
		// a time within this hour is refused
		click(c, R.id.atime_rl);
		// The first OK accepts the date dialog as opened, the second sets the time to the current
		// hour at minute 59.
		ok();
		((TimePickerDialog) dialog()).updateTime(LocalTime.now().getHour(), 59);
		ok();
		assertTrue(toastShown("活动日期无效，请重新选择！"));
		click(c, R.id.right); // without a time nothing is sent
		assertTrue(c.findViewById(R.id.right).isEnabled());
		LocalDate d = LocalDate.now().plusDays(3);
		click(c, R.id.atime_rl);
		((DatePickerDialog) dialog()).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		ok();
		((TimePickerDialog) dialog()).updateTime(9, 30);
		ok();
		// The field shows month, day and hour unpadded: month 3, day 7 at 9:30 reads "-3-7
		// 9:30:00".
		assertEquals(d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth() + " 9:30:00", text(c, R.id.atime_tv));
		click(c, R.id.right);
		// Saving disables the button until the reply; the event exists once g.aid is set and the
		// button is back.
		assertTrue(until(() -> !g.aid.isEmpty() && c.findViewById(R.id.right).isEnabled(), 10000));
		GroupDiaryFunctions.Event ev = store().events.get(g.aid);
		// Stored with a zero-padded ISO date and time, "09:30:00".
		assertEquals(d + " 09:30:00", ev.time);
		ok(); // 创建圈子活动成功!
		// Accepting the success alert leads to the notify page.
		NotifyGroupActivity n = next(c, NotifyGroupActivity.class);
		click(n, R.id.notify);
		assertTrue(until(n::isFinishing, 10000));
		assertTrue(toastShown("通知圈子成员成功"));
		// The member gets command 1625 from the IM stub.
		assertTrue(until(() -> told(m, 1625), 5000));
		GroupActivity ga = next(n, GroupActivity.class);
		assertTrue(until(() -> text(ga, R.id.aintro_tv).equals("周六爬香山"), 10000));
		assertEquals("香山公园东门", text(ga, R.id.aadress_tv));
	}

	@Test
	public void memberJoinsAndLeavesOwnerEditsAndCancels() throws Exception {
		AppState.User owner = fresh("圈主"), m = fresh("成员");
		GroupDiaryFunctions.Group g = group(owner);
		GroupDiaryFunctions.join(StubServers.app, g.id, m.id);
		GroupDiaryFunctions.Event ev = event(g);
		GroupActivity ga = eventPage(m, ev);
		click(ga, R.id.joina_ll);
		// Confirms joining.
		ok();
		assertTrue(until(() -> toastShown("你已加入圈子活动!"), 10000));
		assertTrue(ev.members.contains(m.id));
		// The page's own copy of the event gains the member as well.
		assertEquals(1, ga.groupa.getMembers().size());
		// The owner gets command 1627.
		assertTrue(told(owner, 1627));
		// The same button now leaves the event.
		click(ga, R.id.joina_ll);
		ok();
		assertTrue(until(() -> ev.members.isEmpty() && ga.groupa.getMembers().isEmpty(), 10000));
		// the owner changes the event, then cancels it
		GroupActivity oga = eventPage(owner, ev);
		click(oga, R.id.right);
		pick(1); // 编辑活动
		EidtGroupActivity edit = next(oga, EidtGroupActivity.class);
		assertEquals(ev.address, text(edit, R.id.aplace_et));
		type(edit, R.id.adetail_et, "改成周日骑车去郊外野餐");
		click(edit, R.id.right);
		// The button is re-enabled once the reply arrives, after the server has the new detail.
		assertTrue(until(() -> ev.detail.equals("改成周日骑车去郊外野餐") && edit.findViewById(R.id.right).isEnabled(), 10000));
		ok(); // 活动资料更新成功!
		// After the update the editor starts the notify page.
		assertEquals(NotifyGroupActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		click(oga, R.id.right);
		pick(2); // 取消活动
		ok();
		assertTrue(until(() -> ev.cancelled && oga.isFinishing(), 10000));
		assertTrue(until(() -> told(m, 1628), 5000));
		// Cancelling clears the group's current event.
		assertTrue(g.aid.isEmpty());
	}

	@Test
	public void eventTimeKeepsItsMonthWhenPickedAgain() throws Exception {
		AppState.User owner = fresh("圈主");
		GroupActivity ga = eventPage(owner, event(group(owner)));
		click(ga, R.id.right);
		pick(1); // 编辑活动
		EidtGroupActivity edit = next(ga, EidtGroupActivity.class);
		LocalDate d = LocalDate.now().plusDays(3);
		click(edit, R.id.atime_rl);
		((DatePickerDialog) dialog()).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		ok();
		((TimePickerDialog) dialog()).updateTime(9, 30);
		ok();
		String chosen = text(edit, R.id.atime_tv);
		// The text before reopening, in the unpadded form the field uses.
		assertEquals(d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth() + " 9:30:00", chosen);
		// opened again and kept as it is
		click(edit, R.id.atime_rl);
		ok();
		ok();
		assertEquals(chosen, text(edit, R.id.atime_tv));
	}
}
