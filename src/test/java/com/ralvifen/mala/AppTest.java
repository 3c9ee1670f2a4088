package com.ralvifen.mala;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvifen.mala.db.DBManager;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.ui.common.MyInfo;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;
import com.ralvifen.stub.AppState;
import com.ralvifen.stub.StubServers;

/** Runs the app's own classes under Robolectric against the stand-ins of stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void servers() {
		// each test is a new app process: AsyncTask's serial queue starts empty; its pool stays the pool
		ShadowPausedAsyncTask.overrideExecutor(null);
		ReflectionHelpers.callStaticMethod(AsyncTask.class, "setDefaultExecutor",
				ClassParameter.from(Executor.class, Executors.newSingleThreadExecutor()));
		StubServers.startAll();
		Constants.myInfo = new MyInfo();
		Common.online = false;
		// the splash (Main) asks the assign service and the serial before any screen
		Util.getSerial(RuntimeEnvironment.getApplication());
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/** a seeded or added user of the app-server stand-in, by login name */
	protected static AppState.User user(String login) {
		for (AppState.User u : StubServers.app.state.users.values())
			if (login.equals(u.login))
				return u;
		return null;
	}

	/** stores an account the way a log-in does (table user) and loads it as Main does */
	protected static void storeAccount(AppState.User u) {
		SQLiteDatabase db = new DBManager(RuntimeEnvironment.getApplication()).openDatabase();
		db.execSQL("update user set user_id=?, loginname=?, password=?", new Object[] { u.id, u.login, u.password });
		db.close();
		Constants.myInfo = DBUtils.getMyInfo(RuntimeEnvironment.getApplication());
	}

	/** lets the main looper and the app's threads run until the activity starts another one */
	protected static Intent nextStarted(Activity activity, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			// the device clock goes on as time passes (scrolls, delayed posts)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null)
				return started;
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** lets the app run until the condition holds */
	protected static boolean waitFor(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			// the device clock goes on as time passes (scrolls, delayed posts)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean())
				return true;
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** waitFor with the clock going on faster: lists wait for their pull-down animation, screens for their scrollers */
	protected static boolean until(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
		return waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.getAsBoolean();
		}, millis);
	}

	protected static boolean toastShown(String text) {
		return ShadowToast.showedToast(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the text of a view inside v (a list row), null where v has no such view */
	protected static String text(View v, int id) {
		TextView t = (TextView) v.findViewById(id);
		return t == null ? null : t.getText().toString();
	}

	protected static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** the item picked from a list's context menu after a long press on row pos */
	protected static MenuItem contextItem(int id, int pos) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, pos, pos);
			}
		};
	}
}
