/*
 * Robolectric tests for the name card, its edit screen and the fans list, all against the live
 * stub server. liveLogin is shared with the other live tests: it sets a new app user in
 * Constants.myInfo and opens the first room from the live tab, which makes RoomLauncher log the
 * live session in before ChatRoom starts. It returns the stub's record of that user. request()
 * finds the newest logged API call with a given FuncTag, which tests use to check what was sent.
 * rename and openEdit drive the edit screen the way a user does.
 */
package com.galmeto.meshow.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.main.mynamecard.CitySetter;
import com.galmeto.meshow.main.mynamecard.MyNameCardEdit;
import com.galmeto.meshow.model.RankItem;
import com.galmeto.meshow.room.ChatRoom;
import com.galmeto.meshow.room.RoomLauncher;
import com.galmeto.stub.LiveServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvifen.kk.KKlive;
import com.ralvifen.kk.KKliveTest;
import com.ralvifen.mala.AppTest;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.stub.StubServers;

/** The name card and its edit, fans (the user's cars: ShopTest); liveLogin is the live session's log-in for the other live tests */
public class LiveUserTest extends AppTest {

	/**
	 * Incremented by each liveLogin, so users created in the same JVM get different ids.
	 */
	static int seq;

	@Before
	public void fresh() throws Exception {
		KKliveTest.freshApp();
	}

	/**
	 * a new app user opens the live tab and a room: RoomLauncher logs the live session in (login, then
	 * register) before the room opens; returns the live user
	 */
	public static LiveServer.User liveLogin(String nick, int sex) throws Exception {
		// The id is "7", then seq, then nanoTime modulo 100000, joined as text; for example, seq 3
		// with a remainder of 4521 gives "734521".
		Constants.myInfo.setUser_id("7" + (++seq) + System.nanoTime() % 100000);
		Constants.myInfo.setNickname(nick);
		Constants.myInfo.setSex(sex);
		Constants.myInfo.setAccess_token("");
		// REORDER_TO_FRONT brings the live tab to the front again when an earlier call already
		// started it.
		KKlive live = start(KKlive.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		assertTrue(until(() -> live.listView.getAdapter() != null, 10000));
		// Takes the first row after the header views and clicks its first picture, which starts
		// RoomLauncher.
		View row = live.listView.getAdapter().getView(live.listView.getHeaderViewsCount(), null, live.listView);
		row.findViewById(com.ralvifen.mala.R.id.kklive_citem_pic1).performClick();
		Activity launcher = start(RoomLauncher.class, shadowOf(live).getNextStartedActivity());
		// Reaching ChatRoom shows that the login, and the registration if it was needed, has
		// finished.
		assertEquals(ChatRoom.class.getName(), nextStarted(launcher, 10000).getComponent().getClassName());
		// Looks the user up by the session's id, so the test gets the user the app actually logged
		// in as.
		return StubServers.live.user(UserSession.getInstance().getUserId());
	}

	/** a button of the card's own "more" menu */
	public static View popupButton(NameCard card, int id) {
		return card.mePopup.getView().findViewById(id);
	}

	/** the last live API request with this FuncTag, as JSON */
	public static JsonObject request(int funcTag) {
		List<String> all = StubServers.live.received();
		// Scans from newest to oldest, so the latest matching request wins; returns null when
		// there is none.
		for (int i = all.size() - 1; i >= 0; i--)
			if (all.get(i).startsWith("API {") && all.get(i).contains("\"FuncTag\":" + funcTag + ","))
				return JsonParser.parseString(all.get(i).substring(4)).getAsJsonObject();
		return null;
	}

	/** types a nickname into the edit's name dialog and confirms */
	static void rename(MyNameCardEdit edit, String name) {
		edit.findViewById(R.id.nick_name).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(name);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending tasks, so the result of the name check is shown before
		// the caller's assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cardShowsUserAndFollowingAddsAFan() throws Exception {
		LiveServer.User me = liveLogin("看客", 1);
		int anchor = StubServers.live.addRoom("名片主播", 10, 5);
		// a room member's card, as ChatRoom opens it
		NameCard card = start(NameCard.class, new Intent().putExtra("userid", anchor));
		assertTrue(until(() -> text(card, R.id.name).equals("名片主播"), 10000));
		// the props are in: the car spinner ends
		assertTrue(until(() -> card.findViewById(R.id.car_progress_bar).getVisibility() != View.VISIBLE, 5000));
		// A new anchor has no fans, and following it changes both the button text and the stub's
		// follow set.
		assertEquals("粉丝\n0", text(card, R.id.fans_count));
		assertEquals("ID:" + anchor, text(card, R.id.id));
		assertEquals("关注", text(card, R.id.attention_btn));
		click(card, R.id.follow_btn_layout);
		assertTrue(until(() -> text(card, R.id.attention_btn).equals("取消关注"), 10000));
		assertTrue(me.follows.contains(anchor));
		// A second card for the same anchor reloads from the server and shows the fan that was
		// just added.
		NameCard again = start(NameCard.class, new Intent().putExtra("userid", anchor));
		assertTrue(until(() -> text(again, R.id.fans_count).equals("粉丝\n1"), 10000));
		click(again, R.id.follow_btn_layout);
		assertTrue(until(() -> !me.follows.contains(anchor), 10000));
	}

	@Test
	public void ownCardBroughtBackForAnotherUserLeavesTheSessionAlone() throws Exception {
		LiveServer.User me = liveLogin("本人", 1);
		int anchor = StubServers.live.addRoom("另一主播", 10, 5);
		ActivityController<NameCard> own = Robolectric.buildActivity(NameCard.class,
				new Intent(RuntimeEnvironment.getApplication(), NameCard.class).putExtra("userid", me.id)).setup();
		NameCard card = own.get();
		assertTrue(until(() -> text(card, R.id.name).equals("本人"), 10000));
		// a room member's card, opened with REORDER_TO_FRONT, reuses this instance
		own.newIntent(new Intent().putExtra("userid", anchor));
		assertTrue(until(() -> text(card, R.id.name).equals("另一主播"), 10000));
		// Showing another user on the own card must leave the session's sex at the 1 this user
		// logged in with.
		assertEquals(1, UserSession.getInstance().getSex());
	}

	@Test
	public void ownPhotoDeletedIsGoneFromTheViewer() throws Exception {
		LiveServer.User me = liveLogin("相册", 1);
		me.photos.put(9001, StubServers.live.base() + "/a.png");
		me.photos.put(9002, StubServers.live.base() + "/b.png");
		NameCard card = start(NameCard.class, new Intent().putExtra("userid", me.id));
		ViewGroup strip = (ViewGroup) card.photoScroller.getChildAt(0);
		// two photos and the add button
		assertTrue(until(() -> strip.getChildCount() == 3, 10000));
		strip.getChildAt(0).findViewById(R.id.photoFrame).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		assertTrue(until(() -> strip.getChildCount() == 2, 10000));
		strip.getChildAt(0).findViewById(R.id.photoFrame).performClick();
		Intent viewer = shadowOf(card).getNextStartedActivity();
		assertEquals(1, ((List<?>) viewer.getSerializableExtra("photos")).size());
		// The viewer receives only the photo that remains, and starts at index 0.
		assertEquals(0, viewer.getIntExtra("viewStart", -1));
	}

	@Test
	public void editSendsChangedFieldsAndCardShowsThem() throws Exception {
		LiveServer.User me = liveLogin("旧名字", 1);
		ActivityController<NameCard> own = Robolectric.buildActivity(NameCard.class,
				new Intent(RuntimeEnvironment.getApplication(), NameCard.class).putExtra("userid", me.id)).setup();
		NameCard card = own.get();
		assertTrue(until(() -> text(card, R.id.name).equals("旧名字"), 10000));
		// On the own card this button opens the edit screen instead of following.
		click(card, R.id.follow_btn_layout);
		Intent it = shadowOf(card).getNextStartedActivity();
		assertEquals(MyNameCardEdit.class.getName(), it.getComponent().getClassName());
		// The card is stopped as if covered, so that restarting it later makes it reload the
		// edited fields.
		own.pause().stop();
		MyNameCardEdit edit = start(MyNameCardEdit.class, it);
		rename(edit, "新名字");
		((View) edit.findViewById(R.id.sex).getParent()).performClick();
		Dialog sex = ShadowDialog.getLatestDialog();
		sex.findViewById(R.id.woman_choice).performClick();
		sex.findViewById(R.id.next_btn).performClick();
		edit.findViewById(R.id.city).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		CitySetter cities = start(CitySetter.class, pick);
		ExpandableListView list = cities.getExpandableListView();
		list.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Group 0, child 1 is the city the card later shows as "北京 西城区", with id 102.
		View city = list.getExpandableListAdapter().getChildView(0, 1, false, null, list);
		cities.onChildClick(list, city, 0, 1, 0);
		shadowOf(edit).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		edit.onBackPressed();
		own.restart().start().resume();
		assertTrue(until(() -> text(card, R.id.name).equals("新名字"), 10000));
		assertEquals("北京 西城区", text(card, R.id.city));
		Drawable sexIcon = ((TextView) card.findViewById(R.id.sex_icon)).getCompoundDrawables()[0];
		assertEquals(R.drawable.kk_sex_icon_women, shadowOf(sexIcon).getCreatedFromResId());
		// Choosing woman is stored at the server as gender 0.
		assertEquals(0, me.gender);
		assertEquals(102, me.city);
	}

	/** opens the edit screen from one's own card, as the card's edit button does */
	static MyNameCardEdit openEdit(LiveServer.User me) throws Exception {
		NameCard card = start(NameCard.class, new Intent().putExtra("userid", me.id));
		assertTrue(until(() -> text(card, R.id.name).equals(me.nickname), 10000));
		// Opens the edit screen, as in the previous test.
		click(card, R.id.follow_btn_layout);
		return start(MyNameCardEdit.class, shadowOf(card).getNextStartedActivity());
	}

	@Test
	public void nicknameRulesRefuseAndOnlyChangedFieldsAreSent() throws Exception {
		LiveServer.User me = liveLogin("规则", 1);
		MyNameCardEdit edit = openEdit(me);
		rename(edit, "ab");
		assertTrue(toastShown("昵称不能少于3个字"));
		rename(edit, "我是傻逼啊");
		assertTrue(toastShown("昵称含有敏感词"));
		// This reserved name is refused as well, since the nickname check below still shows "规则".
		rename(edit, "官方小号"); // a reserved name
		rename(edit, "abc1234567");
		assertTrue(toastShown("昵称不能含太多数字"));
		assertEquals("规则", text(edit, R.id.nick_name));
		edit.onBackPressed();
		MyNameCardEdit again = openEdit(me);
		again.findViewById(R.id.city).performClick();
		Intent pick = shadowOf(again).getNextStartedActivityForResult().intent;
		RankItem city = new RankItem(201, 2, "黄浦区");
		// Returns RankItem 201 as if it had been picked, so the city is the only field that
		// changed.
		shadowOf(again).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("cityId", city));
		again.onBackPressed();
		assertTrue(until(() -> me.city == 201, 10000));
		JsonObject sent = request(10005002);
		// The 10005002 request carries no nickname and no gender, which shows that only the
		// changed city was sent.
		assertFalse(sent.has("nickname") || sent.has("gender"));
		assertEquals("规则", me.nickname);
	}

	@Test
	public void avatarFromGalleryIsUploaded() throws Exception {
		LiveServer.User me = liveLogin("头像", 2);
		MyNameCardEdit edit = openEdit(me);
		edit.findViewById(R.id.avatar).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the avatar dialog is the gallery, which is asked with ACTION_GET_CONTENT.
		shadowOf(d).clickOnItem(1);
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// the gallery's crop writes the picture where the screen asked
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/kk_default_avatar_big_men.png").toPath());
		// Writes the PNG to the EXTRA_OUTPUT path, as the crop would, so the screen finds a
		// picture to upload.
		Files.write(new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), png);
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent());
		// Waits until the portrait is an uploaded file and no longer the default avatar, then
		// compares the stored bytes with the PNG.
		assertTrue(until(() -> me.portrait.contains("/file/") && !me.portrait.contains("avatar"), 10000));
		assertArrayEquals(png, StubServers.live.file(me.portrait.substring(me.portrait.lastIndexOf('/') + 1)));
		assertTrue(until(() -> me.portrait.equals(UserSession.getInstance().getAvatarUrl()), 10000));
	}

	@Test
	public void fansListPagesAndOpensACard() throws Exception {
		liveLogin("翻页", 1);
		int anchor = StubServers.live.addRoom("粉丝多", 30, 8);
		// 21 fans is one more than a page of 20, so a second page is needed.
		int[] fans = new int[21];
		for (int i = 0; i < fans.length; i++) {
			fans[i] = StubServers.live.addUser(null, "粉丝" + i, 1);
			StubServers.live.user(fans[i]).follows.add(anchor);
		}
		NameCard card = start(NameCard.class, new Intent().putExtra("userid", anchor));
		assertTrue(until(() -> text(card, R.id.fans_count).equals("粉丝\n21"), 10000));
		click(card, R.id.fans_count);
		FansOrFollows list = start(FansOrFollows.class, shadowOf(card).getNextStartedActivity());
		// a page of 20 and the "more" row, whose showing asks for the next page
		assertTrue(until(() -> list.adapter.getCount() == 21 && list.adapter.isFooterPosition(20), 10000));
		assertEquals("粉丝0", ((TextView) list.adapter.getView(0, null, list.list).findViewById(R.id.name)).getText().toString());
		// Asking for the footer's view requests the next page; when it arrives, position 20
		// becomes a fan.
		list.adapter.getView(20, null, list.list);
		assertTrue(until(() -> !list.adapter.isFooterPosition(20), 10000));
		assertEquals("粉丝20", ((TextView) list.adapter.getView(20, null, list.list).findViewById(R.id.name)).getText().toString());
		list.list.performItemClick(null, 20, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(NameCard.class.getName(), open.getComponent().getClassName());
		// Clicking the 21st row opens that fan's card by the fan's id.
		assertEquals(fans[20], open.getIntExtra("userid", -1));
	}

	@Test
	public void fansListPagesOnAfterACardCoveredIt() throws Exception {
		liveLogin("回来", 1);
		int anchor = StubServers.live.addRoom("粉丝也多", 30, 8);
		for (int i = 0; i < 21; i++)
			StubServers.live.user(StubServers.live.addUser(null, "回粉" + i, 1)).follows.add(anchor);
		NameCard card = start(NameCard.class, new Intent().putExtra("userid", anchor));
		assertTrue(until(() -> text(card, R.id.fans_count).equals("粉丝\n21"), 10000));
		click(card, R.id.fans_count);
		ActivityController<FansOrFollows> shown = Robolectric.buildActivity(FansOrFollows.class,
				shadowOf(card).getNextStartedActivity()).setup();
		FansOrFollows list = shown.get();
		assertTrue(until(() -> list.adapter.getCount() == 21, 10000));
		// a fan's card covers the list, then the list comes back and pages on
		list.list.performItemClick(null, 0, 0);
		assertEquals(NameCard.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		shown.pause().stop();
		shown.restart().start().resume();
		// After coming back, the footer must still load the next page.
		list.adapter.getView(20, null, list.list);
		assertTrue(until(() -> !list.adapter.isFooterPosition(20), 10000));
		assertEquals("回粉20", ((TextView) list.adapter.getView(20, null, list.list).findViewById(R.id.name)).getText().toString());
	}
}
