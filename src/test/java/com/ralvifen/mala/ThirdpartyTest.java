/*
 * Drives the third-party sign-in screens under Robolectric against StubServers, checking both what
 * the screens show and what StubServers.app.state records. account() registers a Sina or QQ
 * account on StubServers.tp and makes it the one the next authorization signs in as. signIn() runs
 * ThirdpartyLoading and returns the activity it starts next. Each test then starts that activity
 * by hand, because Robolectric does not follow intents on its own. The tests cover a first sign-in
 * that registers and binds, a sign-in by an already bound account, binding-form errors, friend
 * import with invitations and a pulled refresh, and binding and unbinding on ShareSet.
 */
package com.ralvifen.mala;

import static com.ralvifen.mala.FriendsTest.login;
import static com.ralvifen.mala.FriendsTest.person;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralvifen.mala.ui.AddFriend;
import com.ralvifen.mala.ui.Login;
import com.ralvifen.mala.ui.Surrounding;
import com.ralvifen.mala.ui.ThirdpartyFriend;
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.MyInfo;
import com.ralvifen.mala.ui.login.ThirdpartyLoading;
import com.ralvifen.mala.ui.login.ThirdpartyUserInfo;
import com.ralvifen.mala.ui.login.WeiboAddBirthday;
import com.ralvifen.mala.ui.login.WeiboInfoAdd;
import com.ralvifen.mala.ui.option.ShareSet;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.DBShared;
import com.ralvifen.stub.AppState;
import com.ralvifen.stub.StubServers;
import com.ralvifen.stub.ThirdpartyServer;

/** Third-party sign-in, binding, friend import and invitation, shared accounts */
public class ThirdpartyTest extends AppTest {

	@Before
	public void fresh() {
		// ThirdpartyFriend keeps the imported friend lists in static fields, which outlive a
		// single test. Giving each test new empty maps keeps one test's friends out of the next
		// test's counts.
		ThirdpartyFriend.sinawbfriendlist = new IndexHashMap();
		ThirdpartyFriend.qqwbfriendlist = new IndexHashMap();
	}

	/** a new Sina (uid of digits) or QQ account of the stand-in, signed in by the next authorize */
	static ThirdpartyServer.Account account(String site, String name, String... friends) {
		// Sina uids are all digits: 2000000000 plus nanoTime modulo 1000000000. For example, a
		// nanoTime of 123456789012 gives 2000000000 + 456789012 = 2456789012. QQ uids are nanoTime
		// written as 32 upper-case hex digits, padded with zeros. The site is compared with ==, so
		// callers must pass the ThirdpartyServer.SINA constant itself.
		String uid = site == ThirdpartyServer.SINA ? String.valueOf(2000000000L + System.nanoTime() % 1000000000L)
				: String.format("%032X", System.nanoTime());
		// Up to five digits of nanoTime are added to the name, so two accounts made with the same
		// name, such as f1 and f2 below, get different names.
		ThirdpartyServer.Account a = StubServers.tp.addAccount(site, uid, name + System.nanoTime() % 100000, "f", friends);
		// Tests that make several accounts on one site create the account they sign in with last.
		StubServers.tp.signInAs(site, uid);
		return a;
	}

	/** opens ThirdpartyLoading as the screen sets it up and returns what it starts */
	static Intent signIn(int thirdpartyId, byte from) throws Exception {
		// The tests pass thirdparty_id 1 for Sina and 2 for QQ. fromLogin decides where the screen
		// goes next: from the login screen it goes to the binding form or Surrounding, and from
		// the friend-adding screen it goes to ThirdpartyFriend.
		ThirdpartyLoading loading = start(ThirdpartyLoading.class, new Intent().putExtra("thirdparty_id", thirdpartyId)
				.putExtra("fromLogin", from));
		// Waits up to 10 s for the sign-in to finish and start another activity. A null result
		// means nothing was started in time.
		Intent next = nextStarted(loading, 10000);
		assertNotNull(next);
		return next;
	}

	/** waits for the third-party head picture to replace the placeholder on the binding screen */
	static boolean headLoaded(WeiboInfoAdd info) throws InterruptedException {
		View head = info.findViewById(R.id.head);
		// The comparison below is by reference (!=). The head counts as loaded once its background
		// bitmap is no longer this placeholder object.
		Bitmap placeholder = ((BitmapDrawable) info.getResources().getDrawable(R.drawable.friend_normal)).getBitmap();
		return waitFor(() -> ((BitmapDrawable) head.getBackground()).getBitmap() != placeholder, 10000);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)// the media store decodes the camera's photo
	public void firstSinaSignInBindsANewAccount() throws Exception {
		ThirdpartyServer.Account sina = account(ThirdpartyServer.SINA, "微博");
		Login login = start(Login.class);
		click(login, R.id.sinawblogin);
		Intent it = shadowOf(login).getNextStartedActivity();
		assertEquals(ThirdpartyLoading.class.getName(), it.getComponent().getClassName());
		ThirdpartyLoading loading = start(ThirdpartyLoading.class, it);
		Intent add = nextStarted(loading, 10000);
		assertEquals(WeiboInfoAdd.class.getName(), add.getComponent().getClassName());
		// DBShared keeps the Sina authorization under sinaauth as fields separated by '|'. Field 1
		// is the uid and field 3 is the account name.
		String[] auth = DBShared.getDbshare(loading).getDBShareString("sinaauth", "").split("\\|");
		assertEquals(sina.uid, auth[1]);
		assertEquals(sina.name, auth[3]);

		WeiboInfoAdd info = start(WeiboInfoAdd.class, add);
		assertTrue(((RadioButton) info.findViewById(R.id.female)).isChecked());
		assertTrue(headLoaded(info));
		// a camera photo instead of the Sina head picture
		click(info, R.id.headset);
		// Item 0 of the head dialog takes a photo. The shot is filled with 0xFF0000FF, opaque pure
		// blue in ARGB, which the pixel check further down looks for.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ProfileTest.crop(info, ProfileTest.shoot(info, 0xFF0000FF));
		click(info, R.id.age);
		Intent pick = shadowOf(info).getNextStartedActivity();
		WeiboAddBirthday birthday = start(WeiboAddBirthday.class, pick);
		((DatePicker) birthday.findViewById(R.id.datePicker)).updateDate(1992, 4, 20);
		// DatePicker months count from zero, so updateDate(1992, 4, 20) above means 20 May, which
		// the server must store as 1992-05-20.
		click(birthday, R.id.next);
		// Activities started by hand get no results by themselves, so the picker's result is
		// handed to the form the way onActivityResult would receive it.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, shadowOf(birthday).getResultIntent());
		((EditText) info.findViewById(R.id.username)).setText(sina.name + "麻辣");
		((EditText) info.findViewById(R.id.email)).setText(sina.uid + "@weibo.example");
		click(info, R.id.register);
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));// the new number and password
		// byBinding(1, uid) finds the app user now bound to this Sina uid.
		AppState.User u = StubServers.app.state.byBinding(1, sina.uid);
		assertEquals(sina.name + "麻辣", u.name);
		assertEquals("1992-05-20", u.birthday);
		assertEquals(2, u.sex);
		assertEquals(1, u.photos.size());
		byte[] head = StubServers.app.state.photoData.get(u.photos.get(0));
		int c = BitmapFactory.decodeByteArray(head, 0, head.length).getPixel(0, 0);
		// In the ARGB int, the low byte is blue and bits 16-23 are red. The limits (blue above
		// 0xE0, red below 0x20) leave room for loss when the picture is encoded.
		assertTrue((c & 0xFF) > 0xE0 && (c >> 16 & 0xFF) < 0x20);// the camera's blue: no Sina head has so little red
		assertEquals(u.id, Constants.myInfo.getUser_id());

		// The positive button of the dialog that shows the new number moves on to the friend
		// import for the bound uid.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent friends = nextStarted(info, 5000);
		assertEquals(ThirdpartyFriend.class.getName(), friends.getComponent().getClassName());
		assertEquals(sina.uid, friends.getStringExtra("thirdparty_uid"));
		ThirdpartyFriend tf = start(ThirdpartyFriend.class, friends);
		// When the user arrives from registration, the right-hand button reads 完成 and opens
		// Surrounding.
		assertEquals("完成", ((TextView) tf.findViewById(R.id.right)).getText().toString());
		click(tf, R.id.right);
		assertEquals(Surrounding.class.getName(), shadowOf(tf).getNextStartedActivity().getComponent().getClassName());

		// the next Sina sign-in goes straight in
		Constants.myInfo = new MyInfo();
		// With myInfo reset, signing in again with the same Sina account skips the form. It lands
		// on Surrounding, logged in as the user just registered.
		assertEquals(Surrounding.class.getName(), signIn(1, ThirdpartyLoading.THIRDPARTY_FROM_LOAGIN).getComponent().getClassName());
		assertEquals(u.id, Constants.myInfo.getUser_id());
	}

	@Test
	public void secondQqSignInLogsTheBoundAccountIn() throws Exception {
		ThirdpartyServer.Account qq = account(ThirdpartyServer.QQ, "企鹅");
		// person() seeds an app user. Setting thirdpartyId 2 and the QQ uid on that user binds it
		// directly in the server state, so no form is needed.
		AppState.User u = person("已绑定", 0);
		u.thirdpartyId = 2;
		u.thirdpartyUid = qq.uid;
		Intent next = signIn(2, ThirdpartyLoading.THIRDPARTY_FROM_LOAGIN);
		assertEquals(Surrounding.class.getName(), next.getComponent().getClassName());
		assertEquals(u.id, Constants.myInfo.getUser_id());
		// Matching the stored password shows a full log-in, not just a stored id.
		assertEquals(u.password, Constants.myInfo.getPassword());
		// No activity is at hand here, so the application context reads qqauth, which uses the
		// same '|' layout as sinaauth.
		assertEquals(qq.name, DBShared.getDbshare(RuntimeEnvironment.getApplication()).getDBShareString("qqauth", "").split("\\|")[3]);
	}

	@Test
	public void bindingScreenMessages() throws Exception {
		ThirdpartyServer.Account sina = account(ThirdpartyServer.SINA, "微博");
		Intent add = signIn(1, ThirdpartyLoading.THIRDPARTY_FROM_LOAGIN);
		WeiboInfoAdd info = start(WeiboInfoAdd.class, add);
		// The empty nickname is refused before any request is sent, so the toast is checked at
		// once without waiting.
		click(info, R.id.register);
		assertTrue(toastShown("请输入昵称"));
		assertTrue(headLoaded(info));
		((EditText) info.findViewById(R.id.username)).setText("小美");// seeded
		((EditText) info.findViewById(R.id.email)).setText(sina.uid + "@weibo.example");
		click(info, R.id.register);
		// The next two refusals come back from the server, so each is waited for. First the seeded
		// nickname is refused, then an email that is already taken.
		assertTrue(waitFor(() -> toastShown("该昵称已被使用"), 10000));
		((EditText) info.findViewById(R.id.username)).setText(sina.name);
		((EditText) info.findViewById(R.id.email)).setText("xiaomei@mala.example");
		click(info, R.id.register);
		assertTrue(waitFor(() -> toastShown("该邮箱已经注册过"), 10000));
		// After both refusals, no app user is bound to the Sina uid.
		assertEquals(null, StubServers.app.state.byBinding(1, sina.uid));
	}

	@Test
	public void importSinaFriendsAndInviteOne() throws Exception {
		// onApp is an app user bound to the Sina account bound. f1 and f2 have no app users. fan
		// only follows sina, one way. sina, created last and so signed in, lists bound, f1 and f2
		// as friends.
		AppState.User me = person("导入", 0), onApp = person("已在", 0.01);
		ThirdpartyServer.Account bound = account(ThirdpartyServer.SINA, "已注册");
		onApp.thirdpartyId = 1;
		onApp.thirdpartyUid = bound.uid;
		ThirdpartyServer.Account f1 = account(ThirdpartyServer.SINA, "好友"), f2 = account(ThirdpartyServer.SINA, "好友");
		ThirdpartyServer.Account fan = account(ThirdpartyServer.SINA, "单向");
		ThirdpartyServer.Account sina = account(ThirdpartyServer.SINA, "微博", bound.uid, f1.uid, f2.uid);
		StubServers.tp.follow(ThirdpartyServer.SINA, fan.uid, sina.uid);
		login(me);
		AddFriend addFriend = start(AddFriend.class);
		click(addFriend, R.id.invatesina);
		Intent it = shadowOf(addFriend).getNextStartedActivity();
		assertEquals(ThirdpartyLoading.class.getName(), it.getComponent().getClassName());
		Intent next = nextStarted(start(ThirdpartyLoading.class, it), 10000);
		assertEquals(ThirdpartyFriend.class.getName(), next.getComponent().getClassName());

		ThirdpartyFriend friends = start(ThirdpartyFriend.class, next);
		ListView lv = (ListView) friends.findViewById(R.id.def_list_wbfriend);
		// The count is 2 and only f1 and f2 are listed. bound is left out because it already has
		// an app user, and fan is not a mutual friend.
		assertTrue(waitFor(() -> "新浪微博互粉好友(2)".equals(((TextView) friends.findViewById(R.id.wbfriend)).getText().toString()), 15000));
		assertEquals(f1.uid, ((ThirdpartyUserInfo) lv.getAdapter().getItem(0)).getId());
		assertEquals(f2.uid, ((ThirdpartyUserInfo) lv.getAdapter().getItem(1)).getId());
		// During the import, me and onApp were made to follow each other in the app, because onApp
		// is bound to one of the Sina friends.
		assertTrue(StubServers.app.state.follows(me.id, onApp.id) && StubServers.app.state.follows(onApp.id, me.id));

		// Confirming the invitation for row 0 posts from the signed-in Sina account. The post
		// starts with @ and f1's name and carries a picture.
		lv.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> toastShown("发布成功"), 10000));
		List<ThirdpartyServer.Post> posts = StubServers.tp.posts();
		ThirdpartyServer.Post post = posts.get(posts.size() - 1);
		assertEquals(sina.uid, post.uid);
		assertTrue(post.text.startsWith("@" + f1.name + " "));
		assertTrue(post.picBytes > 0);
		// the same invitation again
		lv.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> toastShown("已经邀请过该好友"), 10000));
	}

	@Test
	public void importQqFriendsAndInviteOne() throws Exception {
		AppState.User me = person("导入", 0);
		ThirdpartyServer.Account f1 = account(ThirdpartyServer.QQ, "好友");
		ThirdpartyServer.Account qq = account(ThirdpartyServer.QQ, "企鹅", f1.uid);
		login(me);
		boolean exit = Constants.exit;
		// The finally block below puts the flag back, so later tests see its earlier value.
		Constants.exit = false;// as Main sets it: the QQ relation pages are read while the app runs
		try {
			// From the friend-adding screen, a QQ sign-in goes straight to ThirdpartyFriend.
			Intent next = signIn(2, ThirdpartyLoading.THIRDPARTY_FROM_ADDFRIEND);
			ThirdpartyFriend friends = start(ThirdpartyFriend.class, next);
			ListView lv = (ListView) friends.findViewById(R.id.def_list_wbfriend);
			assertTrue(waitFor(() -> "腾讯微博互粉好友(1)".equals(((TextView) friends.findViewById(R.id.wbfriend)).getText().toString()), 15000));
			assertEquals(f1.uid, ((ThirdpartyUserInfo) lv.getAdapter().getItem(0)).getId());
			lv.performItemClick(null, 0, 0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(waitFor(() -> toastShown("发布成功"), 10000));
		} finally {
			Constants.exit = exit;
		}
		List<ThirdpartyServer.Post> posts = StubServers.tp.posts();
		assertEquals(qq.uid, posts.get(posts.size() - 1).uid);
		assertTrue(posts.get(posts.size() - 1).text.startsWith("@" + f1.name + " "));
	}

	@Test
	public void pullingTheImportAgainFindsNewFriends() throws Exception {
		AppState.User me = person("导入", 0);
		ThirdpartyServer.Account sina = account(ThirdpartyServer.SINA, "微博");
		login(me);
		ThirdpartyFriend friends = start(ThirdpartyFriend.class, signIn(1, ThirdpartyLoading.THIRDPARTY_FROM_ADDFRIEND));
		TextView count = (TextView) friends.findViewById(R.id.wbfriend);
		// The count starts at 0 because the signed-in account has no friends yet.
		assertTrue(waitFor(() -> "新浪微博互粉好友(0)".equals(count.getText().toString()), 15000));
		// a mutual friend made since; a finger pulls the list down and lets go
		ThirdpartyServer.Account f1 = account(ThirdpartyServer.SINA, "好友", sina.uid);
		View list = friends.findViewById(R.id.refresh_root_wbfriend);
		// Every event uses the same timestamp. The finger goes down 10 px from the top, moves to
		// 900 in 30 steps of 30 px, then lifts. That long pull makes the list load the import
		// again.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 900; y += 30)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 900, 0));
		assertTrue(until(() -> "新浪微博互粉好友(1)".equals(count.getText().toString()), 15000));
		// Row 0 is now f1, the friend made after the first load.
		assertEquals(f1.uid, ((ThirdpartyUserInfo) ((ListView) friends.findViewById(R.id.def_list_wbfriend)).getAdapter().getItem(0)).getId());
	}

	@Test
	public void shareSetShowsUnbindsAndSwitches() throws Exception {
		storeAccount(person("分享", 0));
		ThirdpartyServer.Account sina = account(ThirdpartyServer.SINA, "微博");
		// The QQ sign-in below binds the same way, so ShareSet shows both sites as bound.
		signIn(1, ThirdpartyLoading.THIRDPARTY_FROM_ADDFRIEND);// bound without a nickname
		ThirdpartyServer.Account qq = account(ThirdpartyServer.QQ, "企鹅");
		signIn(2, ThirdpartyLoading.THIRDPARTY_FROM_ADDFRIEND);
		ShareSet share = start(ShareSet.class);
		TextView sinaBind = (TextView) share.findViewById(R.id.sinawbbind), qqBind = (TextView) share.findViewById(R.id.txwbbind);
		// Each bound site's row shows the name of its account, and the stored sinaauth ends with
		// the Sina name.
		assertTrue(waitFor(() -> sina.name.equals(sinaBind.getText().toString()) && qq.name.equals(qqBind.getText().toString()), 10000));
		assertTrue(DBShared.getDbshare(share).getDBShareString("sinaauth", "").endsWith("|" + sina.name));

		click(share, R.id.sinawb_rl);
		// Item 0 of the dialog on a bound row unbinds. The label goes back to 未绑定 and sinaauth is
		// emptied.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("未绑定", sinaBind.getText().toString());
		assertEquals("", DBShared.getDbshare(share).getDBShareString("sinaauth", ""));

		ThirdpartyServer.Account other = account(ThirdpartyServer.SINA, "另一个");
		// On an unbound row, the same tap starts ThirdpartyLoading for a result. Once loading
		// finishes, its result is handed to ShareSet, which then shows the new account's name.
		click(share, R.id.sinawb_rl);
		Intent it = shadowOf(share).getNextStartedActivityForResult().intent;
		ThirdpartyLoading loading = start(ThirdpartyLoading.class, it);
		assertTrue(waitFor(loading::isFinishing, 10000));
		shadowOf(share).receiveResult(it, shadowOf(loading).getResultCode(), shadowOf(loading).getResultIntent());
		assertTrue(waitFor(() -> other.name.equals(sinaBind.getText().toString()), 10000));
	}
}
