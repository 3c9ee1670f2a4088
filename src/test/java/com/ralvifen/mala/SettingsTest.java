/*
 * Robolectric tests that drive the settings screens through their widgets, then check the stub
 * server's recorded state, the device-side stores and what the next screen shows. Each test logs
 * in or only stores an account, starts Set_main, and reaches a sub-screen through open. Screens
 * that return a result are finished, and their result intent is handed back to Set_main before its
 * labels are read. Server round trips are awaited with waitFor and a time limit. Checks made at
 * once rely on the work being done on the main thread.
 */
package com.ralvifen.mala;

import static com.ralvifen.mala.FriendsTest.login;
import static com.ralvifen.mala.FriendsTest.person;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralvifen.mala.db.DBManager;
import com.ralvifen.mala.ui.Login;
import com.ralvifen.mala.ui.MalaLogger;
import com.ralvifen.mala.ui.MidupushMsg;
import com.ralvifen.mala.ui.MonitorDialog;
import com.ralvifen.mala.ui.NoAccountActivity;
import com.ralvifen.mala.ui.Set_main;
import com.ralvifen.mala.ui.Surrounding;
import com.ralvifen.mala.ui.UpdateActivity;
import com.ralvifen.mala.ui.option.About;
import com.ralvifen.mala.ui.option.HelpDetail;
import com.ralvifen.mala.ui.option.HelpList;
import com.ralvifen.mala.ui.option.LocationService;
import com.ralvifen.mala.ui.option.ModifyPassword;
import com.ralvifen.mala.ui.option.NoSoundSet;
import com.ralvifen.mala.ui.option.NotifySet;
import com.ralvifen.mala.ui.option.StatusSet;
import com.ralvifen.mala.utils.DBShared;
import com.ralvifen.mala.utils.Util;
import com.ralvifen.stub.AppState;
import com.ralvifen.stub.StubServers;

/** Settings and their screens, log viewer, push-message and warning dialogs */
public class SettingsTest extends AppTest {

	/** opens the screen a settings row starts */
	static <T extends Activity> T open(Set_main set, int row, Class<T> cls) {
		// The row click is expected to start exactly the screen of cls; the assert fails the test
		// if it started a different activity, and the returned activity gets that same intent with
		// all its extras.
		click(set, row);
		Intent it = shadowOf(set).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return start(cls, it);
	}

	/**
	 * Choosing the invisible-to-all button and saving sets the stub user's status to 3 and changes
	 * Set_main's label from 在线 to 对所有人隐身. A freshly started StatusSet has that button checked, so
	 * the choice is also kept on the device.
	 */
	@Test
	public void statusIsSavedAndShown() throws Exception {
		AppState.User me = person("设置", 0);
		login(me);
		Set_main set = start(Set_main.class);
		assertEquals("在线", text(set, R.id.statset_tv));
		StatusSet status = open(set, R.id.statset, StatusSet.class);
		((RadioButton) status.findViewById(R.id.bgtoall)).performClick();
		click(status, R.id.right);
		assertTrue(waitFor(status::isFinishing, 10000));
		assertEquals(3, me.status);
		// Robolectric does not pass a finished activity's result to its caller on its own, so
		// StatusSet's result intent is given to Set_main here, paired with the request that
		// started it.
		shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(status).getResultIntent());
		assertEquals("对所有人隐身", text(set, R.id.statset_tv));
		assertTrue(((RadioButton) start(StatusSet.class).findViewById(R.id.bgtoall)).isChecked());
	}

	/**
	 * The test checks three vibration states in order: a plain shake, then a shake during quiet
	 * hours, then a shake with vibration switched off on the notification screen.
	 */
	@Test
	public void quietHoursAndNotifySwitchesAreWhatTheAlertsRead() throws Exception {
		login(person("设置", 0));
		Set_main set = start(Set_main.class);
		Vibrator vibrator = (Vibrator) set.getSystemService(Activity.VIBRATOR_SERVICE);
		Util.shake(set);
		assertTrue(shadowOf(vibrator).isVibrating());
		// Waiting for the vibration to end means the later isVibrating false checks cannot pass or
		// fail because of this first shake.
		assertTrue(waitFor(() -> !shadowOf(vibrator).isVibrating(), 5000));// the 400 ms have passed

		// quiet hours around now: the alerts keep still
		NoSoundSet quiet = open(set, R.id.nosoundset, NoSoundSet.class);
		// The quiet window runs from the hour before now to two hours after, with both ends
		// wrapped at midnight. At h=0 it is 23:00 to 02:00, and at h=23 it is 22:00 to 01:00, so
		// the current time always falls inside it.
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		((CheckBox) quiet.findViewById(R.id.soundswitch)).setChecked(true);
		((TimePicker) quiet.findViewById(R.id.start)).setCurrentHour((h + 23) % 24);
		((TimePicker) quiet.findViewById(R.id.start)).setCurrentMinute(0);
		((TimePicker) quiet.findViewById(R.id.to)).setCurrentHour((h + 2) % 24);
		((TimePicker) quiet.findViewById(R.id.to)).setCurrentMinute(0);
		click(quiet, R.id.right);
		assertTrue(quiet.isFinishing());
		shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(quiet).getResultIntent());
		String shown = text(set, R.id.nosound_tv);
		// Both window ends are shown as two-digit hours with minutes fixed at 00, which the regex
		// checks without depending on the actual hour.
		assertTrue(shown, shown.matches("\\d\\d:00-\\d\\d:00"));
		Util.shake(set);
		// Inside quiet hours the shake is suppressed, even though vibration is still on in the
		// notification settings.
		assertFalse(shadowOf(vibrator).isVibrating());
		NoSoundSet again = start(NoSoundSet.class);
		assertTrue(((CheckBox) again.findViewById(R.id.soundswitch)).isChecked());
		assertEquals((h + 2) % 24, (int) ((TimePicker) again.findViewById(R.id.to)).getCurrentHour());
		((CheckBox) again.findViewById(R.id.soundswitch)).setChecked(false);
		// Quiet hours are switched off and saved again, so the next no-vibration check can only
		// come from the notification switch.
		click(again, R.id.right);

		// no vibration when it is switched off on the notification screen
		NotifySet notify = open(set, R.id.noticeset, NotifySet.class);
		assertTrue(((CheckBox) notify.findViewById(R.id.shake)).isChecked());
		((CheckBox) notify.findViewById(R.id.shake)).setChecked(false);
		click(notify, R.id.right);
		// The key msgshake is read with a default of true, so false here proves that saving the
		// unchecked box wrote it.
		assertFalse(DBShared.getDbshare(set).getDBShareBoolean("msgshake", true));
		assertFalse(((CheckBox) start(NotifySet.class).findViewById(R.id.shake)).isChecked());
		Util.shake(set);
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	/**
	 * After a successful change the stub server holds the new password. Logging in with the old
	 * one then fails with 密码错误, and logging in with the new one reaches Surrounding.
	 */
	@Test
	public void passwordChangeLetsInWithTheNewOneOnly() throws Exception {
		AppState.User me = person("改密", 0);
		login(me);
		Set_main set = start(Set_main.class);
		ModifyPassword modify = open(set, R.id.modifypw, ModifyPassword.class);
		((EditText) modify.findViewById(R.id.oldpw)).setText("123456");
		((EditText) modify.findViewById(R.id.newpw)).setText("abcdef");
		((EditText) modify.findViewById(R.id.newpw2)).setText("abcdef");
		click(modify, R.id.right);
		assertTrue(waitFor(modify::isFinishing, 10000));
		assertEquals("abcdef", me.password);

		Login login = start(Login.class);
		((EditText) login.findViewById(R.id.name)).setText(me.login);
		((EditText) login.findViewById(R.id.password)).setText("123456");
		click(login, R.id.login);
		assertTrue(waitFor(() -> toastShown("密码错误"), 10000));
		((EditText) login.findViewById(R.id.password)).setText("abcdef");
		click(login, R.id.login);
		assertEquals(Surrounding.class.getName(), nextStarted(login, 10000).getComponent().getClassName());
	}

	/**
	 * The account is only stored, not logged in. The messages are checked in order: missing old
	 * password, then the two new entries not matching, both shown at once. Last comes the server's
	 * rejection of a wrong old password, which needs waitFor.
	 */
	@Test
	public void passwordMessages() throws Exception {
		AppState.User me = person("改密", 0);
		storeAccount(me);
		ModifyPassword modify = start(ModifyPassword.class);
		click(modify, R.id.right);
		// The local validation toasts end with a newline, and toastShown is given the exact text.
		assertTrue(toastShown("请输入旧密码\n"));
		((EditText) modify.findViewById(R.id.oldpw)).setText("654321");
		((EditText) modify.findViewById(R.id.newpw)).setText("abcdef");
		((EditText) modify.findViewById(R.id.newpw2)).setText("abcdeg");
		click(modify, R.id.right);
		assertTrue(toastShown("新密码两次输入不一致\n"));
		((EditText) modify.findViewById(R.id.newpw2)).setText("abcdef");
		click(modify, R.id.right);
		assertTrue(waitFor(() -> toastShown("原密码错误"), 10000));
		// A rejected change keeps the screen open and leaves the stub password at 123456, the
		// value this test's later login attempts also use.
		assertFalse(modify.isFinishing());
		assertEquals("123456", me.password);
	}

	/**
	 * The help list has 11 entries. Entry 7 opens a HelpDetail whose answer text is the first
	 * child of the content view. About's contact button builds an ACTION_SENDTO mailto intent.
	 */
	@Test
	public void helpAboutAndLocationPages() throws Exception {
		storeAccount(person("设置", 0));
		Set_main set = start(Set_main.class);
		HelpList help = open(set, R.id.help, HelpList.class);
		ListView list = (ListView) help.findViewById(R.id.hlist);
		assertEquals(11, list.getAdapter().getCount());
		list.performItemClick(null, 7, 7);
		HelpDetail detail = start(HelpDetail.class, shadowOf(help).getNextStartedActivity());
		TextView answer = (TextView) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(answer.getText().toString().startsWith("在“设置”-“我的资料”页面中"));
		About about = open(set, R.id.about, About.class);
		click(about, R.id.contc);
		Intent mail = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		LocationService gps = open(set, R.id.gpsserver, LocationService.class);
		assertEquals("定位服务", text(gps, R.id.title));
	}

	@Test
	public void deleteAllChatsKeepsOtherAccounts() throws Exception {
		AppState.User me = person("设置", 0);
		storeAccount(me);
		SQLiteDatabase db = new DBManager(RuntimeEnvironment.getApplication()).openDatabase();
		// The same session and message rows are written for the current user and for id 99999, one
		// of each per user, so the deletion can be shown to filter by user_id.
		for (String uid : new String[] { me.id, "99999" }) {
			db.execSQL("insert into talk_session(user_id, talk_id, talk_type, to_id, name) values(?, '010002', 0, '10002', '小美')",
					new Object[] { uid });
			db.execSQL("insert into talk_content(user_id, cont_id, talk_id, direction, content) values(?, ?, '010002', 1, '你好')",
					new Object[] { uid, "m" + uid });
		}
		// The connection is closed before Set_main and rows open their own DBManager connections.
		db.close();
		Set_main set = start(Set_main.class);
		click(set, R.id.deletchatlog);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> toastShown("所有聊天记录已删除!"), 10000));
		// The current user is left with zero rows. The other user keeps its two rows, one session
		// and one message.
		assertEquals(0, rows("talk_session", me.id) + rows("talk_content", me.id));
		assertEquals(2, rows("talk_session", "99999") + rows("talk_content", "99999"));
	}

	/**
	 * Counts a table's rows for one user_id through a new connection and closes it again. The
	 * table name is joined into the SQL text, so callers pass only literal table names.
	 */
	static int rows(String table, String uid) {
		SQLiteDatabase db = new DBManager(RuntimeEnvironment.getApplication()).openDatabase();
		Cursor c = db.rawQuery("select * from " + table + " where user_id=?", new String[] { uid });
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	/**
	 * The switch starts at 已关闭. Each click toggles newUsersRemind on the stub server and the
	 * label. A newly started Set_main shows 已开启, so the state also persists outside the first
	 * screen.
	 */
	@Test
	public void newUserSwitchTogglesOnTheServer() throws Exception {
		AppState.User me = person("设置", 0);
		login(me);
		Set_main set = start(Set_main.class);
		assertEquals("已关闭", text(set, R.id.newuser_tv));
		click(set, R.id.newuserset);
		assertTrue(waitFor(() -> me.newUsersRemind, 10000));
		assertTrue(waitFor(() -> "已开启".equals(text(set, R.id.newuser_tv)), 5000));
		assertEquals("已开启", text(start(Set_main.class), R.id.newuser_tv));
		click(set, R.id.newuserset);
		assertTrue(waitFor(() -> "已关闭".equals(text(set, R.id.newuser_tv)), 10000));
		assertFalse(me.newUsersRemind);
	}

	/**
	 * Confirming log-out starts Main and finishes Set_main. Main then goes on to
	 * NoAccountActivity, the same screen it opens in StartTest when no account is stored.
	 */
	@Test
	public void logOutReturnsToLanding() throws Exception {
		login(person("注销", 0));
		Set_main set = start(Set_main.class);
		click(set, R.id.reset);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent main = nextStarted(set, 10000);
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		assertTrue(waitFor(set::isFinishing, 5000));
		Intent next = nextStarted(start(Main.class, main), 10000);
		assertEquals(NoAccountActivity.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * The stub server's version is raised to 2.5.0 and restored in finally, so a failure cannot
	 * leave other tests seeing a newer release.
	 */
	@Test
	public void updateDownloadsTheNewVersion() throws Exception {
		storeAccount(person("设置", 0));
		String version = StubServers.app.state.version;
		StubServers.app.state.version = "2.5.0";
		try {
			Set_main set = start(Set_main.class);
			click(set, R.id.update);
			Intent it = nextStarted(set, 10000);
			assertEquals(UpdateActivity.class.getName(), it.getComponent().getClassName());
			UpdateActivity update = start(UpdateActivity.class, it);
			assertTrue(text(update, R.id.note_show).contains("2.5.0"));
			click(update, R.id.conf);
			Intent install = nextStarted(update, 10000);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// another app, the installer, reads it through the app's provider, which lends it
			assertEquals("content", install.getData().getScheme());
			assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
			try (InputStream in = update.getContentResolver().openInputStream(install.getData())) {
				assertArrayEquals(StubServers.app.state.files.get("mala-2.5.0.apk"), in.readAllBytes());
			}
		} finally {
			StubServers.app.state.version = version;
		}
		// With the version restored, the same button reports that the app is up to date instead of
		// starting UpdateActivity.
		click(start(Set_main.class), R.id.update);
		assertTrue(waitFor(() -> toastShown("已经是最新版本！"), 10000));
	}

	/**
	 * A line added with add2log shows at the end of the viewer as ==>连接断开. Write saves it into a
	 * file under the log folder of the app's sdcard directory. Any file there ending with that
	 * line counts, since several files may exist. Clear empties both the view and the static
	 * MalaLogger.logtext.
	 */
	@Test
	public void logViewerShowsClearsAndSaves() throws Exception {
		MalaLogger.add2log("连接断开");
		MalaLogger logger = start(MalaLogger.class);
		assertTrue(text(logger, R.id.logtext).endsWith("==>连接断开\n"));
		click(logger, R.id.write);
		boolean saved = false;
		for (File f : new File(Util.getSdcardDir(logger) + "log").listFiles())
			saved |= new String(Files.readAllBytes(f.toPath()), "UTF-8").endsWith("==>连接断开\n");
		assertTrue(saved);
		click(logger, R.id.clear);
		assertEquals("", text(logger, R.id.logtext));
		assertEquals(0, MalaLogger.logtext.length());
	}

	@Test
	public void pushMessageAndWarningDialogsOpenTheApp() throws Exception {
		// fromHome is static and outlives a test, so it is reset first to make the first dialog
		// wait for a click.
		MidupushMsg.fromHome = false;
		MidupushMsg push = start(MidupushMsg.class, new Intent().putExtra("msg", "小美给你发来一条消息"));
		assertEquals("小美给你发来一条消息", text(push, R.id.note_show));
		click(push, R.id.conf);
		assertEquals(Main.class.getName(), shadowOf(push).getNextStartedActivity().getComponent().getClassName());
		assertTrue(MidupushMsg.fromHome);
		// With fromHome already true, MidupushMsg starts Main and finishes right away, without any
		// click.
		MidupushMsg again = start(MidupushMsg.class, new Intent().putExtra("msg", "x"));
		assertEquals(Main.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());

		// Type 3 gives a one-button warning whose confirm button opens Main. Type 1 adds a cancel
		// button, which only finishes the dialog and starts nothing.
		MonitorDialog warn = start(MonitorDialog.class, new Intent().putExtra("ninfo", "帐号在别处登录").putExtra("type", 3));
		assertEquals("帐号在别处登录", text(warn, R.id.note_show));
		assertEquals(null, warn.findViewById(R.id.cancel));
		click(warn, R.id.conf);
		assertEquals(Main.class.getName(), shadowOf(warn).getNextStartedActivity().getComponent().getClassName());
		assertTrue(warn.isFinishing());
		// the two-button form: 取消 only closes it
		MonitorDialog ask = start(MonitorDialog.class, new Intent().putExtra("ninfo", "帐号异常").putExtra("type", 1));
		click(ask, R.id.cancel);
		assertTrue(ask.isFinishing());
		assertEquals(null, shadowOf(ask).getNextStartedActivity());
	}
}
