/*
 * Shows the user's blacklist as a paged, pull-to-refresh list and lets the user remove an entry
 * through a context menu. Each load runs GetDataTask. Its background step calls getData to fetch
 * one page and store it in the database. Its UI step merges the page into the static friendList
 * and queues portrait downloads. mHandler then redraws, hides the footer on the last page and
 * reports an empty list. Removal runs on a worker thread and posts the list change back to the
 * main thread.
 */
package com.ralvifen.mala.ui.option;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.MyView.RefreshableListView;
import com.ralvifen.mala.ui.adapter.SurroundAdapter;
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.Page;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 黑名单
 * 
 * 
 */
public class BlackList extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, like maxPage, so it outlives one activity instance; the adapter renders this same
	 * map, so the screen updates by changing it and calling notifyDataSetChanged.
	 */
	public static IndexHashMap friendList = new IndexHashMap();
	SurroundAdapter adapter;
	Page page = new Page();
	int orderby = 1;
	/**
	 * -1 means no page count has been received yet; mHandler hides the footer only once this is
	 * non-negative.
	 */
	public static int maxPage = -1;
	RefreshableListView rv;
	private MainSocketClient socketClient;
	Button left_tv;
	Button right_tv;
	/**
	 * Relation code sent to the server both to list the blacklist and to remove an entry from it.
	 */
	int relation = 4;

	/**
	 * Broadcasts with action picrefresh redraw the list. It is registered in onResume and
	 * unregistered in onPause, so the two calls stay paired.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			adapter.notifyDataSetChanged();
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
		unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("黑名单", this, R.layout.common_bt_left_right_title,
				R.layout.blacklist);

		socketClient = MainSocketClient.getInstance();
		rv = (RefreshableListView) this.findViewById(R.id.refresh_root);
		// Restoring the count from the static maxPage lets a reopened screen know the last page
		// before the first response arrives.
		page.setMaxpage(maxPage);
		rv.setPage(page);
		rv.setRefreshListener(new RefreshableListView.RefreshListener() {
			@Override
			public void onRefresh(RefreshableListView view) {
				// Pull-to-refresh and the first load pass false, so both ask the server.
				new GetDataTask().execute(false);
			}
		});

		adapter = new SurroundAdapter(this, friendList, false);
		rv.setListview((ListView) this.findViewById(R.id.def_list), adapter,
				true);
		rv.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				UserFriend item = (UserFriend) friendList.get(pos);
				Util.toUserInfo(BlackList.this, item);
			}
		});
		// Long-pressing a row offers one action, which onContextItemSelected handles by the menu
		// id unblack.
		rv.getListview().setOnCreateContextMenuListener(
				new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						menu.setHeaderTitle("标记");
						menu.add(0, R.id.unblack, 0, "取消黑名单");
					}
				});

		new GetDataTask().execute(false);
		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		left_tv.setText("返回");

		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			this.finish();
			break;
		}
	}

	private class GetDataTask extends AsyncTask<Boolean, Void, IndexHashMap> {
		/**
		 * Set in the background step and read in onPostExecute to choose between the no-network
		 * message and merging the data.
		 */
		boolean netcan;

		@Override
		protected IndexHashMap doInBackground(Boolean... params) {
			IndexHashMap slist = null;
			netcan = Util.CheckNetwork(BlackList.this);
			if (!netcan) {
				slist = new IndexHashMap();
			} else
				slist = getData(params[0]);

			// Polls every 50 ms until the list stops scrolling, so the result reaches the UI
			// thread only once the list is still.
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
				Util.unConfirmMsg(BlackList.this, "当前网络不可用,请设置");
			} else {
				// 处理返回数据slist
				int len = slist.size();
				// An empty page leaves friendList untouched; the TYPE_REFRESH message below still
				// reports an empty blacklist if nothing was loaded before.
				if (slist.size() == 0) {

				} else {
					// 刷新数据
					int i = 0;
					// Page 1 replaces the list and scrolls to the top unless a stop was requested;
					// later pages keep the old entries and jump to the last one, so results
					// append.
					if (rv.getPage().getPage() == 1) {
						if (!rv.isStoprefresh()) {
							friendList.clear();
							rv.getListview().setSelection(0);
						}
					} else {
						rv.getListview().setSelection(
								friendList.size() - 1);
					}
					// 将新数据存入总的数据列表中
					for (i = 0; i < len; i++) {
						// Both loops stop as soon as the list view reports a stop request, so a
						// cancelled refresh may merge only part of the page.
						if (rv.isStoprefresh())
							break;
						UserFriend item = (UserFriend) slist.get(i);
						friendList.put(item.getUser_id(), item);
					}
					for (i = 0; i < len; i++) {
						if (rv.isStoprefresh())
							break;
						UserFriend item = (UserFriend) slist.get(i);
						String url = item.getPortrait_url();
						String url_local = item.getPortrait_url_local();
						// Only rows with a portrait URL queue a download, passing the URL, the
						// local path and the portrait value.
						if (!Util.isNull(url)) {
							BackPicThread.getInstance().add(url, url_local,
									BlackList.this, "1", item.getPortrait());
						}
					}
				}
				// Sent whenever the network was available, even for an empty page, so the handler
				// always redraws.
				Util.setMsg(mHandler, "info", null, TYPE_REFRESH);
			}
			rv.finishRefresh();
			super.onPostExecute(slist);
		}

	}

	/**
	 * Returns one page of blacklisted users keyed by user id. With firstin true it first tries the
	 * cache: an empty friendList is filled from the database, and if that finds rows, or
	 * friendList was already filled, it returns without a request. In the second case the returned
	 * map is empty.
	 */
	private IndexHashMap getData(boolean firstin) {
		IndexHashMap slist = new IndexHashMap();
		if (firstin) {
			boolean todb = false;
			if (friendList.size() == 0) {
				// 从数据库获得列表
				DBUtils.getRelationList(this, 3, slist);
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
		// A pending stop request skips the request entirely and yields an empty page.
		if (rv.isStoprefresh()) {
			slist = new IndexHashMap();
		} else {
			Hashtable ha = Info.getDirectData(NetConn.getFriendlist(relation,
					orderby, rv.getPage().getPage(), rv.getPage().getPagesize()),
					BlackList.this);
			// Status 1 means success; any other value steps the page back so the next load asks
			// for the same page again.
			int st = Util.toInt(ha.get("status"));
			if (st == 1) {
				rv.getPage().getPage();
				int maxpage = Util.toInt(Util.getUnNull(ha.get("maxpage")));
				rv.getPage().setMaxpage(maxpage);
				BlackList.maxPage = maxpage;
				// 处理服务器返回信息
				Vector list = (Vector) ha.get("itemlist");
				if (list != null && list.size() > 0) {
					// 遍历list
					int len = list.size();
					for (int i = 0; i < len; i++) {
						// Checked for each item, so a stop request during parsing drops the whole
						// page rather than returning part of it.
						if (rv.isStoprefresh()) {
							slist = new IndexHashMap();
							return slist;
						}
						Hashtable ha1 = (Hashtable) list.elementAt(i);
						UserFriend uf = new UserFriend();
						String userid = Util.getUnNull(ha1.get("user_id"));
						int type = Util.toInt(ha1.get("type"));
						String name = Util.getUnNull(ha1.get("name"));
						int sex = Util.toInt(ha1.get("sex"));
						String birthday = Util
								.getUnNull(ha1.get("birthday"));
						String signature = Util.getUnNull(ha1.get("signature"));
						double longitude = Util.toDouble(ha1.get("longitude"));
						double latitude = Util.toDouble(ha1.get("latitude"));
						String place_distance = Util.getUnNull(ha1
								.get("place_distance"));
						String place_time = Util.getUnNull(ha1
								.get("place_time"));
						String login_time = Util.getUnNull(ha1
								.get("login_time"));
						String portrait = Util.getUnNull(ha1
								.get("portrait"));
						String portrait_url = Util.getUnNull(ha1
								.get("portrait_url"));

						String portrait_url_local = Util.getPicName_local_small(this, userid, portrait);
						Util.getUnNull(ha1
								.get("photo_num"));
						boolean relation = Util.toBoolean(ha1
								.get("mutual_attention"));
						int relation_source = Util.toInt(ha1.get("relation_source"));
						Vector thirdpartys = (Vector) ha1.get("thirdpartylist");
						// Third-party ids are joined with commas, e.g. ids a, b and c give a,b,c
						// with no trailing comma.
						StringBuffer thirdpartysb = new StringBuffer();
						if(thirdpartys != null && thirdpartys.size() > 0){
							for(int m = 0;m < thirdpartys.size();m++){
								Hashtable thidparty = (Hashtable)thirdpartys.get(m);
								String id = Util.getUnNull(thidparty.get("id"));
								thirdpartysb.append(id);
								if(m != thirdpartys.size() - 1){
									thirdpartysb.append(",");
								}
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
						// Each entry from this list is marked as blacklisted; mutual_attention
						// true maps to relation 5, otherwise 4.
						uf.setInblack(1);
						if (relation) {
							uf.setRelation(5);
						}else{
							uf.setRelation(4);
						}
						uf.setRelation_source(relation_source);
						slist.put(userid, uf);
					}
				} else {

				}
			} else {
				// 状态不为1
				rv.getPage().prePage();
			}
			// Non-empty pages are written with an offset of pagesize × (page − 1), e.g. page 3 of
			// size 20 gives 40.
			if (slist.size() != 0) {
				Util.writeSurrounding2db(this, slist,
						rv.getPage().getPagesize()
								* (rv.getPage().getPage() - 1));
			}
		}
		return slist;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = ((AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo());
		int pos = info.position;
		switch (item.getItemId()) {

		case R.id.unblack:
			UserFriend uf = (UserFriend) friendList.get(pos);
			unblack(uf, pos);
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * TYPE_REFRESH and INFO are the message codes mHandler handles; every message redraws the list
	 * first.
	 */
	private final byte TYPE_REFRESH = 0;

	public final byte INFO = 12;// 信息提示
	private final byte GET_NETDATA_FAIL = 0x02; // 从网络获取数据失败

	/** 主要用于更新界面 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
			// The footer is removed once the current page reaches the known page count; while
			// maxPage is still -1 it stays.
			if (rv.getPage().getPage() >= rv.getPage().getMaxpage()
					&& BlackList.maxPage >= 0) {
				rv.removeFootView();
			}

			switch (msg.what) {
			case INFO:
				// In this file INFO comes only from unblack, which showed the progress dialog, so
				// the dialog is dismissed before the info text is shown.
				mProgressDlg.dismiss();
				Bundle b = msg.getData();
				String binfo = b.getString("info");
				Util.unConfirmMsg(BlackList.this, binfo);
				break;
			case TYPE_REFRESH:
				if (friendList.size() == 0) {
					Util.unConfirmMsg(BlackList.this, "亲，黑名单为空哦！");
				}
				break;
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * Asks the server on a worker thread to take uf off the blacklist, keeping the progress dialog
	 * up until mHandler receives the INFO result. On success the entry is found again by user id,
	 * because the list may have changed while the request ran.
	 */
	private void unblack(final UserFriend uf, final int pos) {
		try {
			mProgressDlg.show();

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Hashtable ha = Info.getDirectData(
								NetConn.addel_noticeorblack(uf.getUser_id(),
										relation, 2), BlackList.this);
						String status = (String) ha.get("status");
						// A missing or non-1 status shows the server's error text, or a generic
						// retry message when none is sent.
						if (Util.isNull(status) || !status.equals("1")) {
							String err = Util
									.getUnNull(ha.get("error"));

							if (Util.isNull(err)) {
								err = "操作失败，请重试！";
							} 

							Util.setMsg(mHandler, "info", err, INFO);
						} else {
							// friendList backs the adapter, so the removal and
							// notifyDataSetChanged are posted to the main thread.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									String uid = String.valueOf(uf.getUser_id());
									for (int i = 0; i < friendList.size(); i++) {
										if (uid.equals(String.valueOf(((UserFriend) friendList.get(i)).getUser_id()))) {
											friendList.remove(i);
											break;
										}
									}
									adapter.notifyDataSetChanged();
								}
							});

							DBUtils.updateBlockState(BlackList.this, 0, uf.getUser_id());
							uf.setInblack(0);
							// 转义单引号，防止拼接SQL出错
							String sql = "update surrounding set isblack=0 where  user_id='"
									+ String.valueOf(uf.getUser_id()).replace("'", "''") + "'";
							DBUtils.operateSql(sql, BlackList.this, false);
							Util.setMsg(mHandler, "info", "取消拉黑成功", INFO);
						}

					} catch (Exception e) {
						// Any exception still sends INFO, so the progress dialog is always
						// dismissed.
						Util.setMsg(mHandler, "info", "操作出错", INFO);
					}

				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
