/*
 * Robolectric tests of the anchor's mini-chat, the message list a room shows when it has no
 * stream. They cover text and voice posts, pictures from the camera or gallery, incoming voice
 * played automatically or on tap, the live-duration line, and history kept in a database on the
 * device. Each test builds its room with anchorRoom and enters as the anchor or a viewer. It then
 * waits on chatList before touching the list, because rows only come after the progress view is
 * gone. Results are checked from a socket Member's side and by rendering the adapter's rows
 * through rows and texts.
 */
package com.galmeto.meshow.room;

import static com.galmeto.meshow.room.ChatRoomTest.enter;
import static com.galmeto.meshow.room.ChatRoomTest.known;
import static com.galmeto.meshow.room.ChatRoomTest.live;
import static com.galmeto.meshow.room.ChatRoomTest.rooms;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.imageviewer.PhotoViewer;
import com.galmeto.meshow.model.PhotoInfo;
import com.galmeto.meshow.room.videoplayer.PlayerEngine;
import com.ralvifen.mala.AppTest;

/** The anchor's mini-chat: text, voice, pictures, history */
public class RoomModeTest extends AppTest {

	@Before
	public void liveServers() throws Exception {
		// Starts the same stub servers as ChatRoomTest. aVoiceThePlayerFailedPlaysWhenTapped
		// replaces the media provider set below with its own.
		ChatRoomTest.liveUp();
		// the device: a memory card, and a player that knows every sound it is given
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// MediaInfo(2000, 0) gives every sound a 2000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	@After
	public void closeRooms() throws InterruptedException {
		ChatRoomTest.closeAll();
	}

	/** a room without stream (the mini-chat) whose anchor signs in as uid */
	static int anchorRoom(String uid, String name) {
		// The room id also serves as the anchor's user id, which posts relies on when it matches
		// senders.
		int room = live.addRoom(name, 3, 2);
		live.user(room).uuid = PlayerEngine.EncodeUserNameAndPassword("uuid=" + uid);
		rooms.setMedia(room, "");
		return room;
	}

	static ListView chatList(ChatRoom r) throws InterruptedException {
		// the mini-chat is loaded once its progress is gone
		assertTrue("mini-chat shown", waitFor(() -> r.findViewById(R.id.chatlist) != null
				&& ((View) r.findViewById(R.id.chatlist).getParent()).findViewById(R.id.progress).getVisibility() == View.GONE, 5000));
		return r.findViewById(R.id.chatlist);
	}

	/** the message rows as the list draws them (type 0 is the load-more row) */
	static List<View> rows(ListView list) {
		List<View> l = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// Each row is built fresh with no view to reuse, so every call returns new views that show
		// the adapter's data at that moment.
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItemViewType(i) != 0)
				l.add(a.getView(i, null, list));
		return l;
	}

	static String texts(View v) {
		// Walks the tree depth-first. Each TextView adds its text plus a space, and other leaf
		// views add nothing. For example, a row with a name and 大家好 gives "name 大家好 ".
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	static boolean rowShows(ListView list, String text) throws InterruptedException {
		// Polls for up to 5 s, re-rendering every row each time, until a row's text contains the
		// given text.
		return waitFor(() -> list.getVisibility() == View.VISIBLE && rows(list).stream().anyMatch(v -> texts(v).contains(text)), 5000);
	}

	static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time equals event time, x is fixed at 10 px and y is as given, so a negative y
		// lands above the view's top edge.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	/** the anchor's posts of a type to his room */
	static long posts(int room, int type) {
		// Counts lines whose first two fields are both the room id (the anchor's id), that carry
		// the mini-chat tag and the given post type.
		return rooms.received().stream().filter(s -> s.startsWith(room + " " + room + " ") && s.contains("10010249") && s.contains("\"t\":" + type)).count();
	}

	@Test
	public void anchorPostsTextAndVoice() throws Exception {
		int room = anchorRoom("8201", "小鹿");
		ChatRoomTest.Member viewer = new ChatRoomTest.Member(room, known("8202", "小白"));
		ChatRoom r = enter(room, "8201", "小鹿").get();
		assertFalse(r.videoChatLayout.isMediaMode());
		ListView list = chatList(r);
		// text
		EditText edit = r.findViewById(R.id.chat_edit);
		edit.setText("大家好");
		click(r, R.id.send_btn);
		assertTrue(viewer.got("\"t\":1,\"c\":\"大家好\""));
		assertTrue(rowShows(list, "大家好"));
		// voice: the button turns to recording, the take is held for over a second
		click(r, R.id.send_btn);
		View record = r.findViewById(R.id.record_text);
		assertEquals(View.VISIBLE, record.getVisibility());
		// laid out over the text box, as high as it
		assertTrue(waitFor(() -> record.getHeight() > 0, 5000));
		assertEquals(r.findViewById(R.id.chat_edit).getHeight(), record.getHeight());
		touch(record, MotionEvent.ACTION_DOWN, 5);
		assertTrue(waitFor(() -> r.chatBar.recorder.getState() == RecordState.RECORDING, 5000));
		// The bytes go into the recorder's own file while it records. The upload then carries
		// exactly these bytes, which can be compared with what the stub stored.
		byte[] voice = { 35, 33, 65, 77, 82, 10, 1, 2, 3 };
		Files.write(new File(r.chatBar.recorder.filePath).toPath(), voice);
		VoiceRecorder rec = r.chatBar.recorder;
		// The take is held until 1200 ms past startTime so it counts as over a second. The post
		// carries "s":1 and the row shows 1".
		assertTrue(waitFor(() -> System.currentTimeMillis() - rec.startTime > 1200, 3000));
		touch(record, MotionEvent.ACTION_UP, 5);
		assertTrue(viewer.got("\"t\":3,\"s\":1,"));
		String sent = viewer.got.stream().filter(m -> m.contains("\"t\":3")).findFirst().get();
		// Takes the "f" value out of the JSON and turns the escaped \/ back into /. The last path
		// segment is the file name the stub stored.
		String url = sent.replaceAll(".*\"f\":\"([^\"]*)\".*", "$1").replace("\\/", "/");
		assertArrayEquals(voice, live.file(url.substring(url.lastIndexOf('/') + 1)));
		assertTrue(rowShows(list, "1\""));
		// too short, or slid up: nothing goes out
		touch(record, MotionEvent.ACTION_DOWN, 5);
		assertTrue(waitFor(() -> r.chatBar.recorder.getState() == RecordState.RECORDING, 5000));
		// Released at once: under a second, so the too-short toast appears and nothing is posted.
		touch(record, MotionEvent.ACTION_UP, 5);
		assertTrue(toastShown(r.getString(R.string.kk_room_record_too_short)));
		touch(record, MotionEvent.ACTION_DOWN, 5);
		assertTrue(waitFor(() -> r.chatBar.recorder.getState() == RecordState.RECORDING, 5000));
		// Released at y = −50, above the view, which counts as a slide up and drops the take.
		touch(record, MotionEvent.ACTION_UP, -50);
		assertEquals(1, posts(room, 3));
	}

	@Test
	public void anchorSendsAPictureThatOpensInTheViewer() throws Exception {
		int room = anchorRoom("8203", "小鹿");
		ChatRoomTest.Member viewer = new ChatRoomTest.Member(room, known("8204", "小白"));
		ChatRoom r = enter(room, "8203", "小鹿").get();
		ListView list = chatList(r);
		click(r, R.id.more_btn);
		// the camera writes into the camera folder itself, whatever the locale's dates look like
		Locale locale = Locale.getDefault();
		// Restored in finally, so later tests keep the default locale even if the click throws.
		Locale.setDefault(Locale.JAPAN);
		try {
			click(r, R.id.take_photo_view);
		} finally {
			Locale.setDefault(locale);
		}
		// The camera intent's "output" extra is the file the camera should write. Its folder must
		// be DCIM/Camera under external storage.
		Uri shot = shadowOf(r).getNextStartedActivityForResult().intent.getParcelableExtra("output");
		assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), new File(shot.getPath()).getParentFile());
		click(r, R.id.photo_view);
		Intent pick = shadowOf(r).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// the gallery hands back a photo
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
		// A black 320 × 240 JPEG is written with ImageIO for the gallery result to hand back.
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// Delivers the pick's result to the room as the gallery would, with the photo's file URI
		// as data.
		shadowOf(r).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertTrue(viewer.got("\"t\":2"));
		String sent = viewer.got.stream().filter(m -> m.contains("\"t\":2")).findFirst().get();
		// The picture's URL is taken from the "p" field, with escaped slashes restored.
		String pic = sent.replaceAll(".*\"p\":\"([^\"]*)\".*", "$1").replace("\\/", "/");
		assertTrue(waitFor(() -> rows(list).size() == 1, 5000));
		// tapped: the viewer opens on it
		View row = rows(list).get(0);
		row.findViewById(R.id.imglayout).performClick();
		Intent open = shadowOf(r).getNextStartedActivity();
		assertEquals(PhotoViewer.class.getName(), open.getComponent().getClassName());
		ArrayList photos = (ArrayList) open.getSerializableExtra("photos");
		// The first entry of the viewer's photo list must be the same URL the viewer member
		// received.
		assertEquals(pic, ((PhotoInfo) photos.get(0)).getPhotoUrl());
		// A real viewer is built from that intent to check that the picture loads and gets a
		// drawable.
		PhotoViewer v = Robolectric.buildActivity(PhotoViewer.class, open).setup().get();
		assertTrue(waitFor(() -> v.findViewById(R.id.img).getVisibility() == View.VISIBLE, 5000));
		assertNotNull(((ImageView) v.findViewById(R.id.img)).getDrawable());
	}

	@Test
	public void viewerHearsTheAnchorsVoice() throws Exception {
		int room = anchorRoom("8205", "小鹿");
		ChatRoom r = enter(room, "8206", "小白").get();
		ListView list = chatList(r);
		ChatRoomTest.Member anchor = new ChatRoomTest.Member(room, live.user(room));
		byte[] voice = { 35, 33, 65, 77, 82, 10, 4, 5, 6 };
		String url = live.putFile("v8205.amr", voice);
		// The anchor's socket posts a voice message of type 3 and 2 s that points at the stored
		// file.
		anchor.send("{\"MsgTag\":10010249,\"t\":3,\"s\":2,\"f\":\"" + url + "\"}");
		assertTrue(rowShows(list, "2\""));
		// new voice plays by itself: fetched into the cache, then played
		File cached = new File(com.galmeto.meshow.AppConfig.audioCacheDir + url.hashCode());
		assertTrue(waitFor(() -> cached.exists(), 5000));
		assertArrayEquals(voice, Files.readAllBytes(cached.toPath()));
		View row = rows(list).get(0);
		// The row's audio icon turns into an AnimationDrawable while the sound plays.
		assertTrue(waitFor(() -> ((ImageView) row.findViewById(R.id.audio_icon)).getDrawable() instanceof AnimationDrawable, 5000));
	}

	@Test
	public void viewerSeesHowLongTheAnchorWasLive() throws Exception {
		int room = anchorRoom("8209", "小鹿");
		ChatRoom r = enter(room, "8210", "小白").get();
		ListView list = chatList(r);
		ChatRoomTest.Member anchor = new ChatRoomTest.Member(room, live.user(room));
		// an hour and a half from a phone
		long end = System.currentTimeMillis(), start = end - 90 * 60 * 1000L;
		anchor.send("{\"MsgTag\":10010249,\"t\":4,\"l\":2,\"s\":" + start + ",\"e\":" + end + "}");
		assertTrue(rowShows(list, "用手机直播了1小时30分钟"));
	}

	@Test
	public void aVoiceThePlayerFailedPlaysWhenTapped() throws Exception {
		// the player can't open the first sound it is given
		int[] opened = { 0 };
		// The counter is an array so the lambda can change it. The first request gets null, and
		// later ones get a 2000 ms sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> opened[0]++ == 0 ? null : new ShadowMediaPlayer.MediaInfo(2000, 0));
		int room = anchorRoom("8211", "小鹿");
		ChatRoom r = enter(room, "8212", "小白").get();
		ListView list = chatList(r);
		ChatRoomTest.Member anchor = new ChatRoomTest.Member(room, live.user(room));
		String url = live.putFile("v8211.amr", new byte[] { 35, 33, 65, 77, 82, 10, 7, 8, 9 });
		anchor.send("{\"MsgTag\":10010249,\"t\":3,\"s\":2,\"f\":\"" + url + "\"}");
		assertTrue(rowShows(list, "2\""));
		// A count of 1 means the automatic play asked once and failed; the tap below asks again.
		assertTrue(waitFor(() -> opened[0] == 1, 5000));
		rows(list).get(0).findViewById(R.id.audiolayout).performClick();
		// The row is rebuilt after the tap so it reflects the state that follows the second
		// attempt.
		View row = rows(list).get(0);
		assertTrue(waitFor(() -> ((ImageView) row.findViewById(R.id.audio_icon)).getDrawable() instanceof AnimationDrawable, 5000));
	}

	@Test
	public void historyComesFromTheServerAndTheDevice() throws Exception {
		int room = anchorRoom("8207", "小鹿");
		// The controller is kept so the room can be destroyed further down, which is when its
		// messages are saved.
		ActivityController<ChatRoom> c = ChatRoomTest.enter(room, "8207", "小鹿");
		chatList(c.get());
		EditText edit = c.get().findViewById(R.id.chat_edit);
		edit.setText("第一句");
		click(c.get(), R.id.send_btn);
		assertTrue(rowShows(chatList(c.get()), "第一句"));
		// left: the room's last messages are kept on the device
		c.pause().stop().destroy();
		// Opens the app's room_chat.db directly, with mode 0 and no cursor factory.
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("room_chat.db", 0, null);
		assertTrue(waitFor(() -> {
			// Each poll opens and closes its own cursor and checks only the first row stored for
			// the room.
			try (Cursor k = db.rawQuery("select content from chat_message where room_id=?", new String[] { "" + room })) {
				return k.moveToFirst() && k.getString(0).contains("第一句");
			}
		}, 5000));
		db.close();
		// back in the room: the history shows
		ChatRoom again = enter(room, "8207", "小鹿").get();
		// A new room activity must load the saved message back into its list.
		assertTrue(rowShows(chatList(again), "第一句"));
	}
}
