/*
 * Walks registration, profile repair, nearby people, other users' and my own profile, and the
 * picture viewers under Robolectric. Results are checked both in the UI and in
 * StubServers.app.state. The app's own navigation drives each flow: started() drains what an
 * activity launched and returns the intent of the wanted class, which start() then runs. Gallery,
 * camera and crop are answered by the helpers. gallery() registers PNG bytes under a content URI,
 * pick() and shoot() answer the launched intent and return what the app starts next, and crop()
 * runs CropImage and feeds its result back. Tests that add users remove them in finally, so later
 * tests see the same nearby set.
 */
package com.ralvifen.mala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.ui.ChatWindow;
import com.ralvifen.mala.ui.Login;
import com.ralvifen.mala.ui.ShortCutActivity;
import com.ralvifen.mala.ui.ShowPic;
import com.ralvifen.mala.ui.ShowPicList;
import com.ralvifen.mala.ui.ShowRemotePic;
import com.ralvifen.mala.ui.Surrounding;
import com.ralvifen.mala.ui.Surrounding_filter_define;
import com.ralvifen.mala.ui.UserInfor;
import com.ralvifen.mala.ui.UserInfor2;
import com.ralvifen.mala.ui.common.Pic;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.ui.cropimage.CropImage;
import com.ralvifen.mala.ui.diary.UserDiaryList;
import com.ralvifen.mala.ui.group.MyGroupInfo;
import com.ralvifen.mala.ui.group.SurroundingGroupMain;
import com.ralvifen.mala.ui.option.MyInfo;
import com.ralvifen.mala.ui.option.MyInfo2;
import com.ralvifen.mala.ui.option.MyInfoEdit;
import com.ralvifen.mala.ui.register.Register1;
import com.ralvifen.mala.ui.register.Register2;
import com.ralvifen.mala.ui.register.Register3;
import com.ralvifen.mala.ui.register.Register4;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.stub.AppState;
import com.ralvifen.stub.GroupDiaryFunctions;
import com.ralvifen.stub.StubServers;

/** Register and repair, nearby people, another user's profile, my profile, pictures */
public class ProfileTest extends AppTest {

	@Test
	public void registerInFourStepsLandsLoggedIn() throws Exception {
		Register1 r1 = start(Register1.class);
		type(r1, R.id.email, "xinren@mala.example");
		type(r1, R.id.password, "abcd12");
		type(r1, R.id.password2, "abcd12");
		click(r1, R.id.next);
		// After Next, a dialog must appear; its positive button is pressed, and the looper is
		// idled so Register2's start is queued before started() looks.
		assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Register2 r2 = start(Register2.class, started(r1, Register2.class));
		type(r2, R.id.name, "新人阿强");
		click(r2, R.id.male_rl);
		click(r2, R.id.next);
		Register3 r3 = start(Register3.class, started(r2, Register3.class));
		click(r3, R.id.next);
		Register4 r4 = start(Register4.class, started(r3, Register4.class));
		// head photo: the gallery hands back a picture, the system crop returns it cut
		click(r4, R.id.xcbt);
		// The gallery answer makes the app start the system crop, checked by its action. Its
		// result is a 64x48 bitmap in "data".
		Intent crop = pick(r4, gallery(0xFF3366CC));
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(r4).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(0xFF3366CC)));
		click(r4, R.id.register);
		started(r4, Surrounding.class);
		// Each chosen field is checked on the server user: male_rl gives sex 1, and the cropped
		// photo is stored as exactly one uploaded picture.
		AppState.User u = user("xinren@mala.example");
		assertEquals("新人阿强", u.name);
		assertEquals(1, u.sex);
		assertEquals("abcd12", u.password);
		assertEquals(1, u.photos.size());
		assertNotNull(StubServers.app.state.photoData.get(u.photos.get(0)));
		// The signed-in state is checked in three places: Constants.myInfo, the online flag and
		// the local DB record.
		assertEquals(u.id, Constants.myInfo.getUser_id());
		assertEquals("abcd12", Constants.myInfo.getPassword());
		assertTrue(Common.online);
		assertEquals(u.id, DBUtils.getMyInfo(RuntimeEnvironment.getApplication()).getUser_id());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)// the media store decodes the camera's photo
	public void incompleteProfileIsRepaired() throws Exception {
		// Sex 0, an empty birthday, no photos and source 1 make the account incomplete.
		// Surrounding itself then starts Register2 for it.
		AppState.User u = StubServers.app.state.add("weibo_7@mala.example", "pw7788", "微博用户七", 0, "", "", 0, 0);
		u.photos.clear();
		u.source = 1;
		storeAccount(u);
		Surrounding s = start(Surrounding.class);
		Register2 r2 = start(Register2.class, started(s, Register2.class));
		type(r2, R.id.name, "微博七号");
		click(r2, R.id.female_rl);
		click(r2, R.id.next);
		Register3 r3 = start(Register3.class, started(r2, Register3.class));
		click(r3, R.id.next);
		Register4 r4 = start(Register4.class, started(r3, Register4.class));
		// head photo: the camera writes where it was told, the system crop returns it cut
		click(r4, R.id.pzbt);
		// shoot() writes the PNG to the file the camera intent named. NATIVE graphics lets the
		// media store decode it.
		Intent crop = shoot(r4, 0xFF3366CC);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(r4).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(0xFF3366CC)));
		click(r4, R.id.register);
		started(r4, Surrounding.class);
		assertEquals(1, u.photos.size());
		assertEquals("微博七号", u.name);
		// female_rl gives sex 2.
		assertEquals(2, u.sex);
		// No date was typed and Register3 was passed without input, yet the birthday ends up as
		// 1991-01-01.
		assertEquals("1991-01-01", u.birthday);
	}

	@Test
	public void registerErrorsShowMessages() throws Exception {
		Register1 r1 = start(Register1.class);
		click(r1, R.id.next);
		// An empty email is rejected at once, so the toast is checked without waiting; each
		// message ends in "\n".
		assertTrue(toastShown("请输入注册邮箱\n"));
		type(r1, R.id.email, "duan@mala.example");
		// Three characters is below the four-character minimum the message names.
		type(r1, R.id.password, "123");
		type(r1, R.id.password2, "123");
		click(r1, R.id.next);
		assertTrue(toastShown("请输入至少4位密码\n"));
		type(r1, R.id.email, "dawei@mala.example");
		type(r1, R.id.password, "1234");
		type(r1, R.id.password2, "1234");
		click(r1, R.id.next);
		assertTrue(until(() -> toastShown("该邮箱已经注册过"), 10000));
		// Register2 is started directly, and the nickname 小美 belongs to a seeded user.
		Register2 r2 = start(Register2.class);
		click(r2, R.id.next);
		assertTrue(toastShown("请输入用户名\n"));
		type(r2, R.id.name, "小美");
		click(r2, R.id.female_rl);
		click(r2, R.id.next);
		assertTrue(until(() -> toastShown("该昵称已被使用"), 10000));
		// After the refusal, no further step is started.
		assertEquals(null, shadowOf(r2).getNextStartedActivity());
	}

	@Test
	public void nearbyPeopleFilteredPagedAndOpened() throws Exception {
		AppState.User dawei = user("dawei@mala.example");
		List<String> extra = new ArrayList<String>();
		for (int i = 0; i < 22; i++)
			extra.add(StubServers.app.addUser("far" + i + "@mala.example", "123456", "远方" + i, 1, "1990-01-01", "", dawei.lat + 0.05 + i * 0.001, dawei.lng));
		try {
			storeAccount(dawei);
			// Surrounding keeps the list and page counter in static fields, so both are reset to
			// get a first page.
			Surrounding.surroundlist.clear();
			Surrounding.maxPage = -1;
			Surrounding s = start(Surrounding.class);
			// first run: the shortcut offer; confirming pins the shortcut
			ShortCutActivity sc = start(ShortCutActivity.class, started(s, ShortCutActivity.class));
			click(sc, R.id.conf);
			assertEquals(1, sc.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
			// page 1 (20 rows, the asker first), then scrolling to the footer loads page 2
			ListView list = (ListView) s.findViewById(R.id.def_list);
			// That is 20 rows plus the footer, with dawei, the asker at distance 0, in row 0.
			assertTrue(until(() -> list.getAdapter().getCount() == 21, 10000)); // 20 rows + the footer
			assertEquals(dawei.id, ((UserFriend) list.getAdapter().getItem(0)).getUser_id());
			AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
			// Passing 21 visible out of 21 puts the footer on screen, and the idle state that
			// follows asks for page 2.
			scroll.onScroll(list, 0, 21, 21);
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			assertTrue(until(() -> Surrounding.surroundlist.size() > 20, 10000));
			assertTrue(names().contains("远方21"));
			// popup filter: women only
			click(s, R.id.settitle);
			popup(R.id.female).performClick();
			// The women filter shrinks the list below 10 names; of the seeded names, 阿辉 drops out
			// while 小美 and 青青 stay.
			assertTrue(until(() -> Surrounding.surroundlist.size() < 10 && names().contains("小美"), 10000));
			assertFalse(names().contains("阿辉"));
			assertTrue(names().contains("青青"));
			// custom filter: women seen in the last 30 minutes (青青 was seen two days ago)
			click(s, R.id.settitle);
			popup(R.id.define).performClick();
			Intent define = shadowOf(s).getNextStartedActivity();
			Surrounding_filter_define f = start(Surrounding_filter_define.class, define);
			click(f, R.id.min30);
			click(f, R.id.confirmfilter);
			// The define screen's result is handed back by hand, as if it returned to Surrounding
			// for the define intent.
			shadowOf(s).receiveResult(define, Activity.RESULT_OK, shadowOf(f).getResultIntent());
			assertTrue(until(() -> !names().contains("青青") && names().contains("小美"), 10000));
			// grid mode with the 3-D flip, then open a profile from the grid
			click(s, R.id.titlerl);
			popup(R.id.gridmode_ll).performClick();
			// Two seconds of looper time let the flip finish before the visibilities are checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(View.VISIBLE, s.findViewById(R.id.relative_pic).getVisibility());
			assertEquals(View.GONE, s.findViewById(R.id.refresh_root).getVisibility());
			GridView grid = (GridView) s.findViewById(R.id.def_list_pic);
			// The position of 小美 in surroundlist is used as the grid position.
			grid.performItemClick(null, names().indexOf("小美"), 0);
			Intent profile = shadowOf(s).getNextStartedActivity();
			assertEquals(UserInfor.class.getName(), profile.getComponent().getClassName());
			assertEquals("小美", ((UserFriend) profile.getParcelableExtra("friend")).getName());
			// The default true means this only passes if self was explicitly set to false.
			assertFalse(profile.getBooleanExtra("self", true));
			// nearby groups
			click(s, R.id.titlerl);
			popup(R.id.group_ll).performClick();
			assertEquals(SurroundingGroupMain.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// The users are removed under the state's monitor, the same one taken when another
			// test edits follows and blacks.
			synchronized (StubServers.app.state) {
				StubServers.app.state.users.keySet().removeAll(extra);
			}
		}
	}

	@Test
	public void otherUsersProfileFollowBlacklistReportChat() throws Exception {
		AppState.User dawei = user("dawei@mala.example"), mei = user("xiaomei@mala.example");
		AppState st = StubServers.app.state;
		// Clears any follow or blacklist left by earlier tests. Blacklist keys take the form
		// viewer>target.
		synchronized (st) {
			st.unfollow(dawei.id, mei.id);
			st.blacks.remove(dawei.id + ">" + mei.id);
		}
		storeAccount(dawei);
		Common.online = true;
		UserFriend f = new UserFriend();
		f.setUser_id(mei.id);
		UserInfor ui = start(UserInfor.class, new Intent().putExtra("friend", f).putExtra("self", false));
		// Waits for the profile to load before reading its counters.
		assertTrue(until(() -> "小美".equals(text(ui, R.id.name)), 10000));
		assertEquals("(" + mei.photos.size() + ")", text(ui, R.id.picnum));
		// follow with the star, unfollow with the row
		click(ui, R.id.addnotice);
		assertTrue(until(() -> st.follows(dawei.id, mei.id) && "取消关注".equals(text(ui, R.id.addnotice_tv)), 10000));
		click(ui, R.id.addnotice_ll);
		assertTrue(until(() -> !st.follows(dawei.id, mei.id) && "添加关注".equals(text(ui, R.id.addnotice_tv)), 10000));
		// blacklist, report, then off the blacklist
		click(ui, R.id.toblack_ll);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(until(() -> st.blacks.contains(dawei.id + ">" + mei.id) && ui.findViewById(R.id.toblack_ll).isEnabled(), 10000));
		// The report list's size is taken first, so the new report is found at index reports.
		int reports = st.reports.size();
		click(ui, R.id.toblack_ll);
		// Item 1 opens a report dialog, where item 2 is chosen; the report is stored with mei.id
		// and reason 3.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertTrue(until(() -> st.reports.size() > reports, 10000));
		assertEquals(mei.id + ",3", st.reports.get(reports)[1] + "," + st.reports.get(reports)[2]);
		assertTrue(until(() -> toastShown("举报成功"), 5000));
		click(ui, R.id.toblack_ll);
		// Item 0 of the same dialog now takes mei off the blacklist.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(until(() -> !st.blacks.contains(dawei.id + ">" + mei.id), 10000));
		// chat
		click(ui, R.id.totalk);
		Intent chat = shadowOf(ui).getNextStartedActivity();
		assertEquals(ChatWindow.class.getName(), chat.getComponent().getClassName());
		assertEquals(mei.id, ((UserFriend) chat.getParcelableExtra("friend")).getUser_id());
		// page 2: latest diary and groups
		String latest = null;
		// Keeps the last of mei's diaries the map yields, which is what page 2 is expected to
		// show.
		for (GroupDiaryFunctions.Diary d : GroupDiaryFunctions.store(StubServers.app).diaries.values())
			latest = d.uid.equals(mei.id) ? d.text : latest;
		click(ui, R.id.leftiv);
		UserInfor2 ui2 = start(UserInfor2.class, started(ui, UserInfor2.class));
		assertEquals(latest, text(ui2, R.id.dcontent));
		assertEquals(View.VISIBLE, ui2.findViewById(R.id.group_ll).getVisibility());
		((ListView) ui2.findViewById(R.id.grouplist)).performItemClick(null, 0, 0);
		Intent group = shadowOf(ui2).getNextStartedActivity();
		assertEquals(MyGroupInfo.class.getName(), group.getComponent().getClassName());
		// The group opened from page 2 must have mei as a member.
		assertTrue(st.members(((MyGroup) group.getParcelableExtra("mygroup")).getId()).contains(mei.id));
		click(ui2, R.id.diary_ll);
		Intent diaries = shadowOf(ui2).getNextStartedActivity();
		assertEquals(UserDiaryList.class.getName(), diaries.getComponent().getClassName());
		assertEquals(mei.id, diaries.getStringExtra("viewuid"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)// the media store decodes the camera's photo
	public void myProfileEditedWithPhotosAndBackground() throws Exception {
		// A new user with one photo, kept as oldPhoto to prove the later delete removed it.
		AppState.User me = StubServers.app.state.add("wode@mala.example", "123456", "我的名字", 1, "1989-05-06", "", 0, 0);
		String oldPhoto = me.photos.get(0);
		Login login = start(Login.class);
		type(login, R.id.name, me.login);
		type(login, R.id.password, "123456");
		click(login, R.id.login);
		started(login, Surrounding.class);
		// The controller is kept so MyInfo can be paused and resumed later, which makes it show
		// the new portrait.
		ActivityController<MyInfo> shown = Robolectric.buildActivity(MyInfo.class).setup();
		MyInfo info = shown.get();
		assertEquals("我的名字", text(info, R.id.name));
		assertEquals("(1)", text(info, R.id.picnum));
		click(info, R.id.right);
		MyInfoEdit edit = start(MyInfoEdit.class, started(info, MyInfoEdit.class));
		// fields
		entry(edit, R.id.signature_rl, "周末爱爬山");
		entry(edit, R.id.job_rl, "厨师");
		entry(edit, R.id.allwaystay_rl, "城东公园");
		// album background: gallery -> crop -> upload
		click(edit, R.id.infobg);
		cropInto(edit, 0xFF22AA22);
		// backgroundId is filled only once the upload has finished.
		assertTrue(until(() -> me.backgroundId.length() > 0, 10000));
		assertNotNull(StubServers.app.state.photoData.get(me.backgroundId));
		// photos: add two, make the last the portrait, delete the old one
		GridView pics = (GridView) edit.findViewById(R.id.pics);
		// Grid positions 1 and 2 add photos: the first from the gallery, the second from the
		// camera.
		pics.performItemClick(null, 1, 1);
		cropInto(edit, 0xFFCC2222);
		pics.performItemClick(null, 2, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);// 拍摄照片
		crop(edit, shoot(edit, 0xFF2222CC));
		assertEquals("(3)", text(edit, R.id.picnum));
		// The order of these two calls matters. Starting from [old, red, blue], making position 2
		// the portrait gives [blue, old, red]; deleting position 1 then removes old, leaving
		// [blue, red], as the assertions below require.
		edit.onContextItemSelected(contextItem(R.id.tohead, 2));
		edit.onContextItemSelected(contextItem(R.id.delete, 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("(2)", text(edit, R.id.picnum));
		click(edit, R.id.right);
		assertTrue(until(edit::isFinishing, 10000));
		assertEquals("周末爱爬山", me.signature);
		assertEquals("厨师", me.more.get("job"));
		assertEquals(2, me.photos.size());
		assertFalse(me.photos.contains(oldPhoto));
		// The first stored photo is the blue camera shot (blue channel 0xCC over red 0x22); the
		// second is the red one.
		assertTrue(blue(StubServers.app.state.photoData.get(me.photos.get(0))));
		assertFalse(blue(StubServers.app.state.photoData.get(me.photos.get(1))));
		// back on my profile: the new portrait is the head picture
		shown.pause().resume();
		Bitmap head = ((BitmapDrawable) info.findViewById(R.id.headpic).getBackground()).getBitmap();
		// The head bitmap must match the decoded local file of the first picture in myInfo.
		assertTrue(head.sameAs(BitmapFactory.decodeFile(((Pic) Constants.myInfo.getPicids().get(0)).getUrl_local())));
		// both pages show the edit
		MyInfo again = start(MyInfo.class);
		assertEquals("(2)", text(again, R.id.picnum));
		assertEquals("周末爱爬山", text(again, R.id.signature));
		// page 2, with my latest diary and its picture
		GroupDiaryFunctions.Diary diary = GroupDiaryFunctions.store(StubServers.app).diaries
				.get(GroupDiaryFunctions.addDiary(StubServers.app, me.id, "刚学会做菜", 0, 0));
		// A photo id and a hosted PNG are given to the diary so page 2 has a picture to download.
		diary.photoId = "d" + diary.id;
		diary.url = StubServers.app.putFile("diary" + diary.id + ".png", png(0xFF00AA00));
		click(again, R.id.leftiv);
		MyInfo2 page2 = start(MyInfo2.class, started(again, MyInfo2.class));
		assertEquals("城东公园", text(page2, R.id.alwaysstay));
		assertEquals("厨师", text(page2, R.id.job));
		File dpic = new File(com.ralvifen.mala.utils.Util.getPicName_local_small(page2, me.id, diary.photoId));
		// Waits for both the diary text and the downloaded small picture file.
		assertTrue(until(() -> "刚学会做菜".equals(text(page2, R.id.dcontent)) && dpic.length() > 0, 10000));
	}

	@Test
	public void picturesShownAndSaved() throws Exception {
		AppState.User mei = user("xiaomei@mala.example");
		storeAccount(user("dawei@mala.example"));
		Common.online = true;
		// a profile photo opens the photo list, which fetches the large picture
		UserFriend f = new UserFriend();
		f.setUser_id(mei.id);
		UserInfor ui = start(UserInfor.class, new Intent().putExtra("friend", f));
		GridView pics = (GridView) ui.findViewById(R.id.pics);
		// Waits until the profile has loaded mei's photos.
		assertTrue(until(() -> pics.getAdapter().getCount() > 0, 10000));
		pics.performItemClick(null, 0, 0);
		Intent open = shadowOf(ui).getNextStartedActivity();
		assertEquals(ShowPicList.class.getName(), open.getComponent().getClassName());
		ShowPicList list = start(ShowPicList.class, open);
		// The counter reads 1/N for the first of N photos.
		assertEquals("1/" + mei.photos.size(), text(list, R.id.position_tv));
		String large = com.ralvifen.mala.utils.Util.getPicName_local_large(list, mei.id, mei.photos.get(0));
		assertTrue(until(() -> new File(large).length() > 0, 10000));
		// Counts files in DCIM/Camera before saving; each save must add one.
		int saved = camera();
		click(list, R.id.right);
		assertTrue(until(() -> toastShown("保存成功") && camera() == saved + 1, 10000));
		// one local picture
		File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "local.png");
		try (FileOutputStream out = new FileOutputStream(local)) {
			out.write(png(0xFF884400));
		}
		ShowPic one = start(ShowPic.class, new Intent().putExtra("fileurl", local.getPath()));
		assertNotNull(((ImageView) one.findViewById(R.id.pic)).getDrawable());
		click(one, R.id.right);
		assertTrue(until(() -> camera() == saved + 2, 10000));
		// a remote picture is downloaded to its local place and shown
		File to = new File(RuntimeEnvironment.getApplication().getCacheDir(), "remote/p.png");
		// A remote URL plus the local target path; the file at that path must appear and be shown.
		ShowRemotePic remote = start(ShowRemotePic.class, new Intent().putExtra("fileurl", StubServers.app.photoUrl(mei.photos.get(0), false))
				.putExtra("url_local", to.getPath()));
		assertTrue(until(() -> to.length() > 0 && ((ImageView) remote.findViewById(R.id.pic)).getDrawable() != null, 10000));
	}

	// ---------------------------------------------------------------- helpers

	/** lets the app run (clock running) until it has started an activity of class c; takes all started */
	static Intent started(Activity a, Class<?> c) throws InterruptedException {
		// A one-slot array lets the lambda store its find.
		Intent[] found = new Intent[1];
		until(() -> {
			// Drains every started intent and keeps the last of class c. Intents of other classes
			// are consumed, so they cannot be found by a later call.
			for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName()))
					found[0] = i;
			return found[0] != null;
		}, 10000);
		// until's result is ignored; this assertion reports a timeout with the class name.
		assertNotNull(c.getSimpleName() + " not started", found[0]);
		return found[0];
	}

	/** a field row of MyInfoEdit: its dialog takes the text */
	static void entry(Activity a, int row, String s) {
		click(a, row);
		// Every field row opens the same kind of dialog, and the text goes into mobile_edit.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.mobile_edit)).setText(s);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** "选取照片" in the chooser, the gallery's pick, CropImage's crop, and its result back to a */
	static void cropInto(Activity a, int color) {
		// Item 1 of the chooser is the gallery choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		crop(a, pick(a, gallery(color)));
	}

	/** CropImage's crop, and its result back to a */
	public static void crop(Activity a, Intent crop) {
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		CropImage c = start(CropImage.class, crop);
		click(c, R.id.right);
		// CropImage's own result code and intent go back to a as the answer to the crop intent.
		shadowOf(a).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** answers the gallery pick a has started with uri; returns what a starts next */
	static Intent pick(Activity a, Uri uri) {
		Intent pick = shadowOf(a).getNextStartedActivity();
		// Fails unless a has just started a gallery pick.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// Idling runs a's result handler, which starts the next step, such as the crop.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	static int pictures;

	/** the camera a has started writes a picture where it was told (the device's media store keeps what a puts in); returns what a starts next */
	public static Intent shoot(Activity a, int color) throws Exception {
		Intent shoot = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
		// The PNG is written to the file the app named in EXTRA_OUTPUT, and the result intent is
		// null.
		Files.write(new File(((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), png(color));
		shadowOf(a).receiveResult(shoot, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/** a picture in the device gallery */
	static Uri gallery(int color) {
		byte[] b = png(color);
		Uri uri = Uri.parse("content://gallery/images/" + (++pictures));
		// The supplier makes a fresh stream on every open, so the app can read the same URI more
		// than once.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri,
				() -> new ByteArrayInputStream(b));
		return uri;
	}

	public static Bitmap bitmap(int color) {
		// Every test picture is a 64x48 ARGB image of one colour.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	static byte[] png(int color) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// PNG is lossless, so a colour read back from the bytes is the colour written.
		bitmap(color).compress(Bitmap.CompressFormat.PNG, 100, o);
		return o.toByteArray();
	}

	/** whether an image is more blue than red (its first pixel) */
	static boolean blue(byte[] image) {
		int c = android.graphics.BitmapFactory.decodeByteArray(image, 0, image.length).getPixel(0, 0);
		// In ARGB, c & 0xFF is blue and c >> 16 & 0xFF is red. For 0xFF3366CC that is 204 > 51, so
		// it is blue.
		return (c & 0xFF) > (c >> 16 & 0xFF);
	}

	/** a view of the popup window on top */
	static View popup(int id) {
		ArrayList<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
		// Searches window roots from the last one down, so the newest popup's view is found first;
		// returns null when no window has id.
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null)
				return v;
		}
		return null;
	}

	static List<String> names() {
		List<String> l = new ArrayList<String>();
		// Names in surroundlist order, so an index here is also a list or grid position.
		for (int i = 0; i < Surrounding.surroundlist.size(); i++)
			l.add(((UserFriend) Surrounding.surroundlist.get(i)).getName());
		return l;
	}

	/** pictures saved to the gallery */
	static int camera() {
		String[] l = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").list();
		// A missing DCIM/Camera folder gives a null list, counted as 0.
		return l == null ? 0 : l.length;
	}
}
