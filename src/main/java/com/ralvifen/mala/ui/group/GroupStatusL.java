/*
 * Lists circle activity messages stored in the local database under a fixed key, ten per page, in
 * a RefreshableListView. Each refresh runs GetDataTask, which reads one page, waits for scrolling
 * to stop and merges the rows into historylist. It then starts GetUserInfoTask to fetch missing
 * sender and circle avatars from the server. The right button clears the stored activity for the
 * current user, and the shown list, after a confirmation. The tasks here change historylist only
 * in onPostExecute; background work reads a copy or returns new data.
 */
package com.ralvifen.mala.ui.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.MyView.RefreshableListView;
import com.ralvifen.mala.ui.adapter.GroupStatusAdapter;
import com.ralvifen.mala.ui.common.ChatDetail;
import com.ralvifen.mala.ui.common.Page;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

import java.util.ArrayList;
import java.util.Hashtable;

public class GroupStatusL extends BaseActivity implements View.OnClickListener,View.OnTouchListener  {
	/**
	 * Public and static, so whatever value it holds when the screen is created is what the Page
	 * gets as its maximum.
	 */
	public static int maxPage = -1;

	Button left_tv,right_tv;//返回

	RefreshableListView rv;//聊天记录列表
	GroupStatusAdapter adapter;

	ArrayList<ChatDetail> historylist=new ArrayList<ChatDetail>();//聊天记录列表
	Page page = new Page();
	/**
	 * Rows per page; it also sets the read offset in GetDataTask.
	 */
	private byte pagesize=10;
	@Override
	protected void onResume() {
		super.onResume();
		rv.actRefresh(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setTitle("圈子动态", this, R.layout.common_bt_left_right_title,R.layout.group_status_list);
		
		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		
		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("清空");
		
		//聊天记录列表
		rv=(RefreshableListView)findViewById(R.id.refresh_root);
		page.setMaxpage(maxPage);
		page.setPagesize(pagesize);
		rv.setPage(page);
		adapter=new GroupStatusAdapter(this, historylist,mProgressDlg);
		rv.setListview((ListView) findViewById(R.id.def_list), adapter, true);
		// Refresh requests from the list start GetDataTask, which reads the current page number
		// from rv.getPage().
		rv.setRefreshListener(new RefreshableListView.RefreshListener() {
			public void onRefresh(RefreshableListView view) {
				new GetDataTask().execute();
			}
		});
		
		rv.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

			}
		});
	}
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left:
			finish();
			break;
		case R.id.right:
			new AlertDialog.Builder(this).setIcon(R.drawable.icon).
				setMessage("确认删除所有圈子动态吗？").setPositiveButton(
					"删除", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							new DeleteTask().execute();
						}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}
	            }).show();
			break;
		}
	}
	

	/**清空圈子动态*/
	private class DeleteTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The talk id for the fixed key is looked up first, and only that talk's rows for the
			// logged-in user are deleted.
			String talk_id=DBUtils.getTalk_id(GroupStatusL.this,"999980023");
			String sql="DELETE FROM talk_content where talk_id='"+
			talk_id+"' and user_id='"+Constants.myInfo.getUser_id()+"'";
			DBUtils.operateSql(sql, GroupStatusL.this, true);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The shown list is emptied only after the delete has run, on the UI thread.
			historylist.clear();
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
		
	}
	
	
	
	/**异步加载数据*/
	private class GetDataTask extends AsyncTask<Void, Void,ArrayList<ChatDetail>> {
		/**
		 * Rows are read newest first from offset (page-1)*pagesize. For example, page 3 with size
		 * 10 skips 20 rows and reads the next 10.
		 */
		@Override
		protected ArrayList<ChatDetail> doInBackground(Void... params) {
			//从数据库取历史数据
			ArrayList<ChatDetail> list=DBUtils.getMsg(GroupStatusL.this,"999980023",
					((rv.getPage().getPage() - 1) * rv.getPage().getPagesize()),
					rv.getPage().getPagesize(),"desc");
			// The task then polls every 50 ms until the list stops scrolling, so the adapter is
			// not changed mid-scroll.
			boolean scrolling = rv.isScrolling();
			while (scrolling) {//当还没有滑动结束时，等待50毫秒，然后再次获取是否滑动结束
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				scrolling = rv.isScrolling();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<ChatDetail> list) {
			// Page 1 replaces the list; later pages are inserted before what is already shown.
			if (rv.getPage().getPage() <= 1) {//第一页
				historylist.clear();
			} 
			int len=list.size();
			// Each page arrives newest first and each item is inserted at the front, so items run
			// oldest to newest.
			for(int i=0;i<len;i++){
				ChatDetail cd=list.get(i);
				// Trace: a page read as c,b,a becomes a,b,c; an older page z,y,x then gives
				// x,y,z,a,b,c.
				historylist.add(0,cd);
			}
			rv.finishRefresh();
			// An empty page shows the end-of-list hint.
			if(list.size()==0){
				Util.unConfirmMsg(GroupStatusL.this, "已经是最后一条了~");
			}
			adapter.notifyDataSetChanged();
			// The avatar lookup runs after every load, over all rows shown, not only the new page.
			new GetUserInfoTask().execute();
			super.onPostExecute(list);
		}
	}
	
	/**获取用户信息*/
	private class GetUserInfoTask extends AsyncTask<Void, Void, Void>{
		private ArrayList<ChatDetail> items;
		private UserFriend[] ufs;
		private MyGroup[] groups;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The copy is taken on the UI thread so the background loop is not affected by later
			// changes to historylist. It holds the same ChatDetail objects, so the setters in
			// onPostExecute reach the shown rows. ufs and groups line up with it by index and stay
			// null where nothing was fetched.
			items=new ArrayList<ChatDetail>(historylist);
			ufs=new UserFriend[items.size()];
			groups=new MyGroup[items.size()];
		}

		@Override
		protected Void doInBackground(Void... params) {
			for(int i=0;i<items.size();i++){
				try{
					ChatDetail si=items.get(i);
					//获取头像小图		
					String ids=si.getFrom_user_id();
					// from_user_id holds the sender id and the circle id separated by the first
					// comma; for example, "12,34" gives fromid "12" and groupid "34". Without a
					// comma, substring throws and the empty catch skips that row.
					int idx=ids.indexOf(",");
					String fromid=ids.substring(0,idx);
					String groupid=ids.substring(idx+1);
					
		    		UserFriend uf=si.getUf();
		    		// A sender without a portrait is fetched from the server and kept only if the
		    		// reply had a user id; otherwise the known portrait is queued for download
		    		// first.
		    		if(Util.isNull(uf.getPortrait())){//用户信息没有头像
		    			UserFriend getuf=getUserFriend(fromid);
		    			if(!Util.isNull(getuf.getUser_id())){
		    				ufs[i]=getuf;
		    			}
		    		}else{
						BackPicThread.getInstance().add2first(uf.getPortrait_url(), 
								uf.getPortrait_url_local(),
								GroupStatusL.this,"1",uf.getPortrait());
		    		}
		    		
		    		
		    		//获取群组头像小图
		    		MyGroup mygroup=si.getGroup();
		    		// Same rule for the circle: with no head url it is fetched and kept only if it
		    		// has an id; otherwise its picture is queued.
		    		if(Util.isNull(mygroup.getHead_url())){//圈子信息没有头像
		    			MyGroup getuf=Info.getGroup(groupid,GroupStatusL.this,new MyGroup());
		    			if(!Util.isNull(getuf.getId())){
		    				groups[i]=getuf;
		    			}
		    		}else{
						BackPicThread.getInstance().add2first(mygroup.getHead_url(), 
								mygroup.getHead_url_local(),
								GroupStatusL.this,"1",mygroup.getHead_url());
		    		}
				}catch(Exception e){
					
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			for(int i=0;i<items.size();i++){
				// Fetched data is applied here, slot by slot on the UI thread, and then the
				// adapter redraws once.
				if(ufs[i]!=null){
					items.get(i).setUf(ufs[i]);
				}
				if(groups[i]!=null){
					items.get(i).setGroup(groups[i]);
				}
			}
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
	
	/**获取用户信息*/
	private UserFriend getUserFriend(String ufid){
		// Blocking network call, made from GetUserInfoTask.doInBackground. On a null map or a
		// status other than "1", the UserFriend is returned with no fields set, and the caller
		// treats that as no result through Util.isNull on its user id.
		UserFriend uf=new UserFriend();
		Hashtable ha=Info.getDirectData(NetConn.getUserInfo(ufid,0),this);
		if(ha==null||ha.get("status")==null||!ha.get("status").equals("1")){
		}else{
			Util.getUnNull(ha.get("portrait_id"));
			String portrait = Util.getUnNull(ha.get("portrait_id"));
			String portrait_url = Util.getUnNull(ha.get("portrait_url"));
			// The local file name is built from the user id and portrait id, and getRemotePic is
			// then called with the remote url and that name.
			String portrait_url_local = Util.getPicName_local_small(this,ufid, portrait);
			uf.setUser_id(ufid);
			uf.setPortrait_url(portrait_url);
			uf.setPortrait_url_local(portrait_url_local);
			uf.setPortrait(portrait);
			Util.getRemotePic(portrait_url, portrait_url_local, this,false,null);
		}
		return uf;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		// Pressed views get the click colour and lose it on release. Returning false lets the
		// event continue to other handlers, such as click listeners.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			v.setBackgroundColor(getResources().getColor(R.color.button_click));
		}else if(event.getAction()==MotionEvent.ACTION_UP){
			v.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
		return false;
	}
	
}
