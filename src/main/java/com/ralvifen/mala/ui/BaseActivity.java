/*
 * Base class for the app's screens. setTitle builds the custom title bar, the loading dialog and a
 * press-highlight touch listener, and menudeal wires the bottom menu. While resumed, a screen is
 * registered with MainSocketClient and BackFresh and listens for broadcasts that update the badges
 * or handle login and update events. Constants.IS_HIDDEN is false from onStart, onRestart or
 * onResume until onPause sets it true.
 */
package com.ralvifen.mala.ui;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.core.BackFresh;
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.ui.common.Update;
import com.ralvifen.mala.ui.diary.DiaryList;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.MalaLog;
import com.ralvifen.mala.utils.Util;

/**
 * 所有页面的基类: 自定义标题栏, 进度框, 底部菜单, 刷新接口
 */
public class BaseActivity extends FragmentActivity implements GreatActivity {

	public Dialog mProgressDlg;// 进度框
	public View.OnTouchListener otlistener;// 按下变色

	// 底部菜单: 页面与按钮一一对应 (直播大厅属于直播部分, 按类名打开)
	private static final String[] menuActs = { Surrounding.class.getName(), Chat_main.class.getName(),
			Contact.class.getName(), DiaryList.class.getName(), Luntan_main.class.getName(),
			"com.ralvifen.kk.KKlive", Set_main.class.getName() };
	/**
	 * Parallel to menuActs by index: entry i here is the button that opens class name i, so both
	 * arrays must keep the same length and order.
	 */
	private static final int[] menuIds = { R.id.menu_surrounding, R.id.menu_chat, R.id.menu_contact,
			R.id.menu_diary, R.id.menu_luntan, R.id.menu_kklive, R.id.menu_set };

	/**
	 * 设置标题栏和内容; 须在onCreate中最先调用 (requestWindowFeature要在setContentView之前)
	 */
	public void setTitle(String title, Activity act, int titleid, int viewid) {
		act.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		if (viewid != -1)
			act.setContentView(viewid);
		if (titleid == -1)
			act.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
		else
			act.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleid);
		if (!Util.isNull(title)) {
			TextView t = (TextView) act.findViewById(R.id.title);
			if (t != null) {
				t.setText(title);
				t.setTextSize(20);
			}
		}
		// The dialog and the listener exist only after setTitle runs, so a screen that never calls
		// it has a null mProgressDlg and otlistener.
		mProgressDlg = Util.createLoadingDialog(this, "加载中...");
		otlistener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(getResources().getColor(R.color.button_click));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
				// Returning false leaves the event to the view's own click handling.
				return false;
			}
		};
	}

	/**
	 * 刷新页面, 由子类按type处理
	 */
	public void refresh(byte type) {
	}

	/**
	 * 底部菜单: 每个按钮打开对应页面, 当前页面的按钮高亮
	 */
	public void menudeal(final Activity act) {
		for (int i = 0; i < menuIds.length; i++) {
			final String c = menuActs[i];
			// The result is used without a null check, so every layout that calls menudeal must
			// contain all seven buttons.
			View v = act.findViewById(menuIds[i]);
			v.setSelected(c.equals(act.getClass().getName()));
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (c.equals(act.getClass().getName()))
						return;
					Intent it = new Intent().setClassName(act, c);
					// REORDER_TO_FRONT brings an existing instance forward instead of stacking a
					// new one, and the zero transition switches screens without animation.
					it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					act.startActivity(it);
					act.overridePendingTransition(0, 0);
				}
			});
		}
		// Shows the cached Common.unreadnum without querying the database; showBadges refreshes it
		// from DBUtils.
		showNum((TextView) act.findViewById(R.id.unreadnum), Common.unreadnum);
	}

	// 未读消息数和新粉丝数
	private void showBadges() {
		TextView unread = (TextView) findViewById(R.id.unreadnum);
		if (unread != null) {
			// The count is taken from the database only when this layout has the unread badge, and
			// it is stored in Common.unreadnum for other screens' menudeal.
			Common.unreadnum = DBUtils.getUnReadCount(this);
			showNum(unread, Common.unreadnum);
		}
		showNum((TextView) findViewById(R.id.newfollownum_tv), Common.follownum);
	}

	private void showNum(TextView tv, int num) {
		if (tv == null)
			return;
		// A count of zero or less hides the badge.
		if (num > 0) {
			tv.setBackgroundResource(R.drawable.unread_column_backgroud);
			tv.setText("" + num);
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	private BroadcastReceiver baseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("Unlogin".equals(action)) {
				// 自动登录失败: 提示后转到登录页
				Util.unConfirmMsg(BaseActivity.this, intent.getStringExtra("loginerror"));
				// The Login screen itself does not open another Login.
				if (!(BaseActivity.this instanceof Login))
					startActivity(new Intent(BaseActivity.this, Login.class));
			} else if ("update".equals(action)) {
				// 登录后检查新版本, 不提示
				Update.getUpdate(BaseActivity.this, mProgressDlg, false).update();
			} else {
				// Unread and receivemsg broadcasts, and addfollow after raising the count, all
				// redraw the badges.
				if ("addfollow".equals(action))
					Common.follownum++;
				showBadges();
			}
		}
	};

	@Override
	protected void onStart() {
		Constants.IS_HIDDEN = false;
		MalaLog.e("base ------------------onStart");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		Constants.IS_HIDDEN = false;
		MalaLog.e("base ------------------onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Constants.IS_HIDDEN = false;
		MalaLog.e("base ------------------onResume");
		super.onResume();
		// 当前页面: 接收消息和刷新
		MainSocketClient.getInstance().registerActivity(this);
		BackFresh.setActivity(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("Unlogin");
		filter.addAction("update");
		filter.addAction("Unread");
		filter.addAction("receivemsg");
		filter.addAction("addfollow");
		// Registered here and unregistered in onPause, so broadcasts reach only the screen in
		// front.
		registerReceiver(baseReceiver, filter);
		showBadges();
		// The subclass's refresh runs on every resume, after the badges are updated.
		refresh((byte) -1);
	}

	@Override
	protected void onPause() {
		MalaLog.e("base ------------------onPause");
		// Goes true on every pause; the next screen's onStart or onResume sets it back.
		Constants.IS_HIDDEN = true;
		unregisterReceiver(baseReceiver);
		super.onPause();
	}

	@Override
	protected void onStop() {
		MalaLog.e("base ------------------onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MalaLog.e("base ------------------onDestroy");
		super.onDestroy();
	}
}
