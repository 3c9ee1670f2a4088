/*
 * Shows a pull-to-refresh list of live rooms fetched page by page from the network, caching each
 * page in a local table and falling back to that table when requests keep failing. onCreate fixes
 * the paging state and clears the table, then initData dispatches on mode to initNetData or
 * initLocalData. Network pages pass through checkDataTask, which writes rows to the table off the
 * UI thread before setData builds or extends the adapter. Paging state lives in start, isRefresh
 * and the adapter's add flag: a pull refresh resets start to 0, scrolling near the end advances it
 * by limit, and setAdd(false) blocks further page requests until a result arrives.
 */
package com.ralvifen.kk;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galmeto.meshow.KKLive;
import com.galmeto.meshow.UserSession;
import com.ralvifen.kk.adapter.KKliveCitemAdapter;
import com.ralvifen.mala.R;
import com.ralvifen.manager.DbManager;
import com.ralvifen.manager.NetManager;
import com.ralvifen.manager.UrlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KKlive extends PrivateActivity {

	/**
	 * Base name of the local cache table; every query uses table + "_list".
	 */
	public String table;
	/**
	 * Row offset of the page being requested; it grows by limit per scroll page, drops back by
	 * limit after an empty page, and returns to 0 on refresh.
	 */
	public int start;
	public int limit;
	private String[][] requestParams;
	private String[] objectName;
	private String[] arrayName;
	/**
	 * 0 reads the local table first and 1 asks the network first; initLoading sets 1.
	 */
	private int mode;
	private int nodeId;
	/**
	 * When true, the next non-empty setData replaces the adapter instead of appending to it; pull
	 * refresh sets it and scroll paging clears it.
	 */
	private Boolean isRefresh;
	private KKliveCitemAdapter adapter;
	private View footerView;
	public ListView listView;
	public PullToRefreshListView refreshListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("直播大厅", this, -1, R.layout.mala_kklive);
		menudeal(this);
		// KKLive.init runs only when no session exists yet, so a second creation of this screen
		// does not repeat it.
		if (!UserSession.isInitialized()) {
			KKLive.init(this); // 平台初始化
		}
		// initContent must run before initData: it sets mode, start and limit and creates
		// refreshListView, which every load callback uses.
		initContent();
		initData();
	}

	private void initContent() {
		initLoading();
		initRightClick();
		refreshListView = (PullToRefreshListView) findViewById(R.id.kklive_list);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(), System
										.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// With isRefresh on, the arriving first page replaces the current rows
						// rather than being appended to them.
						isRefresh = true;
						start = 0;
						// 刷新的这一页到来前不再翻页
						if (adapter != null)
							adapter.setAdd(false);
						initData();

					}
				});
		listView = refreshListView.getRefreshableView();
		// initLoading has just set mode to 1, so the loading footer is added here.
		if (this.mode == 1) {
			footerView = LayoutInflater.from(this).inflate(
					R.layout.add_footer, null);
			listView.addFooterView(footerView, null, false);
		}
	}

	private void initLoading() {
		mode = 1;
		start = 0;
		limit = 20;
		isRefresh = false;
		table = "kklive";
		nodeId = R.array.KKlive_List;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sHeight = dm.heightPixels;
		sWidth = dm.widthPixels;
		// The cache table is emptied on every creation, so a later local fallback sees only rows
		// saved while this activity has been running.
		deleteData();
		initVisble(R.id.kklive_list, "GONE");
		setText(R.id.loading_text, "正在为您进行网络加载");
		initVisble(R.id.loading, "VISIBLE");
	}

	private void initRightClick() {
		Button close = (Button) findViewById(R.id.loading_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initVisble(R.id.loading, "GONE");
			}
		});
	}

	public void initData() {
		switch (mode) {
		case 0:
			initLocalData();
			break;
		case 1:
			initNetData();
			break;
		default:
			break;
		}
	}

	private void initLocalData() {
		setDataTask task = new setDataTask(null);
		task.execute();
	}

	public void initNetData() {
		UrlManager urlManager = UrlManager.getInstance();
		urlManager.init();
		// Each request asks for limit rows beginning at start, e.g. start 40 and offset 20 for the
		// third page.
		requestParams = new String[][] { { "start", start + "" },
				{ "offset", limit + "" }, { "platform", "2" } };
		objectName = null;
		// Only the first list in the callback result is read, matching this single array name.
		arrayName = new String[] { "roomList" };
		setText(R.id.loading_text, "正在为您进行网络加载");
		loadNetData();
	}

	private void loadNetData() {
		// 刷新后到来的、刷新前所请求的页不再放进列表
		final int asked = start;
		NetManager netManager = NetManager.getInstance();
		netManager.init(context);
		netManager.getNetData(new NetManager.DataLists() {
			@Override
			public void get(List<List<Map<String, Object>>> list) {
				if (asked != start)
					return;
				// listLimit counts the remaining attempts and is a static shared with
				// PrivateActivity, whose onCreate sets it to 2.
				listLimit--;
				if (list.size() >= 1) {
					List<Map<String, Object>> listAdd = list.get(0);
					if (listAdd == null || listAdd.isEmpty()) {
						// Rolling start back makes the next scroll ask for the same offset again,
						// e.g. 40 goes to 20 and the next scroll returns it to 40.
						start -= limit;
						setText(R.id.loading_text, "该数据源返回的数据为空");
						setText(R.id.add_footer_tips, "暂无内容,请联网更新数据");
						refreshListView.onRefreshComplete();
						if (adapter != null) {
							// Re-enabling paging lets a later scroll retry after the empty page.
							adapter.setAdd(true);
						}
					} else {
						checkDataTask task = new checkDataTask(listAdd);
						task.execute();
					}
				} else {
					// With listLimit starting at 2, the first failed response leaves 1 and
					// retries, showing attempt 4 - 1 = 3; the second leaves 0 and falls through to
					// the local table while mode is 1.
					if (listLimit > 0) {
						setText(R.id.loading_text, "正在为您进行第"
								+ (4 - listLimit) + "次网络加载");
						initNetData();
					} else {
						if (mode == 1) {
							setText(R.id.loading_text, "正在为您进行本地数据库加载");
							initLocalData();
						} else {
							setText(R.id.loading_text, "暂无内容,请联网更新数据");
						}
					}
				}
			}
		}, requestParams, objectName, arrayName, nodeId, 0);
	}

	private class setDataTask extends AsyncTask<Integer, Integer, String> {

		private List<Map<String, Object>> listAll;
		private List<Map<String, Object>> list;
		private List<Map<String, Object>> listAdd;

		public setDataTask(List<Map<String, Object>> list) {
			this.list = list;
		}

		@Override
		protected String doInBackground(Integer... params) {
			// 读取本地表中的房间, 取从start起的这一页
			listAll = loadLocalData();
			// loadLocalData returns at most start + limit rows, so subList keeps only the current
			// page, e.g. start 20 with 35 cached rows gives rows 20 to 34; with no more than start
			// rows listAdd stays null and setData adds nothing.
			if (listAll != null && listAll.size() > start)
				listAdd = listAll.subList(start, listAll.size());
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			refreshListView.onRefreshComplete();
			setData(listAdd);
			if (adapter != null) {
				adapter.setAdd(true);
			}
			// In local-first mode an empty local page falls back to the network.
			if (mode == 0) {
				if (listAdd == null || listAdd.isEmpty()) {
					initNetData();
				}
			}
		}
	}

	public class checkDataTask extends AsyncTask<Integer, Integer, String> {

		private List<Map<String, Object>> listAll;
		private List<Map<String, Object>> list;
		private List<Map<String, Object>> listAdd;

		public checkDataTask(List<Map<String, Object>> list) {
			this.list = list;
			// listAdd and list hold the same rows, so what is shown is exactly what doInBackground
			// stored.
			listAdd = list;
		}

		@Override
		protected String doInBackground(Integer... params) {
			// 存入本地表, 供断网时读取
			upDateData(list);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// This runs on the UI thread. The rows are shown as received; doInBackground stored
			// them in the table.
			refreshListView.onRefreshComplete();
			setData(listAdd);
			if (adapter != null) {
				adapter.setAdd(true);
			}
		}
	}

	/**
	 * Returns only the rows that were newly inserted, or null.
	 */
	public List<Map<String, Object>> upDateData(List<Map<String, Object>> list) {
		return saveData(list);
	}

	public List<Map<String, Object>> loadLocalData() {
		List<Map<String, Object>> list = null;
		DbManager dbManager = new DbManager(context);
		// The cursor is capped at start + limit rows, so one query covers every page up to and
		// including the current one.
		Cursor cursor = dbManager.query(table + "_list", null, start + limit);
		// An empty cursor yields null rather than an empty list.
		if (cursor.getCount() != 0) {
			list = new ArrayList<Map<String, Object>>();
			// Column names come from the string-array resource nodeId; each name becomes a map key
			// holding that column's string value.
			String[] keys = context.getResources().getStringArray(nodeId);
			Map<String, Object> listItem;
			while (cursor.moveToNext()) {
				listItem = new HashMap<String, Object>();
				for (int i = 0; i < keys.length; i++) {
					String value = dbManager.getString(cursor, keys[i]);
					listItem.put(keys[i], value);
				}
				list.add(listItem);
			}
			cursor.close();
			dbManager.close();
			return list;
		}
		cursor.close();
		dbManager.close();
		return list;
	}

	public void setData(List<Map<String, Object>> list) {
		if (list != null && !list.isEmpty()) {
			if (adapter == null || isRefresh) {
				adapter = new KKliveCitemAdapter(context, list, sWidth,
						picLimit);
				listView.setAdapter(adapter);
				refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// Paging fires only while the add flag is true and the list is scrolled
						// near its end; e.g. with 20 rows and 8 visible it needs firstVisibleItem
						// of at least 15. The flag is cleared at once so later scroll events send
						// no duplicate request before the page arrives.
						if (adapter.getAdd() && firstVisibleItem >= adapter.getCount() - visibleItemCount + 3) {
							isRefresh = false;
							adapter.setAdd(false);
							start = start + limit;
							setText(R.id.add_footer_tips, "正在为您进行网络加载");
							initData();
						}
					}

					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						adapter.setScrollState(scrollState);
					}
				});
			} else {
				adapter.addList(list);
				adapter.notifyDataSetChanged();
			}
		}
		// setView runs even for a null or empty list, so any load result closes the loading
		// overlay and shows the list.
		setView();
	}

	private void setView() {
		initVisble(R.id.loading, "GONE");
		initVisble(R.id.kklive_list, "VISIBLE");
	}

	/**
	 * Upserts rows keyed by roomId: rows already in the table are updated one at a time, new ones
	 * are collected and inserted together. Returns the inserted rows, or null when the input is
	 * empty or every row already existed.
	 */
	private List<Map<String, Object>> saveData(
			List<Map<String, Object>> list) {
		if (list != null && !list.isEmpty()) {
			List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < list.size(); i++) {
				DbManager dbManager = new DbManager(context);
				// 单引号转义，避免拼接进 SQL 条件时出错
				String where = "roomId='"
						+ String.valueOf(list.get(i).get("roomId")).replace("'", "''") + "'";
				Cursor cursor = dbManager.query(table + "_list", where);
				if (cursor.getCount() == 0) {
					list1.add(list.get(i));
				} else {
					dbManager.update(table + "_list", list.get(i), where);
				}
				cursor.close();
				dbManager.close();
			}
			if (list1.size() >= 1) {
				DbManager dbManager2 = new DbManager(context);
				dbManager2.insertTotal(table + "_list", list1);
				dbManager2.close();
				return list1;
			}
		}
		return null;
	}

	private void deleteData() {
		DbManager dbManager = new DbManager(context);
		dbManager.del(table + "_list");
		dbManager.close();
	}

	public void PullToRefresh() {
		refreshListView.demo();
	}

	/**
	 * Highlights a touched view while it is pressed and clears its background on release;
	 * returning false lets the touch reach the view's other handlers.
	 */
	public View.OnTouchListener fotlistener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.fj_sx_jd);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(0);
			}
			return false;
		}
	};
}
