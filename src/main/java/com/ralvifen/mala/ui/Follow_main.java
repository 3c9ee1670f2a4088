/*
 * Shows a paged, pull-to-refresh list of the user's followers, fetched with relation 3 and a sort
 * order saved under "filter_follow". init starts a refresh when the static friendList is empty,
 * and each refresh runs GetDataTask. Its doInBackground calls getData, which asks for a location
 * fix through mHandler, waits for it, reports it, fetches one page and turns it into UserFriend
 * entries. onPostExecute then merges the page into friendList on the main thread and posts
 * TYPE_REFRESH so mHandler redraws the list and drops the footer at the last page. friendList and
 * maxPage are static, so loaded rows outlive one instance of the screen.
 */
package com.ralvifen.mala.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.MyView.RefreshableListView;
import com.ralvifen.mala.ui.adapter.SurroundAdapter;
import com.ralvifen.mala.ui.baidumap.LocationBaidu;
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.Page;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.DBShared;
import com.ralvifen.mala.utils.MalaLog;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 我的粉丝
 *
 */
public class Follow_main extends BaseFriend implements View.OnClickListener {


	/**
	 * Static and shared with the adapter, so rows survive the activity being recreated and appear
	 * once notifyDataSetChanged runs.
	 */
	public static IndexHashMap friendList = new IndexHashMap();

	/**
	 * Stays -1 until a fetch succeeds; TYPE_REFRESH removes the footer only once this is 0 or
	 * more.
	 */
	public static int maxPage = -1;

	SurroundAdapter adapter;

	Button left_tv, right_tv;

	RefreshableListView rv;
	private MainSocketClient socketClient;

	/**
	 * One-based sort code sent to the server; the sort dialog's zero-based index is this value
	 * minus one.
	 */
	int orderby = 1;

	int filter_selected_idx = 0;

	Page page = new Page();

	private LocationBaidu mLocationBaidu = null;
	
	/**
	 * Relation code passed to getFriendlist for every page request.
	 */
	int relation = 3;
	

	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
		IntentFilter filter = new IntentFilter();
		filter.addAction("picrefresh");
		// Registered here and unregistered in onPause, so a "picrefresh" broadcast redraws rows
		// only while the screen is in the foreground.
		registerReceiver(refreshReceiver, filter);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(refreshReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			adapter.notifyDataSetChanged();
		}
	};

	private boolean refreshing = false;
	private boolean refreshclick = false;
	// 刷新
	private final byte TYPE_REFRESH = 0;
	/**
	 * Message codes handled by mHandler, so work that getData starts on a background thread runs
	 * on the main thread.
	 */
	private final byte GET_LOCATION_FAIL = 4;
	private final byte GET_LOCATION = 5;

	private final byte GET_LAST_LOCATION = 6;
	private final byte GET_NETDATA_FAIL = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("粉丝", this, R.layout.common_bt_left_right_title,
				R.layout.friend_main);
		mLocationBaidu = LocationBaidu.getLocationbadu();
		socketClient = MainSocketClient.getInstance();
		init();
	}

	private void init() {
		rv = (RefreshableListView) findViewById(R.id.refresh_root);
		
		// Seeds the pager with the last known page count, so a recreated screen can tell whether
		// more pages exist.
		page.setMaxpage(maxPage);
		rv.setPage(page);
		adapter = new SurroundAdapter(this, friendList,true);

		rv.setListview((ListView) findViewById(R.id.def_list), adapter, true);

		rv.setRefreshListener(new RefreshableListView.RefreshListener() {

			@Override
			public void onRefresh(RefreshableListView view) {
				new GetDataTask().execute(false);

			}
		});
		

		rv.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				UserFriend item = (UserFriend) friendList.get(pos);
				Util.toUserInfo(Follow_main.this, item);
			}
		});

		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("排序");
		// Restores the last saved order, or 3 if none is saved.
		orderby = DBShared.getDbshare(Follow_main.this)
					.getDBShareInt("filter_follow",
							3);

		// An empty list triggers an automatic refresh; a list shorter than one page means there is
		// nothing more to load, so the footer is removed.
		if (friendList.size() == 0) {
			rv.actRefresh(true);
		}else if(friendList.size()<page.getPagesize()){
			rv.removeFootView();
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			this.finish();
			break;
		case R.id.right:
			int defaultfilter = DBShared.getDbshare(Follow_main.this)
			.getDBShareInt("filter_follow",
					3);
			// Preselects the saved order, e.g. stored 3 selects item index 2.
			filter_selected_idx =  defaultfilter-1;
			
			new AlertDialog.Builder(this)
					.setTitle("排序")
					.setSingleChoiceItems(R.array.friend_filter_array,
							filter_selected_idx,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									filter_selected_idx = whichButton;
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Back to page 1 so the next fetch replaces the list rather
									// than appending. The new order is saved only after that fetch
									// succeeds.
									rv.getPage().toFirstPage();
									orderby = filter_selected_idx + 1;
									rv.actRefresh(true);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		MalaLog.e("onRestart------- friend--------"
				+ System.currentTimeMillis());
	}

	/**
	 * 访问网络获得各个字段的值
	 */
	private IndexHashMap getData(boolean firstin) {
		IndexHashMap slist = new IndexHashMap();

		boolean todb = false;
		// With firstin, cached rows of relation 2 are read from the database when friendList is
		// empty and returned if any exist. If friendList already has rows, an empty map is
		// returned without touching the network.
		if (firstin) {
			// 首先从数据库中取数据
			if (friendList.size() == 0) {
				DBUtils.getRelationList(this, 2, slist);
				if (slist.size() > 0) {
					todb = true;
				}
			} else {
				todb = true;
			}
			if (todb) {
				return slist;
			}
		}

		// 获取经纬度
		Util.setMsg(mHandler, "info", null, GET_LOCATION);
		// 150 polls of 100 ms give about 15 s. On timeout, the last known location is used only if
		// both coordinates are nonzero; otherwise a failure message is shown. Either way the page
		// fetch still goes ahead.
		int waiting = 150;
		while (!mLocationBaidu.isGetjwsuc() && !rv.isStoprefresh()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			waiting--;
			if (waiting != 0)
				continue;
			boolean suc = false;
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

		mLocationBaidu.stopgetLocation();
		// Stop is checked before and after reporting the location, since each step can take long.
		if (rv.isStoprefresh()) {
			slist = new IndexHashMap();
			return slist;
		}
		// 上报经纬度
		Info.updateJw(this);
		if (rv.isStoprefresh()) {
			slist = new IndexHashMap();
			return slist;
		}

		int st;
		Hashtable ha = Info.getDirectData(NetConn.getFriendlist(relation,
				orderby, rv.getPage().getPage(), rv.getPage().getPagesize()),
				Follow_main.this);
		st = Util.toInt(ha.get("status"));
		// Status 1 is success. On failure the pager steps back one page so the next load-more asks
		// for the same page again.
		if (st == 1) {
			// 把排序写入数据库
			if (rv.getPage().getPage() == 1) {
				DBShared.getDbshare(Follow_main.this).setDBShareInt(
						"filter_follow", orderby);
			}
			int maxpage = Util.toInt(Util.getUnNull(ha.get("maxpage")));
			rv.getPage().setMaxpage(maxpage);
			maxPage = maxpage;
			
			follownum = Util.toInt(Util.getUnNull(ha.get("total")));

			@SuppressWarnings("unchecked")
			Vector list = (Vector) ha.get("itemlist");
			if (list != null && list.size() > 0) {

				for (int i = 0, len = list.size(); i < len; i++) {
					// Checked per item so a stopped refresh returns an empty map promptly.
					if (rv.isStoprefresh()) {
						slist = new IndexHashMap();
						return slist;
					}
					
					
					Hashtable ha1 = (Hashtable) list.elementAt(i);
					UserFriend uf = new UserFriend();

					String user_id = Util.getUnNull(ha1.get("user_id"));
					int type = Util.toInt(ha1.get("type"));
					String name = Util.getUnNull(ha1.get("name"));
					int sex = Util.toInt(ha1.get("sex"));
					String birthday = Util.getUnNull(ha1.get("birthday"));
					String signature = Util.getUnNull(ha1.get("signature"));
					double longitude = Util.toDouble(ha1.get("longitude"));
					double latitude = Util.toDouble(ha1.get("latitude"));
					String place_distance = Util
							.getUnNull(ha1.get("place_distance"));

					String place_time = Util.getUnNull(ha1.get("place_time"));
					// 登陆时间：login_time
					String login_time = Util
							.getUnNull(ha1.get("login_time"));
					// 头像地址
					String portrait = Util.getUnNull(ha1.get("portrait"));

					String portrait_url = Util.getUnNull(ha1
							.get("portrait_url"));
					// 本地地址
					String portrait_url_local = Util.getPicName_local_small(this,
							user_id, portrait);
					// 连拍张数
					String photo_num = Util.getUnNull(ha1.get("photo_num"));
					
					// This local shadows the relation field. A mutual follow sets relation 5 and
					// innotice 1; otherwise relation is 3. infollow is 1 in both cases.
					boolean relation = Util.toBoolean(ha1.get("mutual_attention"));
					int relation_source = Util.toInt(ha1.get("relation_source"));
					

					// 下载头像
					BackPicThread.getInstance().add(portrait_url,
							portrait_url_local, this, "1",
							portrait);

					@SuppressWarnings("unchecked")
					Vector thirdpartys = (Vector) ha1.get("thirdpartylist");
					// Joins third-party ids with commas, e.g. ids a and b give "a,b".
					StringBuffer thirdpartysb = new StringBuffer();
					if (thirdpartys != null && thirdpartys.size() > 0) {

						for (int m = 0; m < thirdpartys.size(); m++) {
							Hashtable thidparty = (Hashtable) thirdpartys
									.get(m);
							String id = Util.getUnNull(thidparty.get("id"));
							thirdpartysb.append(id);
							if (m != thirdpartys.size() - 1) {
								thirdpartysb.append(",");
							}

						}

					}

					uf.setUser_id(user_id);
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
					uf.setRelation_source(relation_source);		
					if (relation) {
						uf.setInfollow(1);// 关注
						uf.setInnotice(1);// 关注
						uf.setRelation(5);
					} else {
						uf.setInfollow(1);// 关注
						uf.setRelation(3);
					}
					

					// Keyed by user_id, so a repeated id within one page keeps only its last
					// entry.
					slist.put(user_id, uf);
				}

			}
		} else {
			rv.getPage().prePage();
		}
		// 把周围人的前N条写入数据库
		if (slist.size() != 0) {
			Util.writeSurrounding2db(this, slist,rv.getPage().getPagesize()
					* (rv.getPage().getPage() - 1));
		}
		return slist;
	}

	// 下拉和上地刷新任务
	private class GetDataTask extends AsyncTask<Boolean, Void, IndexHashMap> {
		/**
		 * Set from the network check in doInBackground and read in onPostExecute to choose between
		 * the no-network message and merging rows.
		 */
		boolean netcan;

		@Override
		protected IndexHashMap doInBackground(Boolean... params) {

			netcan = Util.CheckNetwork(Follow_main.this);
			IndexHashMap slist;
			if (!netcan) {
				slist = new IndexHashMap();
			} else {
				slist = getData(params[0]);
			}
			// Waits until the list stops scrolling before returning, so onPostExecute does not
			// change the rows under a scroll in progress.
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
				Util.unConfirmMsg(Follow_main.this, "当前网络不可用,请设置");

			} else {
				int len = slist.size();
				if (slist.size() != 0) {
					// Page 1 replaces the list unless the refresh was stopped; later pages append
					// and keep the previous last row in view.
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
						}
						UserFriend item = (UserFriend) slist.get(i);
						friendList.put(item.getUser_id(), item);
					}

					// Queues an avatar download for each new row that has a URL.
					for (int i = 0; i < len; i++) {
						if (rv.isStoprefresh()) {
							break;
						}
						UserFriend item = (UserFriend) slist.get(i);
						String url = item.getPortrait_url();
						String url_local = item.getPortrait_url_local();
						if (!Util.isNull(url))
							// 下载头像
							BackPicThread.getInstance().add(url, url_local,
									Follow_main.this, "1",
									item.getPortrait());
					}

				}
				// Posted even for an empty result, so the footer and the no-followers message
				// still update.
				Util.setMsg(mHandler, "info", null, TYPE_REFRESH);

			}
			// Runs on every path, including no network, so the refresh indicator always ends.
			rv.finishRefresh();
			super.onPostExecute(slist);

		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYPE_REFRESH:
				adapter.notifyDataSetChanged();
				// The footer is removed once the current page reaches maxpage, and only after a
				// page count has been received.
				if (rv.getPage().getPage() >= rv.getPage().getMaxpage()
						&& maxPage >= 0) {// 上拉尽头时，移除footview
					rv.removeFootView();

				}
				if (friendList.size() == 0) {
					Util.unConfirmMsg(Follow_main.this, "亲，你还没有粉丝哦！");
				}
				break;
			case GET_LOCATION_FAIL:
				Util.unConfirmMsg(Follow_main.this,
						"暂时无法定位!请检查网络和定位设置，或稍后再试");
				break;
			case GET_LOCATION:
				// 获取经纬度
				mLocationBaidu.getLocation(Follow_main.this);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
	

}
