/*
 * Robolectric tests for dynamics, driven through the real screens against the live stub server.
 * One test publishes a dynamic from the own card's camera menu, checks the list and the uploaded
 * bytes, comments with an emoticon and replies. A second checks the 140-character cap, the
 * placeholder for blank text and the refusal of a blank comment. A third deletes the photo between
 * picking and sending. Each test first calls fresh() and then liveLogin, so every test runs as a
 * new live user.
 */
package com.galmeto.meshow.dynamic;

import static com.galmeto.meshow.main.LiveUserTest.liveLogin;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.main.LiveUserTest;
import com.galmeto.meshow.main.NameCard;
import com.galmeto.meshow.model.UserInfo;
import com.galmeto.stub.LiveServer;
import com.google.gson.JsonObject;
import com.ralvifen.kk.KKliveTest;
import com.ralvifen.mala.AppTest;
import com.ralvifen.stub.StubServers;

/** Dynamics: publish with a photo from one's card, the list, one message with comments, a reply and an emoticon */
public class DynamicTest extends AppTest {

	/**
	 * Runs before each test, so each one starts from the state KKliveTest.freshApp sets up and not
	 * from what the previous test left behind.
	 */
	@Before
	public void fresh() throws Exception {
		KKliveTest.freshApp();
	}

	/**
	 * Presses the positive button of the most recently shown AlertDialog, so a confirmation must
	 * already be on screen when it is called.
	 */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void photoDynamicIsListedAndTakesCommentAndReply() throws Exception {
		// The card's own "more" menu only appears for the user's own card, so the card is opened
		// with this user's id.
		LiveServer.User me = liveLogin("动态达人", 2);
		NameCard card = start(NameCard.class, new Intent().putExtra("userid", me.id));
		assertTrue(until(() -> text(card, R.id.name).equals("动态达人"), 10000));
		// own card: "more" -> camera, the photo goes to a new dynamic
		click(card, R.id.moreme);
		LiveUserTest.popupButton(card, R.id.functionone).performClick();
		// The camera is only captured as an intent; the test itself plays the camera by writing
		// the file below.
		Intent camera = shadowOf(card).getNextStartedActivityForResult().intent;
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/kk_default_avatar_big_men.png").toPath());
		// Writes a real PNG to the path the screen passed as "output", so the result handler finds
		// an image where it asked the camera to put one.
		Files.write(new File(((Uri) camera.getParcelableExtra("output")).getPath()).toPath(), png);
		shadowOf(card).receiveResult(camera, Activity.RESULT_OK, null);
		UserDynamicNew post = start(UserDynamicNew.class, shadowOf(card).getNextStartedActivity());
		// Drains the remaining started intents so that later getNextStartedActivity calls on the
		// card do not return this leftover camera intent.
		while (shadowOf(card).getNextStartedActivity() != null)
			; // the camera
		((EditText) post.findViewById(R.id.dynamicinfo)).setText("今天开播啦");
		click(post, R.id.right_bt);
		confirm();
		// Sending ends with the post screen starting the list, which is waited for for up to 10
		// seconds.
		Intent list = nextStarted(post, 10000);
		assertTrue(post.isFinishing());
		// the list of one's own dynamics
		ActivityController<UserDynamicList> listed = Robolectric.buildActivity(UserDynamicList.class, list).setup();
		UserDynamicList dynamics = listed.get();
		assertTrue(until(() -> dynamics.messageAdapter.getCount() > 0, 10000));
		View row = dynamics.messageAdapter.getView(0, null, dynamics.messageList);
		assertEquals("今天开播啦", ((TextView) row.findViewById(R.id.context)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.messagephoto).getVisibility());
		// Takes the last 10006002 request, cuts the file name after the last '/' of its
		// resourceUrl, and checks that the stub holds exactly the PNG written above.
		String photo = LiveUserTest.request(10006002).get("resourceUrl").getAsString();
		assertArrayEquals(png, StubServers.live.file(photo.substring(photo.lastIndexOf('/') + 1)));
		// one message: a comment with an emoticon, then a reply to it
		row.performClick();
		Intent open = shadowOf(dynamics).getNextStartedActivityForResult().intent;
		// Pauses and stops the list, as happens when the detail screen covers it.
		listed.pause().stop();
		MessageDetailed detail = start(MessageDetailed.class, open);
		detail.findViewById(R.id.expression).performClick();
		detail.inputText.setText("恭喜");
		// Puts the cursor after the two characters of "恭喜", so the emoticon is inserted at the end
		// of the text.
		detail.inputText.setSelection(2);
		detail.emoView.performItemClick(null, 0, 0);
		click(detail, R.id.publication);
		assertTrue(until(() -> detail.commentAdapter.getCount() >= 2, 10000));
		View comment = detail.commentAdapter.getView(1, null, null);
		CharSequence said = ((TextView) comment.findViewById(R.id.replycontext)).getText();
		// A single ImageSpan shows that the emoticon was sent and is drawn as an image, not left
		// as plain text.
		assertEquals(1, ((Spanned) said).getSpans(0, said.length(), ImageSpan.class).length);
		comment.findViewById(R.id.reply).performClick();
		detail.inputText.setText("谢谢");
		click(detail, R.id.publication);
		assertTrue(until(() -> detail.commentAdapter.getCount() >= 3, 10000));
		View reply = detail.commentAdapter.getView(2, null, null);
		// Replying to the own comment prefixes the text with "回复" and the nickname, which gives
		// "回复动态达人:谢谢".
		assertEquals("回复动态达人:谢谢", ((TextView) reply.findViewById(R.id.replycontext)).getText().toString());
		// back to the list, which reloads with the comment count
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The detail screen's result is handed to the list by hand, because the list and the
		// detail were started separately here.
		shadowOf(dynamics).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// Restarting the list makes it load again, and the reply field of row 0 should then show a
		// count of 2.
		listed.restart().start().resume();
		assertTrue(until(() -> dynamics.messageAdapter.getCount() > 0
				&& "2".equals(((TextView) dynamics.messageAdapter.getView(0, null, null).findViewById(R.id.reply)).getText().toString()), 10000));
	}

	@Test
	public void textStopsAt140AndEmptyCommentIsRefused() throws Exception {
		// This test opens UserDynamicNew directly with an "imgpath" extra instead of going through
		// the card and the camera.
		LiveServer.User me = liveLogin("字数", 1);
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		Files.copy(new File("src/main/res/drawable/kk_default_avatar_big_men.png").toPath(), photo.toPath());
		UserDynamicNew post = start(UserDynamicNew.class, new Intent().putExtra("imgpath", photo.getAbsolutePath()));
		StringBuilder text = new StringBuilder();
		// Builds 141 digits repeating 0–9; the input keeps only the first 140, and both the
		// counter and the toast show the cap.
		for (int i = 0; i < 141; i++)
			text.append(i % 10);
		post.contentInput.setText(text);
		assertEquals(140, post.contentInput.length());
		assertEquals(" 140/140 ", post.wordCountText.getText().toString());
		assertTrue(toastShown("动态不能超过140字"));
		// empty: the placeholder goes in before the confirmation
		post.contentInput.setText("  ");
		click(post, R.id.right_bt);
		assertEquals("说点什么吧", post.contentInput.getText().toString());
		// A UserInfo with only newsId and nickname is enough to open the detail screen without a
		// list behind it.
		UserInfo info = new UserInfo();
		info.setNewsId(1);
		info.setNickName("字数");
		MessageDetailed detail = start(MessageDetailed.class, new Intent().putExtra("userinfo", info));
		detail.inputText.setText("   ");
		click(detail, R.id.publication);
		assertTrue(toastShown("评论内容不能为空"));
		JsonObject sent = LiveUserTest.request(10006005);
		// Passes if no 10006005 request was sent at all, or if the last one came from another
		// user, i.e. not from this user's blank comment.
		assertTrue(sent == null || sent.get("userId").getAsInt() != me.id);
	}

	@Test
	public void photoGoneBeforeSendingLeavesNoSpinner() throws Exception {
		liveLogin("没图", 1);
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
		Files.copy(new File("src/main/res/drawable/kk_default_avatar_big_men.png").toPath(), photo.toPath());
		UserDynamicNew post = start(UserDynamicNew.class, new Intent().putExtra("imgpath", photo.getAbsolutePath()));
		post.contentInput.setText("图呢");
		// The file is deleted after the screen took its path and before sending, so the failure
		// appears only during the send.
		photo.delete();
		click(post, R.id.right_bt);
		confirm();
		assertTrue(waitFor(() -> toastShown("文件不存在"), 10000));
		// After the "文件不存在" toast the progress dialog must be closed, not left spinning.
		assertFalse(post.progressDialog.isShowing());
	}
}
