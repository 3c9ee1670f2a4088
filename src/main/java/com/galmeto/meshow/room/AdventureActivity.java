package com.galmeto.meshow.room;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.FirstPaymentDialog;
import com.galmeto.meshow.util.MessageDispatcher;

import java.util.ArrayList;

/**
 * The "crazy adventure" list for the room's anchor; one is asked for through
 * AdventureClickHandler. The room asks for the list before this opens, so it is kept here.
 */
public class AdventureActivity extends Activity {

	private static ArrayList adventures;
	/** the list on screen */
	private static AdventureActivity current;

	View loadingView;
	View cardView;
	TextView hintText;
	int roomId;
	int targetUserId;
	int targetLevel;
	private AdventureAdapter adapter;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_adventure);
		targetLevel = getIntent().getIntExtra("com.galmeto.meshow.room.AdventureActivity.roomlv", 0);
		roomId = targetUserId = getIntent().getIntExtra("com.galmeto.meshow.room.AdventureActivity.roomid", 0);
		((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_crazy_adventure);
		findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);
		ListView list = (ListView) findViewById(R.id.adventure_list);
		cardView = list;
		adapter = new AdventureAdapter(this);
		adapter.setListener(new AdventureClickHandler(this));
		list.setAdapter(adapter);
		loadingView = findViewById(R.id.loading_view);
		hintText = (TextView) findViewById(R.id.adventure_hint);
		handler = new AdventureHandler(this);
		current = this;
		if (adventures != null)
			handler.sendEmptyMessage(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!isFinishing())
			MessageDispatcher.getInstance().dispatch(new AppMessage(2000, 0, 0, null, null, null));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (current == this)
			current = null;
	}

	/** the title bar's back button */
	public void onBackClick(View v) {
		finish();
	}

	/** the adventure list from the room socket */
	public static void setAdventureList(ArrayList list) {
		adventures = list;
		if (current != null)
			current.handler.sendEmptyMessage(1);
	}

	final void refreshList() {
		if (adventures == null || adventures.isEmpty()) {
			Message msg = handler.obtainMessage(2);
			msg.arg1 = R.string.kk_crazy_adventure_empty;
			handler.sendMessage(msg);
			return;
		}
		adapter.setSongs(adventures);
		cardView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		hintText.setVisibility(View.GONE);
	}

	/** the first top-up offer stands in for the not-enough-money prompt until it was taken */
	final boolean showFirstPayment() {
		if (UserSession.getInstance().getFirstFillMoney() != 0)
			return false;
		new FirstPaymentDialog(this, -1, roomId).show();
		return true;
	}
}
