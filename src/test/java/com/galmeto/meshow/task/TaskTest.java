/*
 * Robolectric tests of the task list against the stub server. Each test resets the app, logs in
 * and starts TaskActivity, then waits for the four task rows. Row 0 is renaming, row 1 following
 * someone and row 2 the daily sign-in. Labels are read from fresh adapter views after each action,
 * while the nickname, money and follows are checked on the stub user.
 */
package com.galmeto.meshow.task;

import static com.galmeto.meshow.main.LiveUserTest.liveLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.main.NameCard;
import com.galmeto.stub.LiveServer;
import com.ralvifen.kk.KKliveTest;
import com.ralvifen.mala.AppTest;

/** Tasks: the list, rename, follow someone, daily sign-in, a reward claimed once */
public class TaskTest extends AppTest {

	@Before
	public void fresh() throws Exception {
		KKliveTest.freshApp();
	}

	/**
	 * The view is rebuilt with no recycled view on each call, so every read reflects the adapter's
	 * current data.
	 */
	static View row(TaskActivity tasks, int i) {
		return tasks.listView.getAdapter().getView(i, null, tasks.listView);
	}

	static String state(TaskActivity tasks, int i) {
		return text(row(tasks, i), R.id.task_complete);
	}

	static String button(TaskActivity tasks, int i) {
		return text(row(tasks, i), R.id.task_get_money);
	}

	@Test
	public void renameTaskRewardIsClaimedOnce() throws Exception {
		LiveServer.User me = liveLogin("任务新人", 1);
		TaskActivity tasks = start(TaskActivity.class);
		// Four rows must be present before any row index is used.
		assertTrue(until(() -> tasks.listView.getAdapter().getCount() == 4, 10000));
		assertEquals("修改一次昵称", ((TextView) row(tasks, 0).findViewById(R.id.task_context)).getText().toString());
		assertEquals("去完成", state(tasks, 0));
		// Clicking the rename row opens an alert whose view is the nickname EditText.
		row(tasks, 0).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("任务老手");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The claim label appears only after the server has accepted the rename.
		assertTrue(until(() -> "领取奖励".equals(button(tasks, 0)), 10000));
		assertEquals("任务老手", me.nickname);
		long before = me.money;
		row(tasks, 0).findViewById(R.id.task_get_money).performClick();
		assertTrue(until(() -> "已领取".equals(button(tasks, 0)), 10000));
		// The rename reward is 100, and it is paid once.
		assertEquals(before + 100, me.money);
		assertTrue(toastShown("领取成功"));
		// claimed: the button no longer claims
		assertTrue(!row(tasks, 0).findViewById(R.id.task_get_money).hasOnClickListeners());
	}

	@Test
	public void followSomeoneAndSignIn() throws Exception {
		LiveServer.User me = liveLogin("签到人", 2);
		TaskActivity tasks = start(TaskActivity.class);
		assertTrue(until(() -> tasks.listView.getAdapter().getCount() == 4, 10000));
		// opening the tasks signs in for the day; the reward shows in the dialog
		assertEquals("领取奖励", button(tasks, 2));
		row(tasks, 2).findViewById(R.id.task_get_money).performClick();
		android.app.Dialog signIn = ShadowDialog.getLatestDialog();
		long before = me.money;
		// Confirming the sign-in dialog adds 20 to the balance, as the next lines check.
		signIn.findViewById(R.id.sure_btn).performClick();
		assertTrue(until(() -> "已领取".equals(button(tasks, 2)), 10000));
		assertEquals(before + 20, me.money);
		// follow someone: a recommended anchor's card opens for the task
		row(tasks, 1).performClick();
		// Row 1 starts an activity; the intent carries the istask flag and the userid of the card
		// to open.
		Intent open = nextStarted(tasks, 10000);
		assertTrue(open.getBooleanExtra("istask", false));
		// The card is started with that same intent, so the follow lands on the userid checked at
		// the end.
		NameCard card = start(NameCard.class, open);
		// The button is clicked only once the card has loaded its not-yet-followed state.
		assertTrue(until(() -> text(card, R.id.attention_btn).equals("关注"), 10000));
		click(card, R.id.follow_btn_layout);
		assertTrue(until(() -> "领取奖励".equals(button(tasks, 1)), 10000));
		assertTrue(me.follows.contains(open.getIntExtra("userid", -1)));
	}
}
