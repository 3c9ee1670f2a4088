/*
 * Shows groups around the device's location as a paged, pull-to-refresh list. A refresh starts a
 * GetDataTask, whose background step runs getData: it has the handler start a location request on
 * the UI thread, waits for a fix, then fetches the current page from the server and turns each
 * item into a MyGroup. onPostExecute merges those into the static friendList, which the adapter
 * displays, and posts TYPE_REFRESH so the handler redraws and drops the footer on the last page.
 * Because friendList and maxPage are static, a recreated activity shows the earlier results
 * without reloading.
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
import android.widget.ListView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.MyView.RefreshableListView;
import com.ralvifen.mala.ui.adapter.group.MyGroupAdapter;
import com.ralvifen.mala.ui.baidumap.LocationBaidu;
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.Page;
import com.ralvifen.mala.ui.common.Pic;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class SurroundingGroupList extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Shared by every instance and by the adapter; entries are put by group id and read by
	 * position in the item click handler.
	 */
	public static IndexHashMap friendList = new IndexHashMap();
	/**
	 * Last max page reported by the server; it stays -1 until a successful load, and the handler
	 * keeps the footer while it is negative.
	 */
	public static int maxPage = -1;
	
	RefreshableListView rv;
	MyGroupAdapter adapter;
	Page page = new Page();
	private LocationBaidu mLocationBaidu = null;
	
	
	/**
	 * Redraws the list when a "picrefresh" broadcast arrives, so downloaded portraits appear; it
	 * is registered only between onResume and onPause.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver(){
			
		@Override
		public void onReceive(Context context, Intent intent) {
			adapter.notifyDataSetChanged();
			
	}};
	
	
	
	private final byte CREATE = 1;
	private final byte GROUPSET = 2;
	private final byte TYPE_REFRESH = 0;
	private final byte GET_LOCATION_FAIL = 4;
	private final byte GET_LOCATION = 5;
	private final byte GET_LAST_LOCATION = 6;
	
	private final byte GET_NETDATA_FAIL = 2;
	/**
	 * Created with the activity, so background code posts here to have view and location calls run
	 * on that thread; GET_LAST_LOCATION has no case and falls to default.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TYPE_REFRESH:
				adapter.notifyDataSetChanged();
				// The footer goes only once the server has sent a max page (maxPage >= 0) and the
				// current page has reached it, e.g. page 3 with maxpage 3.
				if (rv.getPage().getPage() >= rv.getPage().getMaxpage()
								&& maxPage >= 0) {
					rv.removeFootView();
				}
				if (friendList.size() == 0) {
					rv.setVisibility(View.GONE);
				}
				break;
			case GET_LOCATION:
				mLocationBaidu.getLocation(SurroundingGroupList.this);
				break;
			case GET_LOCATION_FAIL:
				Util.unConfirmMsg(SurroundingGroupList.this, "暂时无法定位!请检查网络和定位设置，或稍后再试");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	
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
		
		// Must pair with the registration in onResume, since unregistering a receiver that is not
		// registered throws.
		unregisterReceiver(refreshReceiver);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surroundinggroup);

		mLocationBaidu = LocationBaidu.getLocationbadu();
		
		rv = (RefreshableListView) findViewById(R.id.refresh_root);
		// Seeds the page limit from the static value so a recreated screen keeps the last known
		// maxpage.
		page.setMaxpage(maxPage);
		rv.setPage(page);

		adapter = new MyGroupAdapter(this, friendList);
		rv.setListview((ListView) findViewById(R.id.def_list), adapter, true);
		rv.setRefreshListener(new RefreshableListView.RefreshListener() {

			public void onRefresh(RefreshableListView REFRESHLIST) {
				// Each pull starts a new task; the boolean reaches getData as firstin.
				new GetDataTask().execute(false);
			}

		});

		rv.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				MyGroup item;
				// pos indexes friendList directly, the same map the adapter displays.
				item = (MyGroup) friendList.get(pos);

				Intent intent = new Intent(SurroundingGroupList.this,
						MyGroupInfo.class);
				intent.putExtra("mygroup", item);
				// Request code 2; a RESULT_OK return triggers a full refresh in onActivityResult.
				startActivityForResult(intent, 2);

			}

		});

		// With no cached groups a refresh starts at once; with fewer than one page cached there is
		// no further page, so the footer is dropped.
		if (friendList.size() == 0) {
			rv.actRefresh(true);
		} else if (friendList.size() < page.getPagesize()) {
			rv.removeFootView();
		}

	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 or 2 with RESULT_OK reloads the list; any exception from the refresh is
		// ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				try {
					rv.actRefresh(true);
				} catch (Exception e) {

				}

			} else if (requestCode == 1) {
				try {
					rv.actRefresh(true);
				} catch (Exception e) {

				}

			}
		}
	}

	/**
	 * Runs on the AsyncTask worker thread and blocks it; returns an empty map whenever the user
	 * stops the refresh.
	 */
	private IndexHashMap getData(boolean firstin) {
		IndexHashMap slist = new IndexHashMap();
		// The location request is posted to the handler so it starts on the UI thread rather than
		// here.
		Util.setMsg(mHandler, "info", null, GET_LOCATION);
		// Polled every 100 ms, so 150 tries give the fix about 15 seconds before falling back.
		int waiting = 150;
		while (!mLocationBaidu.isGetjwsuc() && !rv.isStoprefresh()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (--waiting != 0) {
				continue;
			} else {
				boolean suc = false;
				// On timeout the last known location is used only when both coordinates are
				// non-zero, and it is copied into Common.longtitude and Common.latitude.
				if (mLocationBaidu.getmLastLocation() != null
						&& mLocationBaidu.getmLastLocation().getLongitude() != 0
						&& mLocationBaidu.getmLastLocation().getLatitude() != 0) {
					Common.longtitude = mLocationBaidu.getmLastLocation()
							.getLongitude();
					Common.latitude = mLocationBaidu.getmLastLocation()
							.getLatitude();
					Util.setMsg(mHandler, "info", null, GET_LAST_LOCATION);
					suc = true;
				}
				if (!suc) {
					Util.setMsg(mHandler, "info", null, GET_LOCATION_FAIL);
				}
				break;
			}
		}

		// Reached on every way out of the wait: fix found, user stop or timeout.
		mLocationBaidu.stopgetLocation();
		
		if (rv.isStoprefresh()) {
			slist = new IndexHashMap();
			return slist;
		}

		// 行动定位
		Info.updateJw(SurroundingGroupList.this);
		if (rv.isStoprefresh()) {
			slist = new IndexHashMap();
			return slist;
		}

		// Requests the page the list's Page object currently points at, with its page size.
		String url = NetConn.surrounding_grouplist(rv.getPage().getPage(), rv
				.getPage().getPagesize());
		Hashtable ha = Info.getDirectData(url, SurroundingGroupList.this);
		int st = Util.toInt(ha.get("status"));
		// Status 1 is the only success; any other value calls prePage on the list's page and
		// returns an empty map.
		if (st == 1) {
			if (rv.getPage().getPage() == 1) {
				// The list shows friendList, so it is emptied on the UI thread together with the
				// adapter's notice.
				runOnUiThread(new Runnable() {
					public void run() {
						SurroundingGroupList.friendList.clear();
						adapter.notifyDataSetChanged();
					}
				});
			}
			// A missing maxpage becomes an empty string before conversion; the result is kept both
			// in the list's page and in the static maxPage.
			int maxpage = Util.toInt(Util.getUnNull(ha.get("maxpage")));
			rv.getPage().setMaxpage(maxpage);
			maxPage = maxpage;
			Vector list = (Vector) ha.get("itemlist");
			if (list != null && list.size() > 0) {
				int len = list.size();
				for (int i = 0; i < len; i++) {
					// Checked per item so a stop request abandons a partly parsed page.
					if (rv.isStoprefresh()) {
						slist = new IndexHashMap();
						return slist;
					}
					Hashtable ha1 = (Hashtable) list.elementAt(i);

					MyGroup uf = new MyGroup();
					String id = Util.getUnNull(ha1.get("id"));
					String theme = Util.getUnNull(ha1.get("theme"));
					int member_number = Util.toInt(ha1.get("member_number"));
					int allow_max_member_number = Util.toInt(ha1
							.get("allow_max_member_number"));
					String introduction = Util
							.getUnNull(ha1.get("introduction"));
					String distance = Util.getUnNull(ha1.get("distance"));
					String owner_id = Util.getUnNull(ha1.get("owner_id"));
					String address_type = Util
							.getUnNull(ha1.get("address_type"));
					int group_status = Util.toInt(ha1.get("group_status")); // 自己在该圈子状态
					int type = Util.toInt(ha1.get("type"));
					int level = Util.toInt(ha1.get("level"));
					// 照片信息
					String portrait_id = Util.getUnNull(ha1.get("portrait_id"));
					String portrait_url = Util
							.getUnNull(ha1.get("portrait_url"));
					// Only groups with a portrait URL get a picids entry; the local file name is
					// built from the group id and portrait id, and the download is queued right
					// away.
					if (!Util.isNull(portrait_url)) {
						String head_url_local = Util.getPicName_local_small(
								SurroundingGroupList.this, id, portrait_id);
						
						BackPicThread.getInstance().add(portrait_url, head_url_local, SurroundingGroupList.this, "1", portrait_id);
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
					uf.setLevel(level);

					// Keyed by group id; onPostExecute reads these back by index.
					slist.put(id, uf);
				}
			}
		} else {
			rv.getPage().prePage();
		}

		return slist;
	}

	/**
	 * Runs getData off the UI thread and merges the result into friendList on it.
	 */
	private class GetDataTask extends AsyncTask<Boolean, Void, IndexHashMap> {

		/**
		 * Set in the background step and read in onPostExecute to choose between the offline
		 * message and merging results.
		 */
		boolean netcan;

		@Override
		protected IndexHashMap doInBackground(Boolean... params) {
			netcan = Util.CheckNetwork(SurroundingGroupList.this);
			IndexHashMap slist;
			if (!netcan) {
				slist = new IndexHashMap();
			} else {
				slist = getData(params[0]);
			}
			// Holds the result until the list stops scrolling, checking every 50 ms, so the data
			// is not swapped mid-scroll.
			boolean scrolling = rv.isScrolling();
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
		protected void onPostExecute(IndexHashMap slist) {
			if (!netcan) {
				Util.unConfirmMsg(SurroundingGroupList.this, "当前网络不可用,请设置");
			} else {
				int len = slist.size();
				if (slist.size() != 0) {
					// Page 1 replaces the list and scrolls to the top; later pages keep the
					// current entries and select the last one before appending.
					if (rv.getPage().getPage() == 1) {
						if (!rv.isStoprefresh()) {
							friendList.clear();
							rv.getListview().setSelection(0);
						}
					} else {
						rv.getListview().setSelection(friendList.size() - 1);
					}
					for (int i = 0; i < len; i++) {
						if (rv.isStoprefresh()) {
							break;
						} else {
							MyGroup item = (MyGroup) slist.get(i);
							friendList.put(item.getId(), item);
						}
					}
					// A second pass queues each group's first portrait again, this time with "0"
					// as the last argument instead of the portrait id.
					for (int i = 0; i < len; i++) {
						if (rv.isStoprefresh()) {
							break;
						} else {
							MyGroup item = (MyGroup) slist.get(i);
							if (item.getPicids().size() > 0) {// 有图像,后台下载
								Pic pic = item.getPicids().get(0);
								String url = pic.getUrl_remote();
								String url_local = pic.getUrl_local();
								if (!Util.isNull(url)) {
									BackPicThread.getInstance().add(url,
											url_local, SurroundingGroupList.this,
											"1", "0");
								}
							}
						}

					}
				}
				// Posted even when nothing came back, so the handler can hide an empty list and
				// update the footer.
				Util.setMsg(mHandler, "info", null, TYPE_REFRESH);

			}
			// Ends the refresh state in every case, including when the network check failed.
			rv.finishRefresh();
			super.onPostExecute(slist);
		}
	}

}
