/*
 * Shows a paged list of the user's relations in a pull-to-refresh list and keeps the loaded rows
 * in a static map that outlives the activity. Pulling to refresh starts GetDataTask, which runs
 * getData off the UI thread and then merges the result into friendList on the UI thread. It then
 * posts TYPE_REFRESH to mHandler so the adapter redraws. getData waits for a location fix,
 * requests one page in the chosen sort order, builds UserFriend entries and writes them to the
 * database. When started with from 7, tapping an entry forwards a stored message instead of
 * opening the profile.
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
import com.ralvifen.mala.ui.common.ChatDetail;
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.Page;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.DBShared;
import com.ralvifen.mala.utils.Util;
import com.torvevel.business.im.server.message.factory.IMRequestFactory;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class Friend_main extends BaseFriend implements View.OnClickListener
{
	/**
	 * Static, so the rows survive the activity being recreated; the adapter reads it directly, and
	 * onCreate only triggers a refresh when it is empty.
	 */
	public static IndexHashMap friendList = new IndexHashMap();
	/**
	 * Last page count reported by the server, -1 until a fetch succeeds; TYPE_REFRESH only removes
	 * the footer once this is non-negative.
	 */
	public static int maxPage = -1;
	SurroundAdapter adapter;
	Button left_tv;
	Button right_tv;
	RefreshableListView rv;
	private MainSocketClient socketClient;

	/**
	 * Sort order sent to the server, 1-based (dialog index 0 becomes 1), saved under
	 * "filter_friend" when a first page loads successfully.
	 */
	int orderby = 1;
	int filter_selected_idx = 0;
	Page page = new Page();
	int relation = 2;
	int from = -1;// 7: 从对话转发消息 messageid, 点好友即发给TA
	/**
	 * Id of the stored message that forward copies when from is 7.
	 */
	String messageid;

	private LocationBaidu mLocationBaidu = null;
	
	@Override
	protected void onResume()
	{
		super.onResume();
		adapter.notifyDataSetChanged();
		// Registered here and unregistered in onPause so the two calls always pair up; each
		// "picrefresh" broadcast just redraws the rows.
		IntentFilter filter = new IntentFilter();
		filter.addAction("picrefresh");
		this.registerReceiver(refreshReceiver, filter);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		this.unregisterReceiver(refreshReceiver);
	}
	
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context arg0, Intent arg1)
		{
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("关注", this, R.layout.common_bt_left_right_title, R.layout.friend_main);
		mLocationBaidu = LocationBaidu.getLocationbadu();
		socketClient = MainSocketClient.getInstance();
		from = getIntent().getIntExtra("from", -1);
		messageid = getIntent().getStringExtra("messageid");
		rv = (RefreshableListView) findViewById(R.id.refresh_root);
		// Restores the saved page count so a reused static list still knows whether more pages
		// exist.
		page.setMaxpage(maxPage);
		rv.setPage(page);
		adapter = new SurroundAdapter(this, friendList, true);
		rv.setListview((ListView) findViewById(R.id.def_list), adapter, true);
		rv.setRefreshListener(new RefreshableListView.RefreshListener()
		{
			public void onRefresh(RefreshableListView view)
			{
				// Passing false makes getData skip its database shortcut and go to the network.
				new GetDataTask().execute(false);// 获取数据
			}
		});
		rv.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
			{
				// The clicked position is used directly as an index into friendList, the same map
				// the adapter shows.
				UserFriend item = (UserFriend) friendList.get(pos);
				if (from == 7)
				{
					forward(item);
					return;
				}
				Util.toUserInfo(Friend_main.this, item);

			}
		});
		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("排序");
		orderby = DBShared.getDbshare(Friend_main.this).getDBShareInt(
				"filter_friend", 1);
		// An empty cache triggers a load; a cached list shorter than one page has no further
		// pages, so the footer is dropped.
		if (friendList.size() == 0)
		{
			rv.actRefresh(true);
		}
		else if (friendList.size() < page.getPagesize())
		{
			rv.removeFootView();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.left:
				this.finish();
				break;
			case R.id.right:
				int defaultfilter = DBShared.getDbshare(this).getDBShareInt(
						"filter_friend", 1);
				// The saved order is 1-based and the dialog index 0-based, e.g. a saved 2
				// preselects item 1.
				filter_selected_idx = defaultfilter - 1;
				new AlertDialog.Builder(this)
						.setTitle("排序")
						.setSingleChoiceItems(R.array.friend_filter_array, filter_selected_idx,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int whichButton)
									{
										// The choice is only held here; nothing changes unless the
										// positive button is pressed.
										filter_selected_idx = whichButton;
									}
								})
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								// Going back to page 1 makes onPostExecute clear friendList before
								// adding rows in the new order.
								rv.getPage().toFirstPage();
								orderby = filter_selected_idx + 1;
								rv.actRefresh(true);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
							}
						}).show();

				break;
		}

	}

	/**
	 * 转发: 把消息 messageid 作为新消息发给 uf, 再打开和TA的对话
	 */
	private void forward(UserFriend uf)
	{
		// Loads the stored message, gives it a new content id and addresses it to uf as outgoing
		// and unsent. It is saved locally and sent over the socket, then the chat opens and this
		// list closes.
		ChatDetail cd = DBUtils.getTalkContent(this, messageid);
		cd.setContent_id(Util.getMessageId(Constants.myInfo.getUser_id()));
		cd.setTalk_id("0" + uf.getUser_id());
		cd.setUser_id(uf.getUser_id());
		cd.setDirect(0);
		cd.setSendstatus(0);
		DBUtils.addMsg(this, cd, uf.getUser_id(), false, "", Util.getDBDateString(new Date()), "",
				Constants.myInfo.getMobile(), Constants.myInfo.getNickname());
		socketClient.sendMsg(IMRequestFactory.createResendMessage(cd, this));
		Util.toChat(this, uf, uf.getInblack() == 1, null);
		finish();
	}

	/**
	 * Message codes handled by mHandler; codes without a case fall to default and do nothing.
	 */
	private final byte TYPE_REFRESH = 0;
	private final byte GET_LOCATION_FAIL = 4;
	private final byte GET_LOCATION = 5;
	private final byte GET_LAST_LOCATION = 6;
	private final byte GET_NETDATA_FAIL = 2;

	/**
	 * Created with the activity on the UI thread, so messages posted from getData's worker thread
	 * are handled there.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case TYPE_REFRESH:
					adapter.notifyDataSetChanged();
					// The footer goes once the current page reaches the server's page count, e.g.
					// page 3 of 3.
					if ((rv.getPage().getPage() >= rv.getPage().getMaxpage())
							&& (maxPage >= 0))
					{
						rv.removeFootView();
					}
					if (friendList.size() == 0)
					{
						Util.unConfirmMsg(Friend_main.this, "亲，你还没有关注过别人哦！");
					}
					break;

				case GET_LOCATION_FAIL:
					Util.unConfirmMsg(Friend_main.this, "暂时无法定位!"
									+ "请检查网络和定位设置，或稍后再试");
					break;
				case GET_LOCATION:
					mLocationBaidu.getLocation(Friend_main.this);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		};
	};


  
	/**
	 * With firstin true and an empty cache, rows saved under relation 1 in the database are
	 * returned if there are any. A non-empty cache returns an empty map, so nothing is merged.
	 * Otherwise it falls through to the network fetch.
	 */
	private IndexHashMap getData(boolean firstin)
	{
		IndexHashMap slist = new IndexHashMap();

		if (firstin)
		{
			boolean todb = false;
			if (friendList.size() == 0)
			{
				DBUtils.getRelationList(Friend_main.this, 1, slist);
				if (slist.size() > 0)
				{
					todb = true;
				}
			}
			else
			{
				todb = true;
			}
			if (todb)
			{
				return slist;
			}

		}
		int waiting;
		// Location must start on the UI thread, so it is requested through the handler.
		Util.setMsg(mHandler, "info", null, GET_LOCATION);
		// wait up to about 15 seconds for a location fix
		waiting = 3 * 50;
		while (!mLocationBaidu.isGetjwsuc() && !rv.isStoprefresh())
		{

			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			waiting--;
			// On timeout the last known location is used if both coordinates are nonzero;
			// otherwise a failure notice is posted. The fetch continues either way.
			if (waiting == 0)
			{
				boolean suc = false;
				if ((mLocationBaidu.getmLastLocation() != null)
						&& (mLocationBaidu.getmLastLocation().getLongitude() != 0)
						&& (mLocationBaidu.getmLastLocation().getLatitude() != 0))
				{
					Common.longtitude = mLocationBaidu.getmLastLocation().getLongitude();
					Common.latitude = mLocationBaidu.getmLastLocation().getLatitude();
					Util.setMsg(mHandler, "info", null, GET_LAST_LOCATION);
					suc = true;
				}

				if (!suc)
				{
					Util.setMsg(mHandler, "info", null, GET_LOCATION_FAIL);
				}

				break;
			}
		}
		// Location is stopped however the loop ended; the stop checks then abandon the load with
		// an empty result.
		mLocationBaidu.stopgetLocation();
		if (rv.isStoprefresh())
		{
			slist = new IndexHashMap();
			return slist;
		}
		Info.updateJw(Friend_main.this);
		if (rv.isStoprefresh())
		{
			slist = new IndexHashMap();
			return slist;
		}

		String url = NetConn.getFriendlist(relation, orderby, rv.getPage().getPage(), rv.getPage()
				.getPagesize());
		Hashtable ha = Info.getDirectData(url, Friend_main.this);

		// Only status 1 is treated as success; any other status calls prePage and yields an empty
		// result.
		int st = Util.toInt(ha.get("status"));
		if (st == 1)
		{
			// The sort order is saved only when a first page succeeds, so a failed re-sort keeps
			// the old default.
			if (rv.getPage().getPage() == 1)
			{
				DBShared.getDbshare(Friend_main.this).setDBShareInt(
						"filter_friend", orderby);
			}
			int maxpage = Util.toInt(Util.getUnNull(ha.get("maxpage")));
			rv.getPage().setMaxpage(maxpage);
			maxPage = maxpage;
			friendnum = Util.toInt(Util.getUnNull(ha.get("total")));
			Vector list = (Vector) ha.get("itemlist");

			if (list != null && list.size() > 0)
			{
				int len = list.size();
				for (int i = 0; i < len; i++)
				{
					if (rv.isStoprefresh())
					{
						slist = new IndexHashMap();
						return slist;
					}
					Hashtable ha1 = (Hashtable) list.elementAt(i);
					UserFriend uf = new UserFriend();
					String userid = Util.getUnNull(ha1.get("user_id"));
					int type = Util.toInt(ha1.get("type"));
					String name = Util.getUnNull(ha1.get("name"));
					int sex = Util.toInt(ha1.get("sex"));
					String birthday = Util.getUnNull(ha1.get("birthday"));
					String signature = Util.getUnNull(ha1.get("signature"));
					double longitude = Util.toDouble(ha1.get("longitude"));
					double latitude = Util.toDouble(ha1.get("latitude"));
					String place_distance = Util.getUnNull(ha1.get("place_distance"));
					String place_time = Util.getUnNull(ha1.get("place_time"));

					String login_time = Util.getUnNull(ha1.get("login_time"));
					String portrait_url = Util.getUnNull(ha1.get("portrait_url"));
					String portrait = Util.getUnNull(ha1.get("portrait"));
					String portrait_url_local = Util.getPicName_local_small(
							Friend_main.this, userid, portrait);
					Util.getUnNull(ha1.get("photo_num"));
					// A mutual follow gives relation 5 and infollow 1, otherwise relation 2;
					// innotice is 1 in both cases.
					boolean relation = Util.toBoolean(ha1.get("mutual_attention"));
					int relation_source = Util.toInt(ha1.get("relation_source"));
					BackPicThread.getInstance().add(portrait_url, portrait_url_local,
							Friend_main.this, "1", portrait);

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
					uf.setRelation_source(relation_source);
					if (relation)
					{
						uf.setInfollow(1);
						uf.setInnotice(1);
						uf.setRelation(5);
					}
					else
					{
						uf.setInnotice(1);
						uf.setRelation(2);
					}

					slist.put(userid, uf);
				}
			}
		}
		else
		{
			rv.getPage().prePage();
		}
		if (slist.size() != 0)
		{
			// Rows are written at offset pagesize*(page-1), e.g. page 3 with size 20 starts at 40.
			Util.writeSurrounding2db(this, slist, rv.getPage().getPagesize()
					* (rv.getPage().getPage() - 1));
		}

		return slist;
	}

	/**
	 * 参数，上传时的参数 第二个参数为进度提示的参数 第三个参数为放回的返回参数
	 */
	private class GetDataTask extends AsyncTask<Boolean, Void, IndexHashMap>
	{
		boolean netcan;

		@Override
		protected IndexHashMap doInBackground(Boolean... params)
		{
			netcan = Util.CheckNetwork(Friend_main.this);
			IndexHashMap slist;
			if (!netcan)
			{
				slist = new IndexHashMap();
			}
			else
			{
				slist = getData(params[0].booleanValue());
			}
			// Holds the result until the list stops scrolling, so rows are not changed mid-scroll.
			boolean scrolling = rv.isScrolling();
			while (scrolling)
			{
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				scrolling = rv.isScrolling();
			}

			return slist;
		}

		@Override
		protected void onPostExecute(IndexHashMap slist)
		{
			if (!netcan)
			{
				Util.unConfirmMsg(Friend_main.this, "当前网络不可用,请设置");
			}
			else
			{
				int len = slist.size();
				if (slist.size() != 0)
				{
					// Page 1 replaces the list unless the refresh was stopped; later pages are
					// appended and the selection moves to the old last row.
					if (rv.getPage().getPage() == 1)
					{
						if (!rv.isStoprefresh())
						{
							friendList.clear();
							rv.getListview().setSelection(0);
						}
					}
					else
					{
						rv.getListview().setSelection(friendList.size() - 1);
					}
					for (int i = 0; i < len; i++)
					{
						if (rv.isStoprefresh())
							break;
						UserFriend item = (UserFriend) slist.get(i);
						friendList.put(item.getUser_id(), item);
					}
					// A portrait download is queued for every item that has a url.
					for (int i = 0; i < len; i++)
					{
						if (rv.isStoprefresh())
							break;
						UserFriend item = (UserFriend) slist.get(i);
						String url = item.getPortrait_url();
						String url_local = item.getPortrait_url_local();
						if (!Util.isNull(url))
						{
							BackPicThread.getInstance().add(url, url_local, Friend_main.this,
									"1", item.getPortrait());
						}
					}
				}
				Util.setMsg(mHandler, "info", null, TYPE_REFRESH);
			}
			// Called whether or not the network was available, so the refresh indicator always
			// stops.
			rv.finishRefresh();// 停止刷新

			super.onPostExecute(slist);
		}
	}

}
