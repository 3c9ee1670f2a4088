/*
 * Shows the anchor's song list, which arrives from the room socket through the static setSongList.
 * Because both the list and the on-screen instance are static, a list that arrives before or after
 * onCreate reaches the screen: either path posts message 1 to the ChoiceSongHandler. refreshList
 * then fills SongListAdapter or posts message 2 with the empty-list text. Leaving the screen
 * without finishing dispatches AppMessage 2000.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.FirstPaymentDialog;
import com.galmeto.meshow.util.MessageDispatcher;

import java.util.ArrayList;

/**
 * The anchor's song list; a song is ordered through SongChoiceHandler. The room asks for the list
 * before this opens, so the list is kept here whenever it arrives.
 */
public class ChoiceSong extends Activity {

	/**
	 * Static, so a list delivered while no screen is open is still there at the next onCreate.
	 */
	private static ArrayList songs;
	/** the list on screen */
	private static ChoiceSong current;

	ListView songListView;
	ProgressBar loadingProgress;
	TextView loadingInfo;
	int roomId;
	int actorLevel;
	private SongListAdapter adapter;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_choice_song);
		actorLevel = getIntent().getIntExtra("com.galmeto.meshow.room.ChoiceSong.roomLv", 0);
		roomId = getIntent().getIntExtra("com.galmeto.meshow.room.ChoiceSong.roomId", 0);
		((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_choice_song_title);
		ImageView close = (ImageView) findViewById(R.id.left_bt);
		close.setImageResource(R.drawable.kk_title_back);
		close.setOnClickListener(new ChoiceSongCloseListener(this));
		findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);
		songListView = (ListView) findViewById(R.id.song_list);
		adapter = new SongListAdapter(this);
		adapter.setListener(new SongChoiceHandler(this));
		songListView.setAdapter(adapter);
		loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
		loadingInfo = (TextView) findViewById(R.id.loading_info);
		loadingInfo.setText(R.string.kk_loading);
		handler = new ChoiceSongHandler(this);
		// Registered before the check below, so any setSongList call from here on also reaches
		// this instance.
		current = this;
		if (songs != null)
			handler.sendEmptyMessage(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dispatches AppMessage 2000 only when the screen pauses without finishing, for example
		// when another activity covers it; a normal close sends nothing.
		if (!isFinishing())
			MessageDispatcher.getInstance().dispatch(new AppMessage(2000, 0, 0, null, null, null));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the registered instance clears current, so a newer ChoiceSong stays registered when
		// an older one is destroyed.
		if (current == this)
			current = null;
	}

	/** the song list from the room socket */
	public static void setSongList(ArrayList list) {
		songs = list;
		// With no screen open, only the list is stored, and the next onCreate posts the refresh.
		if (current != null)
			current.handler.sendEmptyMessage(1);
	}

	final void refreshList() {
		// A null or empty list posts message 2, carrying the empty-list string id in arg1, instead
		// of changing the views here.
		if (songs == null || songs.isEmpty()) {
			Message msg = handler.obtainMessage(2);
			msg.arg1 = R.string.kk_song_list_empty;
			handler.sendMessage(msg);
			return;
		}
		adapter.setSongs(songs);
		songListView.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
		loadingInfo.setVisibility(View.GONE);
	}

	/** the first top-up offer stands in for the not-enough-money prompt until it was taken */
	final boolean showFirstPayment() {
		// A non-zero first-fill value returns false so the caller shows its own prompt; zero opens
		// FirstPaymentDialog and returns true.
		if (UserSession.getInstance().getFirstFillMoney() != 0)
			return false;
		new FirstPaymentDialog(this, -1, roomId).show();
		return true;
	}
}
