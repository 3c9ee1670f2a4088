/*
 * Lists the members of one group in a paged pull-to-refresh list and lets the group owner remove
 * or report members. GetDataTask calls getData off the main thread, merges the returned page into
 * friendList on the main thread and posts TYPE_REFRESH to mHandler. The handler redraws the list
 * and drops the footer on the last page. The group comes from the "mygroup" intent extra, the
 * current page lives in rv's Page, and the static maxPage holds the last reported page count.
 * Removal and reporting run in their own tasks, which share mProgressDlg and show their results as
 * messages.
 */
package com.ralvifen.mala.ui.group;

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
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.MyView.RefreshableListView;
import com.ralvifen.mala.ui.adapter.SurroundAdapter;
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.Page;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;
import java.util.Vector;

public class GroupMemberList  extends BaseActivity  implements View.OnClickListener{
	/**
	 * Starts at -1, meaning no page count is known yet. Because it is static, a later instance
	 * starts from the count of the previous list, which onCreate copies into page.
	 */
	public static int maxPage = -1;
	Button left_tv, right_tv;
	RefreshableListView rv;
	SurroundAdapter adapter;
	public IndexHashMap friendList = new IndexHashMap();
	Page page = new Page();
	MyGroup mygroup;
	
	/**
	 * Registered in onResume and unregistered in onPause, so it only redraws the list on a
	 * "picrefresh" broadcast while the activity is in front.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {  
		@Override  
		public void onReceive(Context context, Intent intent) {  

		    GroupMemberList.this.adapter.notifyDataSetChanged();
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

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("圈子成员列表", this, R.layout.common_bt_left_right_title, R.layout.friend_main);
		// A missing extra falls back to an empty MyGroup, so the later getId and getOwn calls
		// still have an object to read.
		mygroup = this.getIntent().getParcelableExtra("mygroup");
		if(mygroup==null)
			mygroup = new MyGroup();
		
		rv = (RefreshableListView) findViewById(R.id.refresh_root);
		page.setMaxpage(maxPage);
		rv.setPage(page);
		
		adapter = new SurroundAdapter(this,
				friendList,true);

		rv.setListview((ListView) findViewById(R.id.def_list), adapter,
				true);
		// Each refresh or next-page request starts a new GetDataTask; getData reads the page
		// number to load from rv's Page.
		rv.setRefreshListener(new RefreshableListView.RefreshListener() {

			@Override
			public void onRefresh(RefreshableListView rv) {

				new GetDataTask()
						.execute(new Boolean[] { false });
			}
		});
		rv.getListview()
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						UserFriend item = (UserFriend) friendList
								.get(pos);
						Util.toUserInfo(GroupMemberList.this, item);
					}
				});
		// Only the owner (getOwn of 1) gets the remove and report menu; onContextItemSelected
		// handles its two items.
		if(mygroup.getOwn()==1){
			rv.getListview().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {
			    	menu.setHeaderTitle("标记");
			    	menu.add(0,R.id.remove,0,"移出圈子");
			    	menu.add(0,R.id.jb,0,"移除并举报");
				}
				
			});
		}

		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("排序");
		right_tv.setVisibility(View.GONE);

		rv.actRefresh(true);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left:
			finish();
			break;
		}
	}

	private final byte TYPE_REFRESH = 0;
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				// The footer is dropped once the current page reaches the reported maximum, for
				// example page 3 of 3 but not page 2 of 3. The maxPage >= 0 check keeps it while
				// no count has arrived, because a maximum of -1 would let any page pass.
				if (rv.getPage().getPage() >= rv.getPage()
						.getMaxpage()&&maxPage>=0) {
					rv.removeFootView();
				}
				break;
			default:;
			}
			super.handleMessage(msg);
		}
	};

	private class GetDataTask extends
			AsyncTask<Boolean, Void, IndexHashMap> {
		boolean netcan;

		@Override
		protected IndexHashMap doInBackground(Boolean... params) {
			// Network state is checked on the worker thread. Without a connection an empty map is
			// returned and onPostExecute shows a warning instead of touching the list.
			netcan = Util.CheckNetwork(GroupMemberList.this);
			IndexHashMap slist;
			if (!netcan) {
				slist = new IndexHashMap();
			} else {
				slist = getData(params[0]);
			}
			// Polls every 50 ms until the list stops scrolling, so new rows are not applied in the
			// middle of a scroll.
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
				Util.unConfirmMsg(GroupMemberList.this, "当前网络不可用,请设置");
			}else {
				int len = slist.size();
				if (slist.size() == 0) {

				} else {
					// A first page replaces the list unless the refresh was stopped. A later page
					// keeps the existing rows and selects the last one before appending.
					if (rv.getPage().getPage() == 1) {
						if (!rv.isStoprefresh()) {
							friendList.clear();
							rv.getListview().setSelection(0);
						}
					} else {
						rv.getListview().setSelection(
								friendList.size() - 1);
					}

					int i;
					// Items are keyed by user id. Both loops stop as soon as the refresh is
					// stopped, which can leave a partial page.
					for (i = 0; i < len; i++) {
						if(rv.isStoprefresh()){
							break;
						}
						UserFriend item = (UserFriend) slist.get(i);
						friendList.put(item.getUser_id(), item);
					}
					for (i = 0; i < len; i++) {
						if(rv.isStoprefresh()){
							break;
						}
						UserFriend item = (UserFriend) slist.get(i);
						String url = item.getPortrait_url();
						String url_local = item.getPortrait_url_local();
						// Portraits are queued for background download only when a remote URL is
						// present.
						if (!Util.isNull(url)) {
							BackPicThread.getInstance().add(url,
									url_local, GroupMemberList.this, "1", item.getPortrait());
						}
					}

				}

				// The redraw goes through mHandler even for an empty page, so the footer check
				// still runs.
				Util.setMsg(mHandler, "info", null, TYPE_REFRESH);
			}

			rv.finishRefresh();
			super.onPostExecute(slist);
		}
	}
	
	/**
	 * Requests the current page from the server and turns each itemlist entry into a UserFriend
	 * keyed by user id. On status 1 it stores maxpage in both rv's Page and the static maxPage. On
	 * any other status it steps the page counter back with prePage, so the same page is requested
	 * next time. A stop request in the middle of the loop discards everything read so far and
	 * returns an empty map.
	 */
	private IndexHashMap getData(boolean firstin) {
		IndexHashMap slist = new IndexHashMap();
		String url = NetConn.groupmemberlist(
				mygroup.getId(), rv.getPage().getPage(), rv.getPage().getPagesize());
		Hashtable data = Info.getDirectData(url, this);
		int st = Util.toInt(data.get("status"));
		if (st == 1) {
			int crpage = rv.getPage().getPage();
			int maxpage = Util.toInt(Util.getUnNull(data.get("maxpage")));
			rv.getPage().setMaxpage(maxpage);
			maxPage = maxpage;
			Vector list = (Vector) data.get("itemlist");
			if (list != null && list.size() > 0) {
				int len = list.size();
				for (int i = 0; i < len; i++) {
					if(rv.isStoprefresh()){
						slist = new IndexHashMap();
						return slist;
					}
					Hashtable itemData = (Hashtable) list.elementAt(i);
					UserFriend uf = new UserFriend();

					String userid = Util.getUnNull(itemData.get("user_id"));
					int type = Util.toInt(itemData.get("type"));
					String name = Util.getUnNull(itemData.get("name"));
					int sex = Util.toInt(itemData.get("sex"));	
					String birthday = Util.getUnNull(itemData.get("birthday"));
					String signature = Util.getUnNull(itemData.get("signature"));
					double longitude = Util.toDouble(itemData.get("longitude"));
					double latitude = Util.toDouble(itemData.get("latitude"));
					String place_distance = Util.getUnNull(itemData.get("place_distance"));
					String place_time = Util.getUnNull(itemData.get("place_time"));
					String login_time = Util.getUnNull(itemData.get("login_time"));
					String portrait_url = Util.getUnNull(itemData.get("portrait_url"));
					String portrait = Util.getUnNull(itemData.get("portrait"));
					String portrait_url_local = Util.getPicName_local_small(this, userid, portrait);
					String photo_num = Util.getUnNull(itemData.get("photo_num"));
					boolean relation = Util.toBoolean(itemData.get("mutual_attention"));
					int relation_source = Util.toInt(itemData.get("relation_source"));
					
					// Queues each portrait with BackPicThread as it is parsed; onPostExecute also
					// queues those that have a non-empty URL.
					BackPicThread.getInstance().add(portrait_url,
							portrait_url_local, this, "1", portrait);
						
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
					
					// A true mutual_attention marks the member as followed both ways (infollow 1,
					// relation 5); otherwise only innotice 1 and relation 2 are set.
					if(relation){
						uf.setInfollow(1);
						uf.setInnotice(1);
						uf.setRelation(5);
					}
					else{
						uf.setInnotice(1);
						uf.setRelation(2);
					}

					slist.put(userid, uf);
				}
			}
		} else {
			rv.getPage().prePage();
		}
		return slist;
	}
	
	@Override  
	public boolean onContextItemSelected(MenuItem item) {  
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();  
	    final int pos = info.position;  
	    switch (item.getItemId()) {  
	    case R.id.remove: 
	    	UserFriend uf = (UserFriend) friendList.get(pos);
			// The menu is only offered to the owner, so an id equal to the signed-in user's id is
			// the owner's own row. It is refused with a message and never sent to the server.
			if(!uf.getUser_id().equals(Constants.myInfo.getUser_id()))
				new RemoveMemberTask().execute(new String[]{uf.getUser_id()});
			else
				Util.unConfirmMsg(this, "圈主不能移除自己。如果要解散圈子，请返回点击设置管理选择解散圈子");
			break;
		case R.id.jb: 
			// read before the removal below shifts the rows
			final UserFriend uf2 = (UserFriend) friendList.get(pos);
			//对话框
	    	new AlertDialog.Builder(this).setTitle("举报该用户")
	    		.setItems(R.array.report_array, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	// which is the index of the chosen label in report_array and selects the
	                	// value at the same index in report_value_array, so the two arrays must
	                	// stay aligned.
	                	String[] items = getResources().getStringArray(R.array.report_value_array);
	                    new ReportTask().execute(new String[]{uf2.getUser_id(), items[which]});
	                }
	            })
	            .show();
	    	// show() does not block, so the member is removed right away, before a report reason
	    	// is chosen.
			if(!uf2.getUser_id().equals(Constants.myInfo.getUser_id()))
				new RemoveMemberTask().execute(new String[]{uf2.getUser_id()});
			else
				Util.unConfirmMsg(this, "圈主不能移除自己。如果要解散圈子，请返回点击设置管理选择解散圈子");
			break;
	    }  
	    return super.onContextItemSelected(item);  
	}
	
	/**
	 * Returns "1" on success. Otherwise it returns the text to show: the server's error, or a
	 * generic retry message when that error is empty or the call throws.
	 */
	private class RemoveMemberTask extends AsyncTask<String, Void, String> {
		boolean netcan;
		String removedId;
		@Override
		protected void onPreExecute() {
			// The network check runs here on the main thread, and the dialog is shown only when it
			// passes. The same flag guards dismiss, so show and dismiss stay paired.
			netcan = Util.CheckNetwork(GroupMemberList.this);
			if(netcan)
				mProgressDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String err;
			if(!netcan){
				err = "当前网络不可用,请设置";
			}else{
				try {
					String url = NetConn.removememberfromgroup(mygroup.getId(), params[0]);
					Hashtable data = Info.getDirectData(url,GroupMemberList.this);
					// A missing status counts as failure, as does any value other than "1".
					String status = (String) data.get("status");
					if (!Util.isNull(status) && status.equals("1")) {
						err = "1";
						// The entry is removed from friendList in onPostExecute, which then
						// posts TYPE_REFRESH to redraw the list.
						removedId = params[0];
					}else{
						err = Util.getUnNull(data.get("error"));
						if(Util.isNull(err)){
							err = "失败，请重试！";
						}
					}
				} catch (Exception e) {
					err = "失败，请重试！";
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String result) {
			if(result.equals("1")){
				friendList.remove(removedId);
				Util.setMsg(mHandler, "info", null, TYPE_REFRESH);
			}else{
				Util.unConfirmMsg(GroupMemberList.this, result);
			}
			if(netcan)
				mProgressDlg.dismiss();
			super.onPostExecute(result);
		}
	}
	
	//举报
	private class ReportTask extends AsyncTask<String, Void, String> {
		boolean netcan;
		@Override
		protected void onPreExecute() {
			netcan = Util.CheckNetwork(GroupMemberList.this);
			if(netcan)
				mProgressDlg.show();
			super.onPreExecute();
		}

		/**
		 * Reports user params[0] with reason value params[1]. It follows the same "1"-or-message
		 * result rule and netcan-guarded dialog as RemoveMemberTask.
		 */
		@Override
		protected String doInBackground(String... params) {
			String err;
			if(!netcan){
				err = "当前网络不可用,请设置";
			}else{
				try {
					String url = NetConn.report(params[0], params[1]);
					Hashtable data = Info.getDirectData(url,GroupMemberList.this);
					String status = (String) data.get("status");
					if (!Util.isNull(status) && status.equals("1")) {
						err = "1";
					}else{
						err = Util.getUnNull(data.get("error"));
						if(Util.isNull(err)){
							err = "举报失败，请重试！";
						}
					}
				} catch (Exception e) {
					err = "举报失败，请重试！";
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String result) {
			if(result.equals("1")){
				Util.unConfirmMsg(GroupMemberList.this, "举报成功");
			}else{
				Util.unConfirmMsg(GroupMemberList.this, result);
			}
			if(netcan)
				mProgressDlg.dismiss();
			super.onPostExecute(result);
		}
	}
}
