/*
 * Shows a rank list with four period tabs. Today's data is supplied through the static
 * setRankList, which posts message 4 so showList binds it; week, month and all are requested
 * through HttpService and handled in onMessage as type 10003013. onMessage drops any reply whose
 * type string does not match the current rankType. Loading, error and empty states are posted as
 * numbered messages to the static uiHandler, a RankMessageHandler. onCreate registers the activity
 * with MessageDispatcher; onDestroy unregisters it, releases the adapter, nulls uiHandler and
 * clears the static list.
 */
package com.galmeto.meshow.main.rank;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;
import com.galmeto.meshow.util.MeshowUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行
 */
public class RoomRankList extends ListActivity implements MessageListener {

	final String tag = RoomRankList.class.getSimpleName();

	ProgressBar progressBar;

	TextView errorInfo;

	/**
	 * When true, onPause dispatches message 2000. onCreate and onResume set it, and
	 * RankToNameCardListener clears it before opening a name card.
	 */
	boolean shouldReport;

	ListView listView;

	private RankAdapter adapter;

	private TextView todayTab;

	private TextView weekTab;
	private TextView monthTab;

	private TextView allTab;

	private String listenerId;

	/**
	 * Read from the intent extra; a negative value finishes the activity. It is sent with every
	 * rank request.
	 */
	int userId;

	private View tabIndicator;

	private RelativeLayout.LayoutParams indicatorParams;

	/**
	 * Tab index where the indicator currently sits, used as the start of the next moveIndicator
	 * slide.
	 */
	private int lastTabIndex;

	/**
	 * Centres a 60-unit indicator in a quarter of the screen width; e.g. width 1080 at density 3
	 * gives (270 - 180) / 2 = 45. Being static, it is computed once from the AppConfig values at
	 * class load.
	 */
	private static final int indicatorMargin = (int) ((AppConfig.screenWidth / 4 - 60 * AppConfig.density) / 2);

	/**
	 * Today's list, static so setRankList can fill it without an instance; it is cleared on new
	 * intents and on destroy.
	 */
	private static List rankList = new ArrayList();

	/**
	 * Handler of the most recently created instance; null after onDestroy, so every post checks it
	 * first.
	 */
	private static Handler uiHandler;

	private int selectedColor, normalColor;

	// 0 today, 1 week, 2 month, 3 all
	int rankType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_room_rank_list);
		normalColor = Color.parseColor("#626262");
		selectedColor = getResources().getColor(R.color.kk_room_light_color);
		shouldReport = true;
		userId = getIntent().getIntExtra("com.galmeto.meshow.main.rank.RoomRankList.userId", -1);

		// finish() does not end onCreate, so the remaining setup still runs for a negative id.
		if (userId < 0) {
			finish();
		}

		((TextView) findViewById(R.id.kk_title_text))
				.setText(R.string.kk_room_rank_title);
		ImageView back = (ImageView) findViewById(R.id.left_bt);
		back.setImageResource(R.drawable.kk_title_back);
		back.setOnClickListener(new CloseClickListener(this));
		findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);

		listView = getListView();
		listView.setVisibility(View.GONE);
		adapter = new RankAdapter(this);
		listView.setAdapter(adapter);
		adapter.setClickListener(new RankToNameCardListener(this));
		todayTab = (TextView) findViewById(R.id.rank_tab_today);
		weekTab = (TextView) findViewById(R.id.rank_tab_week);
		monthTab = (TextView) findViewById(R.id.rank_tab_month);
		allTab = (TextView) findViewById(R.id.rank_tab_all);

		progressBar = (ProgressBar) findViewById(R.id.progress);
		errorInfo = (TextView) findViewById(R.id.error_info);
		tabIndicator = findViewById(R.id.tab_room_idx_view);
		indicatorParams = (RelativeLayout.LayoutParams) tabIndicator
				.getLayoutParams();
		// The indicator starts under the first (today) tab; later moves are animated, and this
		// margin stays unchanged.
		indicatorParams.leftMargin = indicatorMargin;
		tabIndicator.setLayoutParams(indicatorParams);

		// The returned id is kept so onDestroy can unregister this listener.
		listenerId = MessageDispatcher.getInstance().register(this);
		uiHandler = new RankMessageHandler(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports with message 2000 when the screen is left without finishing, unless a name card
		// was just opened from it.
		if (!isFinishing() && shouldReport) {
			AppMessage msg = new AppMessage(2000, 0, 0,
					null, null, null);
			MessageDispatcher.getInstance().dispatch(msg);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent discards the old today list, so showList posts no-data until setRankList
		// provides a fresh list.
		if (rankList != null) {
			rankList.clear();
		}

		userId = intent.getIntExtra("com.galmeto.meshow.main.rank.RoomRankList.userId", -1);
		listView.setVisibility(View.GONE);
		loadIfNeeded();
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before releasing views, and nulls uiHandler so later setRankList calls post
		// nothing.
		super.onDestroy();
		MessageDispatcher.getInstance().unregister(listenerId);
		listenerId = null;
		todayTab = null;
		weekTab = null;
		progressBar = null;
		errorInfo = null;
		if (listView != null) {
			listView.setAdapter(null);
		}
		listView = null;

		if (adapter != null) {
			adapter.release();
		}
		adapter = null;

		uiHandler = null;

		if (rankList != null) {
			rankList.clear();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		shouldReport = true;
		if (adapter != null) {
			// Rebinds visible rows in case entries changed while paused.
			adapter.refresh();
		}
		loadIfNeeded();
	}

	/**
	 * With no network, posts the no-network error. Otherwise it binds today's list only when that
	 * tab is active and the list is hidden; other tabs are not reloaded here.
	 */
	private void loadIfNeeded() {
		if (MeshowUtils.getNetworkType(this) == 0) {
			if (uiHandler != null) {
				Message msg = uiHandler.obtainMessage(2);
				msg.arg1 = R.string.kk_error_no_network;
				uiHandler.sendMessage(msg);
			}
		} else {
			if (listView.getVisibility() != View.VISIBLE
					&& rankType == 0) {
				showList(true);
			}
		}
	}

	/**
	 * Acts only on the today tab. An empty list posts the no-data state; otherwise the list is
	 * copied into the adapter and shown. A true animate scrolls back to the first row.
	 */
	void showList(boolean animate) {
		if (rankList != null && listView != null
				&& rankType == 0) {
			if (rankList.size() == 0) {
				if (uiHandler != null) {
					Message msg = uiHandler.obtainMessage(2);
					msg.arg1 = R.string.kk_no_data;
					uiHandler.sendMessage(msg);
				}
			} else {
				adapter.addList(rankList);
				listView.setVisibility(View.VISIBLE);
				if (animate) {
					listView.setSelection(0);
				}
				progressBar.setVisibility(View.GONE);
				errorInfo.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Cancels any running slide, then animates from lastTabIndex's quarter to the target quarter
	 * over 250 ms; e.g. with width 1080, moving from tab 1 to tab 3 goes from 270 to 810.
	 * Fill-after keeps the indicator drawn at the end because its layout never moves. Callers
	 * update lastTabIndex only after this call.
	 */
	private void moveIndicator(int move) {
		if (tabIndicator.getAnimation() != null
				&& !tabIndicator.getAnimation().hasEnded()) {
			tabIndicator.getAnimation().cancel();
		}

		int leftDistance = (lastTabIndex) * AppConfig.screenWidth / 4;
		int rightDistance = (move) * AppConfig.screenWidth / 4;
		TranslateAnimation animation = new TranslateAnimation(leftDistance,
				rightDistance, 0, 0);
		animation.setDuration(250);
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		tabIndicator.startAnimation(animation);// 开始动画
	}

	/**
	 * Today needs no request; it rebinds the static list supplied by setRankList.
	 */
	public void onTodayTabClick(View v) {
		if (rankType != 0) {
			todayTab.setTextColor(selectedColor);
			weekTab.setTextColor(normalColor);
			monthTab.setTextColor(normalColor);
			allTab.setTextColor(normalColor);
			rankType = 0;
			moveIndicator(rankType);
			lastTabIndex = rankType;
			showList(true);
		}
	}

	/**
	 * Posts the no-network error, or posts the loading state and then sends the request for the
	 * current userId and rankType. Nothing happens once uiHandler is null.
	 */
	private void requestRank() {
		if (uiHandler != null) {
			if (MeshowUtils.getNetworkType(this) == 0) {
				Message msg = uiHandler
						.obtainMessage(2);
				msg.arg1 = R.string.kk_error_no_network;
				if (uiHandler != null)
					uiHandler.sendMessage(msg);
			} else {
				Message msg = uiHandler
						.obtainMessage(1);
				msg.arg1 = R.string.kk_loading;
				if (uiHandler != null)
					uiHandler.sendMessage(msg);
				HttpService.getInstance().requestUserDetail(userId, rankType);
			}
		}
	}

	/**
	 * Each tab handler recolours the four labels, sets rankType before moving the indicator,
	 * records the tab, and loads data; clicking the active tab does nothing.
	 */
	public void onWeekTabClick(View v) {
		if (rankType != 1) {
			todayTab.setTextColor(normalColor);
			weekTab.setTextColor(selectedColor);
			monthTab.setTextColor(normalColor);
			allTab.setTextColor(normalColor);
			rankType = 1;
			moveIndicator(rankType);
			lastTabIndex = rankType;
			requestRank();
		}
	}

	/**
	 * Same sequence as the week tab, with rankType 2.
	 */
	public void onMonthTabClick(View v) {
		if (rankType != 2) {
			todayTab.setTextColor(normalColor);
			weekTab.setTextColor(normalColor);
			monthTab.setTextColor(selectedColor);
			allTab.setTextColor(normalColor);
			rankType = 2;
			moveIndicator(rankType);
			lastTabIndex = rankType;
			requestRank();
		}
	}

	/**
	 * Same sequence as the week tab, with rankType 3.
	 */
	public void onAllTabClick(View v) {
		if (rankType != 3) {
			todayTab.setTextColor(normalColor);
			weekTab.setTextColor(normalColor);
			monthTab.setTextColor(normalColor);
			allTab.setTextColor(selectedColor);
			rankType = 3;
			moveIndicator(rankType);
			lastTabIndex = rankType;
			requestRank();
		}
	}

	@Override
	public final void onMessage(AppMessage msg) {
		// invalid token
		if (msg.resultCode == 30001005) {
			// This result code ends handling for every message type after showing the dialog,
			// which is skipped while finishing.
			if (!isFinishing())
				MeshowUtils.showConfirmDialog(this, getString(R.string.app_name), 
						getString(R.string.kk_error_http_invalid_token), false);
			return;
		}
		
		switch (msg.messageType) {
		// rank list result
		case 10003013:
			int resultCode = msg.resultCode;
			// On success, stringParamH carries the requested rank type as text; a null value is
			// shown as the generic request error for code -1.
			String retString = msg.stringParamH;
			if (resultCode == 0) {
				if (retString == null) {
					int error = ApiRequests.getErrorStringRes(-1);
					if (uiHandler != null) {
						Message netFailMsg = uiHandler
								.obtainMessage(3);
						netFailMsg.arg1 = error;
						uiHandler.sendMessage(netFailMsg);
					}
					return;
				}

				int reqType = -1;
				try {
					// For example "2" parses to the month tab. Text that does not parse leaves -1,
					// which is also reported as the generic error.
					reqType = Integer.parseInt(retString);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (reqType == -1) {
					int error = ApiRequests.getErrorStringRes(-1);
					if (uiHandler != null) {
						Message netFailMsg = uiHandler
								.obtainMessage(3);
						netFailMsg.arg1 = error;
						uiHandler.sendMessage(netFailMsg);
					}
					return;
				}

				// Replies for a tab that is no longer selected are dropped, e.g. a week reply
				// arriving after the user switched to month.
				if (reqType != rankType) {
					return;
				} else {
					if (msg.data == null) {
						if (uiHandler != null) {
							Message noDataError = uiHandler
									.obtainMessage(2);
							noDataError.arg1 = R.string.kk_no_data;
							uiHandler.sendMessage(noDataError);
						}
						return;
					}
					ArrayList list = (ArrayList) msg.data;

					if (list == null || list.size() == 0) {
						if (uiHandler != null) {
							Message noDataError = uiHandler
									.obtainMessage(2);
							noDataError.arg1 = R.string.kk_no_data;
							uiHandler.sendMessage(noDataError);
						}
					} else {
						// addList copies the entries, so clearing the message's list right after
						// does not empty the adapter.
						adapter.addList(list);
						list.clear();
						listView.setVisibility(View.VISIBLE);
						listView.setSelection(0);
						progressBar.setVisibility(View.GONE);
						errorInfo.setVisibility(View.GONE);
					}
				}
			} else {
				// A nonzero resultCode is mapped to an error string and shown with the retry link.
				int error = ApiRequests.getErrorStringRes(resultCode);

				if (uiHandler != null) {
					Message netFailMsg = uiHandler
							.obtainMessage(3);
					netFailMsg.arg1 = error;
					uiHandler.sendMessage(netFailMsg);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the previous list, then stores the passed list itself, or a new empty list for null.
	 * Message 4 is posted only when none is already pending, so quick repeated calls lead to a
	 * single showList.
	 */
	public static void setRankList(ArrayList list) {
		if (rankList != null) {
			rankList.clear();
		}
		rankList = list == null ? new ArrayList() : list;

		if (uiHandler != null) {
			Message msg = uiHandler
					.obtainMessage(4);
			msg.arg1 = R.string.kk_no_data;
			if (!uiHandler.hasMessages(msg.what))
				uiHandler.sendMessage(msg);
		}
	}

}
