package com.ralvifen.kk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.room.RoomLauncher;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.stub.LiveServer;
import com.ralvifen.mala.AppTest;
import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.Login;
import com.ralvifen.mala.ui.Surrounding;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.stub.StubServers;

/** K1 the live tab: rooms three to a row, pull to refresh, paging, the kklive_list fallback, a room opens; KKLive.init */
public class KKliveTest extends AppTest {

	@Before
	public void fresh() throws Exception {
		freshApp();
	}

	/** logs in as the app does and opens the live tab from the tab bar */
	static KKlive openTab() throws Exception {
		Login login = start(Login.class);
		((EditText) login.findViewById(R.id.name)).setText("dawei@mala.example");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		click(login, R.id.login);
		Surrounding s = start(Surrounding.class, nextStarted(login, 10000));
		while (shadowOf(s).getNextStartedActivity() != null)
			; // the first-run shortcut offer
		click(s, R.id.menu_kklive);
		return start(KKlive.class, shadowOf(s).getNextStartedActivity());
	}

	/** a new app process: no live session yet, and the screens of earlier tests no longer listen; the device has its card in */
	public static void freshApp() throws Exception {
		Field listeners = MessageDispatcher.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		((Map<?, ?>) listeners.get(MessageDispatcher.getInstance())).clear();
		Field session = UserSession.class.getDeclaredField("instance");
		session.setAccessible(true);
		session.set(null, null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** lets the app run with its clock going on (the tab screens' refreshes wait for their scrollers) until done holds */
	public static boolean until(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean())
				return true;
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	static String name(ListView lv, int row, int id) {
		View v = lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void roomsShowThreeToARowAndOpenTheRoom() throws Exception {
		KKlive live = openTab();
		
		System.out.println("DIRECT " + com.ralvifen.manager.JsonManager.getInstance().resolution(System.getProperty("meshow.www") + "/CDN/output/M/3/I/10002002/P/_start-0_offset-20_platform-2/json.js", null, new String[] {"roomList"}, java.util.Arrays.asList(live.getResources().getStringArray(R.array.KKlive_List))));
		System.out.println("LIMIT " + PrivateActivity.listLimit + " " + live.listView.getAdapter() + " " + live.findViewById(R.id.kklive_list).getVisibility());
		System.out.println("QUEUE " + com.ralvifen.manager.ThreadPoolManager.getInstance().getTaskQueue());
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("pool-")) System.out.println("T " + t + " " + java.util.Arrays.toString(t.getStackTrace()));
		System.out.println("RECV " + StubServers.live.received() + " TEXT " + ((TextView) live.findViewById(R.id.loading_text)).getText() + " " + live.listView.getAdapter());
		assertTrue(until(() -> live.listView.getAdapter() != null && live.listView.getAdapter().getCount() > 2, 10000));
		LiveServer.User first = StubServers.live.user(10001);
		System.out.println("ROWS " + live.listView.getAdapter().getCount() + " " + name(live.listView, 0, R.id.kklive_citem_name1));
		View row = live.listView.getAdapter().getView(live.listView.getHeaderViewsCount(), null, live.listView);
		row.findViewById(R.id.kklive_citem_pic2).performClick();
		Intent room = shadowOf(live).getNextStartedActivity();
		assertEquals(RoomLauncher.class.getName(), room.getComponent().getClassName());
		System.out.println("EXTRAS " + room.getExtras());
	}
}
