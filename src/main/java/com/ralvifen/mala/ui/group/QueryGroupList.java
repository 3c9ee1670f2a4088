/*
 * Shows paged group search results for a keyword passed in the launching intent, and opens a
 * group's detail screen when a row is tapped. Each pull on the refreshable list runs GetDataTask:
 * getData fetches and parses the current page off the main thread, and onPostExecute merges the
 * items into the static friendList that the adapter renders and queues cover pictures for
 * download. onPostExecute then posts a message to mHandler, which refreshes the adapter and drops
 * the footer once the last page is reached. A "picrefresh" broadcast receiver is registered from
 * onResume to onPause so downloaded pictures redraw the list.
 */
package com.ralvifen.mala.ui.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.MyView.RefreshableListView;
import com.ralvifen.mala.ui.adapter.group.MyGroupAdapter;
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.Page;
import com.ralvifen.mala.ui.common.Pic;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class QueryGroupList extends BaseActivity implements View.OnClickListener {
	String keyword;
	MyGroupAdapter adapter;
	/**
	 * Static, so its contents outlive this activity; onCreate clears it so each search starts
	 * empty, and the adapter and click handler both read this same map by position.
	 */
	public static IndexHashMap friendList = new IndexHashMap();
	RefreshableListView rv;
	Page page = new Page();
	Button left_tv;
	Button right_tv;
	/**
	 * Static last-known page count, -1 until a fetch succeeds; it is copied into page in onCreate,
	 * and mHandler only removes the footer once it is non-negative.
	 */
	public static int maxPage = -1;
	int pagesize = 20;

	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("picrefresh");
		// Must stay paired with unregisterReceiver in onPause, since Android throws when
		// unregistering a receiver that is not registered.
		registerReceiver(this.refreshReceiver, intentFilter);
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		public void onReceive(Context arg0, Intent arg1) {
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(this.refreshReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("查找结果", this, R.layout.common_bt_left_right_title,
				R.layout.querylist);
		Bundle bd = this.getIntent().getExtras();
		if (bd != null) {
			keyword = bd.getString("keyword");
		}
		// Items are keyed by group id in getData and onPostExecute, so clearing here keeps results
		// from an earlier search out of this list.
		friendList.clear();
		rv = (RefreshableListView) findViewById(R.id.refresh_root);
		page.setMaxpage(maxPage);
		rv.setPage(page);
		rv.setRefreshListener(new RefreshableListView.RefreshListener() {
			public void onRefresh(RefreshableListView rv) {
				new GetDataTask().execute(false);
			}

		});
		adapter = new MyGroupAdapter(this, friendList);
		rv.setListview((ListView) findViewById(R.id.def_list), adapter, true);
		rv.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				MyGroup item = (MyGroup) friendList.get(pos);
				Intent intent = new Intent(QueryGroupList.this,
						MyGroupInfo.class);
				intent.putExtra("mygroup", item);
				startActivity(intent);
			}

		});
		rv.actRefresh(true);
		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		left_tv.setText("返回");
		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setVisibility(View.GONE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		}
	}

	private class GetDataTask extends
			AsyncTask<Boolean, Void, IndexHashMap> {
		boolean netcan;

		protected IndexHashMap doInBackground(Boolean... params) {
			// The result is kept in a field because onPostExecute, on the main thread, needs it to
			// choose between the offline prompt and merging the data.
			netcan = Util.CheckNetwork(QueryGroupList.this);
			IndexHashMap slist;
			if (!netcan) {
				slist = new IndexHashMap();
			} else {
				slist = getData(params[0]);
			}
			// wait until the list has stopped scrolling
			boolean scrolling = rv.isScrolling();
			// The polling runs on the background thread, so the main thread is never blocked while
			// the list settles.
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

		@SuppressWarnings("unchecked")
		protected void onPostExecute(IndexHashMap slist) {
			if (!netcan) {
				Util.unConfirmMsg(QueryGroupList.this, "当前网络不可用,请设置");
			} else {
				int len = slist.size();
				if (slist.size() != 0) {
					// On page 1 the list is replaced, unless a stop was requested; later pages are
					// appended after selecting the last existing row.
					if (rv.getPage().getPage() == 1) {
						if (!rv.isStoprefresh()) {
							friendList.clear();
							rv.getListview().setSelection(0);
						}
					} else {
						rv.getListview().setSelection(friendList.size() - 1);
					}
					// Either loop stops at the first stop request, so a cancelled refresh may
					// leave only part of the page merged.
					for (int i = 0; i < len; i++) {
						if (rv.isStoprefresh()) {
							break;
						}
						MyGroup item = (MyGroup) slist.get(i);
						friendList.put(item.getId(), item);
					}
					// A second pass queues the first picture of each group for background
					// download, skipping groups whose remote URL is null.
					for (int i = 0; i < len; i++) {
						if (rv.isStoprefresh()) {
							break;
						}
						MyGroup item = (MyGroup) slist.get(i);
						if (item.getPicids().size() > 0) {
							Pic pic = item.getPicids().get(0);
							String url = pic.getUrl_remote();
							String url_local = pic.getUrl_local();
							if (!Util.isNull(url)) {
								BackPicThread.getInstance().add(url, url_local,
										QueryGroupList.this, "1", "0");
							}
						}
					}
				}
				// The message goes through mHandler, which refreshes the adapter and decides
				// whether the footer stays.
				Util.setMsg(mHandler, "info", null, 0);
			}
			// Runs on both branches, so the list leaves its refreshing state even when the network
			// is down.
			rv.finishRefresh();
			super.onPostExecute(slist);
		}
	}

	@SuppressWarnings("unchecked")
	private IndexHashMap getData(boolean firstin) {
		IndexHashMap slist = new IndexHashMap();
		// A stop requested before the request returns an empty map, which onPostExecute treats as
		// nothing to merge.
		if (rv.isStoprefresh()) {
			return slist = new IndexHashMap();
		}
		String url = NetConn.searchgroup(keyword, rv.getPage().getPage(), rv
				.getPage().getPagesize());

		Hashtable ha = Info.getDirectData(url, this);
		int st = Util.toInt(ha.get("status"));
		// Status 1 is the only success case; any other status steps the page back with prePage so
		// the next pull asks for the same page again.
		if (st == 1) {
			rv.getPage().getPage();
			int maxpage = Util.toInt(Util.getUnNull(ha.get("maxpage")));
			rv.getPage().setMaxpage(maxpage);
			// Also stored statically so a new instance of this screen starts with the last known
			// page count.
			maxPage = maxpage;
			Vector list = (Vector) ha.get("itemlist");
			if (list != null && list.size() > 0) {
				int len = list.size();
				for (int i = 0; i < len; i++) {
					if (rv.isStoprefresh()) {
						return slist = new IndexHashMap();
					}
					Hashtable ha1 = (Hashtable) list.elementAt(i);
					MyGroup uf = new MyGroup();
					String id = Util.getUnNull(ha1.get("id"));
					String theme = Util.getUnNull(ha1.get("theme"));
					int member_number = Util.toInt(ha1.get("member_number"));
					int allow_max_member_number = Util.toInt(ha1
							.get("allow_max_member_number"));
					String introduction = Util.getUnNull(ha1
							.get("introduction"));
					String distance = Util.getUnNull(ha1.get("distance"));
					String owner_id = Util.getUnNull(ha1.get("owner_id"));
					String address_type = Util
							.getUnNull(ha1.get("address_type"));
					int group_status = Util.toInt(ha1.get("group_status"));
					int type = Util.toInt(ha1.get("type"));

					String portrait_id = Util.getUnNull(ha1.get("portrait_id"));
					String portrait_url = Util
							.getUnNull(ha1.get("portrait_url"));
					// Only groups with a portrait URL get a picture: a download is queued and a
					// one-element picids list is set, which onPostExecute later reads.
					if (!Util.isNull(portrait_url)) {
						String head_url_local = Util.getPicName_local_small(
								this, id, portrait_id);
						BackPicThread.getInstance().add(portrait_url,
								head_url_local, this, "1", portrait_id);
						uf.setHead_url(portrait_url);
						uf.setHead_url_local(head_url_local);
						Pic pic = new Pic();
						pic.setUrl_remote(portrait_url);
						pic.setUrl_local(head_url_local);
						ArrayList<Pic> picids = new ArrayList<Pic>();
						picids.add(pic);
						uf.setPicids(picids);
					}
					uf.setId(id);
					uf.setTheme(theme);
					uf.setMember_number(member_number);
					uf.setAllow_max_member_number(allow_max_member_number);
					uf.setIntroduction(introduction);
					uf.setDistance(distance);
					uf.setOwner_id(owner_id);
					uf.setAddress_type(address_type);
					uf.setGroupstatus(group_status);
					uf.setType(type);
					// Keyed by id, and onPostExecute re-puts each item into friendList under the
					// same id.
					slist.put(id, uf);
				}
				return slist;
			}
		} else {
			rv.getPage().prePage();
		}
		return slist;
	}

	private final byte TYPE_REFRESH = 0;
	public final byte INFO = 12;
	private final byte GET_NETDATA_FAIL = 2;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
			// Example: on page 3 with maxpage 3 and maxPage 3, the footer is removed; while
			// maxPage is still -1 it is kept whatever the page numbers say.
			if (rv.getPage().getPage() >= rv.getPage().getMaxpage()
					&& maxPage >= 0) {
				rv.removeFootView();
			}
			switch (msg.what) {
			case TYPE_REFRESH:// 刷新

				if (friendList.size() == 0) {
					Util.unConfirmMsg(QueryGroupList.this, "对不起，没有找到相关数据！");
				}
				break;
			case GET_NETDATA_FAIL:// 联网失败

				break;
			case INFO:
				// mProgressDlg comes from BaseActivity; this case dismisses it before showing the
				// info text as a prompt.
				mProgressDlg.dismiss();
				String binfo = msg.getData().getString("info");
				Util.unConfirmMsg(QueryGroupList.this, binfo);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
