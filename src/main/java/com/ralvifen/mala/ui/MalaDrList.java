/*
 * Shows a paginated list of users loaded from the network and opens a user's profile when a row is
 * tapped. A pull-to-refresh on the list starts GetDataTask, which calls getData on a background
 * thread to turn the server reply into UserFriend objects. Back on the UI thread, the task merges
 * those objects into the static friendList that the adapter draws from and queues each portrait
 * for download. The page object is shared by the list view, getData and the task, and decides
 * whether the list is replaced or extended. While the screen is resumed, a "picrefresh" broadcast
 * redraws the rows so downloaded portraits appear.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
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

public class MalaDrList extends BaseActivity implements View.OnClickListener{
	/**
	 * Static, so the list outlives this activity and any later instance starts with the previous
	 * entries until page 1 is loaded again.
	 */
	public static IndexHashMap friendList = new IndexHashMap();
	Button left_tv,right_tv;

	RefreshableListView rv;
	SurroundAdapter adapter;
	Page page = new Page();
	/**
	 * Number of users requested per page; it is copied into page in onCreate and sent with every
	 * request.
	 */
	byte pagesize=50;
	//接收图片下载成功的广播
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() 
	{
		// Redraws the rows so portraits whose download finished since the last draw are shown.
		@Override
		public void onReceive(Context arg0, Intent arg1) 
		{
			adapter.notifyDataSetChanged();
		}
	};
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Broadcasts sent while paused are missed because the receiver is unregistered then, so
		// the rows are redrawn once here to pick up those portraits.
		adapter.notifyDataSetChanged();
		//注册接收图片下载成功广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("picrefresh");
		// Must stay paired with the unregisterReceiver in onPause; Android throws if a receiver
		// that is not registered is unregistered.
		registerReceiver(refreshReceiver, filter);
	}
	@Override
	protected void onPause() 
	{
		// Unregistering here keeps broadcasts from reaching the adapter while the screen is not
		// visible.
		super.onPause();
		//取消注册的广播
		unregisterReceiver(refreshReceiver);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("麻辣巧遇达人", this, R.layout.common_bt_left_right_title, R.layout.blacklist);
		rv = (RefreshableListView) findViewById(R.id.refresh_root);
		page.setPagesize(pagesize);
		rv.setPage(page);
		rv.setRefreshListener(new RefreshableListView.RefreshListener() {//下拉刷新监听器
			@Override
			public void onRefresh(RefreshableListView rv) {
				// The flag reaches getData as firstin.
				new GetDataTask().execute(false);
			}
		});
		// The adapter reads friendList directly, so GetDataTask only has to change that map and
		// call notifyDataSetChanged.
		adapter=new SurroundAdapter(this, friendList,false);
		rv.setListview((ListView) findViewById(R.id.def_list),adapter,false);
		rv.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener(){
		    @Override
		    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) 
		    {
		    	// The clicked position is used as an index into friendList, so rows must stay in
		    	// the map's order.
		    	UserFriend item=(UserFriend)friendList.get(pos);
		    	Util.toUserInfo(MalaDrList.this, item);
		    }
		});
		//初始化数据
		rv.actRefresh(true);
		left_tv=(Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		left_tv.setText("返回");
		right_tv=(Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		// The shared title layout has a right button, which this screen does not use.
		right_tv.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.left:
				finish();
			break;
		}
	}
	/**
	 * Message codes for mHandler; INFO carries a text under the "info" key.
	 */
	private final byte  TYPE_REFRESH=0,GET_NETDATA_FAIL=2;
	public final byte INFO=12;
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message redraws the list first, whatever its code.
			adapter.notifyDataSetChanged();
			switch (msg.what) {
			
				case TYPE_REFRESH:
					adapter.notifyDataSetChanged();
				break;
				case INFO:
					// Closes the progress dialog before the text is shown in a message box.
					mProgressDlg.dismiss();
					String binfo = msg.getData().getString("info");
					Util.unConfirmMsg(MalaDrList.this, binfo);
					break;
				case GET_NETDATA_FAIL:
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * Runs on the background thread of GetDataTask; it returns an empty map when refreshing is
	 * stopped, when the reply has no items, or when the status is not 1.
	 */
	private IndexHashMap getData(boolean firstin){
		IndexHashMap slist = new IndexHashMap();
		MalaLog.e("drlist start get net");
		// When refreshing has been stopped, no request is made.
		if(rv.isStoprefresh()){
			slist = new IndexHashMap();
		}else{
			// Requests the current page number with the page size, for example page 2 with size
			// 50.
			Hashtable ha= Info.getDirectData(NetConn.getMaladrlist(rv.getPage().getPage(),rv.getPage().getPagesize()), this);
			int st=Util.toInt(ha.get("status"));
			if(st==1){
				int pagenumber=rv.getPage().getPage();
				Vector list=(Vector)ha.get("itemlist");	
				if(list!=null&&list.size()>0){
					int len=list.size();
					for (int i = 0; i < len; i++) {
						// The stop flag is checked again for each item; a stop mid-parse throws
						// away the items already built.
						if (rv.isStoprefresh()) {
							slist = new IndexHashMap();
							return slist;
						}
						Hashtable ha1=(Hashtable)list.elementAt(i);
						UserFriend uf = new UserFriend();
						
						String userid=Util.getUnNull(ha1.get("user_id"));
						int type=Util.toInt(ha1.get("type"));
						String name=Util.getUnNull(ha1.get("name"));
						int sex=Util.toInt(ha1.get("sex"));
						String birthday=Util.getUnNull(ha1.get("birthday"));
						String signature=Util.getUnNull(ha1.get("signature"));
						double longitude=Util.toDouble(ha1.get("longitude"));
						double latitude=Util.toDouble(ha1.get("latitude"));
						String place_distance=Util.getUnNull(ha1.get("place_distance"));
						String place_time=Util.getUnNull(ha1.get("place_time"));
						String login_time=Util.getUnNull(ha1.get("login_time"));
						String portrait=Util.getUnNull(ha1.get("portrait"));
						String portrait_url=Util.getUnNull(ha1.get("portrait_url"));
						String portrait_url_local=Util.getPicName_local_small(this, userid, portrait);
						String pnum=Util.getUnNull(ha1.get("photo_num"));
						boolean relation=Util.toBoolean(ha1.get("mutual_attention"));
						int relation_source=Util.toInt(ha1.get("relation_source"));
						Vector thirdpartys=(Vector)ha1.get("thirdpartylist");
						// Ids are joined with commas and no comma follows the last, so ids 7, 9
						// and 12 give "7,9,12".
						StringBuffer thirdpartysb = new StringBuffer();
						if(thirdpartys!=null && thirdpartys.size()>0){
							for(int m=0;m<thirdpartys.size();m++){
								Hashtable thidparty = (Hashtable)thirdpartys.get(m);
								String id = Util.getUnNull(thidparty.get("id"));
								thirdpartysb.append(id);
								if(m!=(thirdpartys.size()-1)){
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
						uf.setInblack(1);
						// mutual_attention true gives relation 5, otherwise 4.
						if(relation){
							uf.setRelation(5);
						}else{
							uf.setRelation(4);
						}
						uf.setRelation_source(relation_source);
						// Entries are keyed by user id and later read back by index in
						// onPostExecute.
						slist.put(userid, uf);
					}
					return slist;
				}
			}else{
				// Any status other than 1 calls prePage on the shared page before the empty map is
				// returned.
				rv.getPage().prePage();
			}
		}
		return slist;
	}
	/**
	 * The network work runs in doInBackground and the list changes in onPostExecute, so friendList
	 * is only changed on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Boolean, Void, IndexHashMap> {
		boolean netcan;
		@Override
		protected IndexHashMap doInBackground(Boolean... params) {
			// Stored in a field so onPostExecute can tell a missing network apart from an empty
			// reply.
			netcan=Util.CheckNetwork(MalaDrList.this);
			IndexHashMap slist;
			if(!netcan){
				slist = new IndexHashMap();
			}else{
				slist = getData(params[0]);
			}
			// Polls every 50 ms until the list stops scrolling, so the rows are never changed in
			// the middle of a scroll.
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
			// With no network no request was made, so only a notice is shown.
			if(!netcan)
			{
				Util.unConfirmMsg(MalaDrList.this, "当前网络不可用,请设置");
			}
			else
			{
				int len=slist.size();
				if(slist.size()==0)
					;//暂无达人
				else
				{
					// Page 1 replaces the list and scrolls to the top, unless refreshing was
					// stopped.
					if (rv.getPage().getPage() == 1) {
						if (!rv.isStoprefresh()) {
							friendList.clear();
							rv.getListview().setSelection(0);
						}
					} else {
						// Later pages are appended, and the selection moves to the last old row.
						rv.getListview().setSelection(friendList.size()-1);
					}
					for (int i = 0; i < len; i++) {
						if (rv.isStoprefresh())
							break;
						UserFriend item=(UserFriend)slist.get(i);
						friendList.put(item.getUser_id(), item);
					}
					// A second pass queues portrait downloads after all items are in the list; the
					// "picrefresh" broadcast later redraws them.
					for(int i=0;i<len;i++)
					{
						if (rv.isStoprefresh())
							break;
						UserFriend item=(UserFriend)slist.get(i);
						//下载图片
						String url=item.getPortrait_url();
						String url_local=item.getPortrait_url_local();
						// Users with an empty portrait URL are skipped.
						if(!Util.isNull(url))
							BackPicThread.getInstance().add(url, url_local, MalaDrList.this, "1", item.getPortrait());
					}
				}
				Util.setMsg(mHandler, "info", null, 0);
			}
			// Runs on every path, including no network and empty results, so the refresh state
			// always ends.
			rv.finishRefresh();
			super.onPostExecute(slist);
		}
	}
}
