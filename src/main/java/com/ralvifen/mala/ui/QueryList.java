/*
 * Shows search results as a paged, refreshable list of users and opens a user's profile on tap.
 * The query keyword and type come from the launching intent. Each refresh of the
 * RefreshableListView runs GetDataTask, whose getData requests the list's current page and turns
 * the reply into UserFriend entries. On the main thread, page 1 replaces the static friendList and
 * later pages are appended. Portraits are then queued for download, and mHandler redraws the list,
 * removes the footer on the last page and reports an empty result.
 */
package com.ralvifen.mala.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.MyView.RefreshableListView;
import com.ralvifen.mala.ui.adapter.SurroundAdapter;
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.Page;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.MalaLog;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;
import java.util.Vector;

public class QueryList extends BaseActivity implements View.OnClickListener {

	/**
	 * Static and cleared in onCreate, so each search starts empty; the adapter and the click
	 * listener both read this one map.
	 */
	public static IndexHashMap friendList = new IndexHashMap();

	/**
	 * Page count from the last successful reply, kept across instances; -1 means not yet known,
	 * and mHandler removes the footer only once it is 0 or more.
	 */
	public static int maxPage = -1;
	RefreshableListView rv;
	SurroundAdapter adapter;
	Page page = new Page();
	String keyword,type;
	Button left_tv, right_tv;
	int pagesize = 20;
	private MainSocketClient socketClient;

	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
		IntentFilter filter = new IntentFilter();
		filter.addAction("picrefresh");
		registerReceiver(refreshReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(refreshReceiver);
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("搜索结果", this, R.layout.common_bt_left_right_title,
				R.layout.querylist);
		socketClient = MainSocketClient.getInstance();
		Bundle bd = getIntent().getExtras();
		// Without extras, keyword and type stay null and are passed to the query as they are.
		if (bd != null){
			keyword = bd.getString("keyword");
			type = bd.getString("type");
		}
		friendList.clear();
		rv = (RefreshableListView) findViewById(R.id.refresh_root);
		// The list's page starts with the page count left by the previous search, or -1 before any
		// search has succeeded.
		page.setMaxpage(maxPage);
		rv.setPage(page);
		rv.setRefreshListener(new RefreshableListView.RefreshListener() {
			@Override
			public void onRefresh(RefreshableListView rfv) {
				// Every refresh starts a new GetDataTask, which loads the list's current page.
				new GetDataTask().execute(false);
			}
		});
		adapter = new SurroundAdapter(QueryList.this, friendList, false);
		rv.setListview((ListView) findViewById(R.id.def_list), adapter, true);
		rv.getListview().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int pos, long id) {
						// The tapped row position is used as an index into friendList, the same
						// map the adapter displays.
						UserFriend item = (UserFriend) friendList.get(pos);
						Util.toUserInfo(QueryList.this, item);
					}
				});
		rv.getListview().setOnCreateContextMenuListener(
				new View.OnCreateContextMenuListener() {
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						menu.setHeaderTitle("标记");
						menu.add(0, R.id.unblack, 0, "取消黑名单");
					}
				});
		rv.actRefresh(true);

		left_tv = (Button) this.findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		left_tv.setText("返回");
		right_tv = (Button) this.findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;

		}
	}

	public final byte INFO = 12;
	private final byte GET_NETDATA_FAIL = 2;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message redraws the list first, whatever its type.
			adapter.notifyDataSetChanged();
			
			// Removes the footer once the current page has reached the last known page; while
			// maxPage is below 0 the count is unknown and the footer stays.
			if(rv.getPage().getPage()>=rv.getPage().getMaxpage()&&maxPage>=0){
				rv.removeFootView();
			}
			String binfo = null;
			switch (msg.what) {
			case TYPE_REFRESH:
				// Checked after onPostExecute has merged the page, so the message appears only
				// when the whole list is empty, not just the last page.
				if (friendList.size() == 0)
					Util.unConfirmMsg(QueryList.this,
							"对不起，没有找到相关数据！");

				break;
			case INFO:
				// Dismisses the progress dialog before showing the text stored under the info key.
				mProgressDlg.dismiss();
				binfo = msg.getData().getString("info");
				Util.unConfirmMsg(QueryList.this, binfo);
				break;
			case GET_NETDATA_FAIL:
				break;

			}
			super.handleMessage(msg);
		}
	};
	private final byte TYPE_REFRESH = 0x00;

	/**
	 * Runs on the background thread. It returns an empty map at once, and also partway through the
	 * items, whenever the list reports isStoprefresh, so a cancelled refresh adds nothing.
	 */
	private IndexHashMap getData() {
		IndexHashMap slist = new IndexHashMap();

		MalaLog.e("blacklist start get net");
		if (rv.isStoprefresh())
			return new IndexHashMap();
		Hashtable ha = Info.getDirectData(NetConn.queryUser(keyword,type,
				rv.getPage().getPage(), rv.getPage().getPagesize()),
				QueryList.this);
		// Status 1 means success; its maxpage is stored both on the list's Page and in the static
		// maxPage that mHandler reads.
		int st = Util.toInt(ha.get("status"));
		if (st == 1) {
			rv.getPage().getPage();

			int maxpage = Util.toInt(Util.getUnNull(ha.get("maxpage")));
			rv.getPage().setMaxpage(maxpage);
			maxPage = maxpage;

			Vector list = (Vector) ha.get("itemlist");
			if (list != null && list.size() > 0) {
				int len = list.size();
				for (int i = 0; i < len; i++) {
					if (rv.isStoprefresh())
						return new IndexHashMap();
					Hashtable itemData = (Hashtable) list.elementAt(i);
					UserFriend uf = new UserFriend();
					String userid = Util.getUnNull(itemData
							.get("user_id"));
					// Inside the loop, this local type shadows the field that holds the query
					// type.
					int type = Util.toInt(itemData.get("type"));
					String name = Util.getUnNull(itemData.get("name"));
					int sex = Util.toInt(itemData.get("sex"));
					String birthday = Util.getUnNull(itemData
							.get("birthday"));
					String signature = Util.getUnNull(itemData
							.get("signature"));
					double longitude = Util.toDouble(itemData.get("longitude"));
					double latitude = Util.toDouble(itemData.get("latitude"));

					String place_distance = Util.getUnNull(itemData
							.get("place_distance"));
					String place_time = Util.getUnNull(itemData
							.get("place_time"));
					String login_time = Util.getUnNull(itemData
							.get("login_time"));
					String portrait = Util.getUnNull(itemData
							.get("portrait"));
					String portrait_url = Util.getUnNull(itemData
							.get("portrait_url"));
					String portrait_url_local = Util
							.getPicName_local_small(QueryList.this, userid,
									portrait);

					Util.getUnNull(itemData.get("photo_num"));
					boolean relation = Util.toBoolean(itemData
							.get("mutual_attention"));
					Vector thirdpartys = (Vector) itemData.get("thirdpartylist");
					StringBuffer thirdpartysb = new StringBuffer();
					if (thirdpartys != null && thirdpartys.size() > 0) {
						for (int m = 0; m < thirdpartys.size(); m++) {
							Hashtable thidparty = (Hashtable) thirdpartys.get(m);
							String id = Util.getUnNull(thidparty
									.get("id"));
							thirdpartysb.append(id);
							if (m != thirdpartys.size() - 1)
								thirdpartysb.append(",");
						}
					}

					uf.setUser_id(userid);
					uf.setType(type);
					uf.setName(name);
					uf.setSex(sex);
					uf.setBirthday(birthday);
					uf.setSignature(signature);
					uf.setLongtitude(longitude);
					uf.setLatitude(latitude);
					uf.setPlace_distance(place_distance);
					uf.setPlace_time(place_time);
					uf.setLogin_time(login_time);
					uf.setPortrait_url(portrait_url);
					uf.setPortrait_url_local(portrait_url_local);
					uf.setPortrait(portrait);
					uf.setInblack(1);
					if (relation)
						uf.setRelation(5);
					else
						uf.setRelation(4);
					slist.put(userid, uf);
				}
				return slist;

			}
		} else {
			// Any status other than 1 calls prePage on the list's page, and the empty map is
			// returned.
			rv.getPage().prePage();
		}

		return slist;
	}

	private class GetDataTask extends AsyncTask<Boolean, Void, IndexHashMap> {
		boolean netcan;

		@Override
		protected IndexHashMap doInBackground(Boolean... params) {
			// Network availability is checked here and kept in netcan for onPostExecute, which
			// then reports an unavailable network instead of refreshing.
			netcan = Util.CheckNetwork(QueryList.this);
			IndexHashMap slist;
			if (!netcan) {
				slist = new IndexHashMap();
			} else {
				slist = getData();
			}
			// Wait until the list's scroll animation has finished
			boolean scrolling = rv.isScrolling();
			// Polls every 50 ms and holds back the result until scrolling stops, so the list
			// contents change only while the list is still.
			while (scrolling) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				scrolling = rv.isScrolling();
			}

			return slist;
		}

		@Override
		protected void onPostExecute(final IndexHashMap slist) {
			if (!netcan) {
				Util.unConfirmMsg(QueryList.this,
						"当前网络不可用,请设置");

			} else {
				int len = slist.size();
				if (slist.size() != 0) {
					// Page 1 replaces the list and scrolls to the top unless a stop was requested;
					// a later page keeps the current rows and selects the last one before the new
					// rows are appended.
					if (rv.getPage().getPage() == 1) {
						if (!rv.isStoprefresh()) {
							friendList.clear();
							rv.getListview().setSelection(0);
						}
					} else {

						rv.getListview().setSelection(friendList.size() - 1);
					}

					for (int i = 0; i < len; i++) {
						// A stop request ends the merge partway, leaving whatever rows were
						// already added.
						if (rv.isStoprefresh())
							break;
						UserFriend item = (UserFriend) slist.get(i);
						friendList.put(item.getUser_id(), item);
					}

					for (int i = 0; i < len; i++) {
						if (rv.isStoprefresh())
							break;
						UserFriend item = (UserFriend) slist.get(i);
						String url = item.getPortrait_url();
						String url_local = item.getPortrait_url_local();
						// Only users with a portrait URL are queued for download into their local
						// file.
						if (!Util.isNull(url)) {
							BackPicThread.getInstance().add(url, url_local,
									QueryList.this, "1", item.getPortrait());
						}
					}

				}

				// Sent even for an empty page, so mHandler redraws and can report an empty search.
				Util.setMsg(mHandler, "info", null, TYPE_REFRESH);
			}
			// Runs on both branches, so the list leaves its refreshing state even when there is no
			// network.
			rv.finishRefresh();
			super.onPostExecute(slist);
		}
	}
}
