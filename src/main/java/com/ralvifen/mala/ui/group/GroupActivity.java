/*
 * Shows one group activity's details and the members who joined it, refreshes them from the
 * server, and lets the user join, leave or, as owner, manage it. onCreate reads the
 * GroupActivityBeen and MyGroup extras, falling back to empty instances, builds the member adapter
 * over groupa's member list, fills the labels and starts GetGroupInfoTask. Each inner AsyncTask
 * checks the network in onPreExecute, sends its request in doInBackground and returns "1" on
 * success or a message otherwise, which onPostExecute applies to groupa and the views or shows to
 * the user. Changes to groupa's member list are followed by notifyDataSetChanged, and a
 * "picrefresh" broadcast received while resumed does the same.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.MyView.MyListView;
import com.ralvifen.mala.ui.adapter.AcitvityMemberAdapter;
import com.ralvifen.mala.ui.common.Pic;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.ui.common.group.GroupActivityBeen;
import com.ralvifen.mala.ui.common.group.GroupMember;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GroupActivity extends BaseActivity implements View.OnClickListener{


	Button left_tv,right_tv;
	TextView aintro_tv,atime_tv,aadress_tv,ajoinnum_tv;
    MyListView amemberlv;
    AcitvityMemberAdapter adapter;
    
    GroupActivityBeen groupa;
    LinearLayout joinll;
    
    MyGroup mygroup;
    
    /**
     * Registered only between onResume and onPause; it redraws the member list when a "picrefresh"
     * broadcast arrives, so portraits queued with BackPicThread can show once saved.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			   adapter.notifyDataSetChanged();
		}
    };
	
	@Override
	protected void onResume() {
		super.onResume();
		 // The receiver is unregistered while paused, so redrawing here picks up anything that
		 // changed while the screen was not listening.
		 adapter.notifyDataSetChanged();
		IntentFilter filter = new IntentFilter();
		filter.addAction("picrefresh");
		registerReceiver(refreshReceiver, filter);
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Must stay paired with the registration in onResume; unregistering a receiver that is not
    	// registered throws IllegalArgumentException.
    	unregisterReceiver(refreshReceiver);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("圈子活动",this,R.layout.common_bt_left_right_title,R.layout.groupactivity);
		
        groupa=getIntent().getParcelableExtra("groupa");
        if (groupa==null) {
        	 groupa=new GroupActivityBeen();
		}
        mygroup=(MyGroup)getIntent().getParcelableExtra("mygroup");
        if (mygroup==null) {
        	mygroup=new MyGroup();
		}
		aintro_tv=(TextView)findViewById(R.id.aintro_tv);
		atime_tv=(TextView)findViewById(R.id.atime_tv);
		aadress_tv=(TextView)findViewById(R.id.aadress_tv);
		ajoinnum_tv=(TextView)findViewById(R.id.joinnum);
		amemberlv=(MyListView)findViewById(R.id.alist);
		amemberlv.setDividerHeight(1);
		// The adapter is built over the list from groupa.getMembers(); later code edits the list
		// returned by that same getter and then calls notifyDataSetChanged.
		adapter=new AcitvityMemberAdapter(this, groupa.getMembers());
		amemberlv.setAdapter(adapter);
		amemberlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// pos indexes groupa's member list directly; only the user_id is carried into the
				// UserFriend handed to Util.toUserInfo.
				GroupMember item=groupa.getMembers().get(pos);
				UserFriend uf=new UserFriend();
				uf.setUser_id(item.getUser_id());
				Util.toUserInfo(GroupActivity.this, uf);
			}
		});
		// Fills the labels from the intent data first, so the screen has content before the
		// network refresh finishes.
		setInfo();
        left_tv=(Button)findViewById(R.id.left);
        left_tv.setOnClickListener(this);
        right_tv=(Button)findViewById(R.id.right);
        // When getOwn() is 1 the right button opens the management menu; any other value hides it
        // and shows the join bar instead, so joinll is only found and assigned in this else
        // branch.
        if(mygroup.getOwn()==1){
        	right_tv.setOnClickListener(this);
        	right_tv.setText("管理");
        }else {
        	right_tv.setVisibility(View.GONE);
        	joinll=(LinearLayout)findViewById(R.id.joina_ll);
            joinll.setVisibility(View.VISIBLE);
            joinll.setOnClickListener(this);
		}
        // Started last because its onPostExecute calls setInfo and may touch joinll, both of which
        // must already be set up.
        new GetGroupInfoTask().execute();
	}

	/**
	 * Empty detail, time or address leaves the layout's existing text instead of blanking it; the
	 * member count label uses join_num, not the list size.
	 */
	private void setInfo() {
		if (!Util.isNull(groupa.getDetail())) { 
			aintro_tv.setText(groupa.getDetail());
		}
		if (!Util.isNull(groupa.getTime())) { 
			atime_tv.setText(groupa.getTime());
		}
		if (!Util.isNull(groupa.getAddress())) { 
			aadress_tv.setText(groupa.getAddress());
		}
		ajoinnum_tv.setText("已参加成员("+groupa.getJoin_num()+"人)");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.joina_ll:
			// A join_status of 1 makes this tap offer to leave through UnJoinTask; any other value
			// offers to join through JoinTask, and either request only runs after the dialog's
			// positive button.
			if(groupa.getJoin_status()==1) {
				new AlertDialog.Builder(GroupActivity.this)
				.setIcon(R.drawable.icon)
				.setMessage("你将取消参加此活动，确定么？")
				.setPositiveButton("确定",new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new UnJoinTask().execute();
					}
				})
				.setNegativeButton("取消", new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
			}else {
				new AlertDialog.Builder(GroupActivity.this)
				.setIcon(R.drawable.icon)
				.setMessage("确定要参加圈子活动么？")
				.setPositiveButton("确定",new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new JoinTask().execute();
					}
				})
				.setNegativeButton("取消", new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
			}
			break;
		case R.id.left:
			finish();
			break;
		case R.id.right:
			// The item positions map to the whichButton cases below: 0 create, 1 edit, 2 cancel
			// after a second confirmation, 3 notify; position 4 matches no case, so it only closes
			// the menu.
			new AlertDialog.Builder(this)
			.setTitle("管理")
			.setItems(new String[]{"创建新活动","编辑活动","取消活动","通知圈子活动","取消"},new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				switch (whichButton) {
				case 0:
					Intent ita=new Intent(GroupActivity.this,CreateGroupActivity.class);
					ita.putExtra("mygroup", mygroup);
					startActivity(ita);
					break;
				case 1:
					Intent intent=new Intent(GroupActivity.this,EidtGroupActivity.class);
					intent.putExtra("groupa", groupa);
					intent.putExtra("mygroup", mygroup);
					startActivity(intent);
					break;
				case 2:
					new AlertDialog.Builder(GroupActivity.this)
					.setIcon(R.drawable.icon)
					.setMessage("当前的活动将会被删除？删除后不可恢复")
					.setPositiveButton("删除",new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							 new CancelTask().execute();
						}
					})
					.setNegativeButton("取消", new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
					break;
				case 3:
					Intent intent3=new Intent(GroupActivity.this,NotifyGroupActivity.class);
					intent3.putExtra("groupa", groupa);
					intent3.putExtra("mygroup", mygroup);
					startActivity(intent3);
					break;
				}
			}
			}).show();
			break;
		}
	}
	
	private class GetGroupInfoTask extends AsyncTask<Void, Void, String> {
		boolean netcan;
		ArrayList<GroupMember> members = new ArrayList<GroupMember>();

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground; the flag decides whether a request is
			// made at all.
			netcan = Util.CheckNetwork(GroupActivity.this);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String err;
			// Results: the no-network message, "" when the response is empty or parsing throws,
			// "1" on success, or the server's error element, falling back to Constants.NETERROR
			// when that is empty.
			if (!netcan) {
				err = "当前网络不可用,请设置";
			} else {
				err = "";
				String url = NetConn.activityDetail(groupa.getId());
				String xml = NetConnection.getHtml(url, "utf-8");
				if (!Util.isNull(xml)){
					try {
						InputStream inStream = new ByteArrayInputStream(xml.getBytes());
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						// Entity references in the server's XML are left unexpanded while parsing.
						factory.setExpandEntityReferences(false);
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(inStream);
						Element root = document.getDocumentElement();
                        // A status of 1 means the detail fields and member elements below are
                        // present; any other value is treated as an error response.
                        int st=Util.toInt(Util.getValue(root, "status"));
                        if(st==1){
                        	int join_status=Util.toInt(Util.getValue(root, "join_status"));
                        	String id=Util.getValue(root, "id");
                    		String owner_id=Util.getValue(root, "owner_id");
                    		String detail=Util.getValue(root, "detail");
                    		String address=Util.getValue(root, "address");
                    		String add_explain=Util.getValue(root, "add_explain");
                    		String time=Util.getValue(root, "time");
                    		int join_num=Util.toInt(Util.getValue(root, "join_num"));
                    		double longitude=Util.toDouble(Util.getValue(root, "longitude"));
                    		double latitude=Util.toDouble(Util.getValue(root, "latitude"));
                    		
                    		// Members are collected into a fresh list that replaces groupa's list
                    		// on the UI thread, so a response with no member elements leaves it
                    		// empty. The count label comes from join_num, not from the list size.
                    		members.clear();//成员列表
                    		NodeList stopnotes = root.getElementsByTagName("member");
                    		for(int i = 0; i < stopnotes.getLength(); i++){
                    			Element stopNode = (Element) stopnotes.item(i);
                                String user_id=Util.getValue(stopNode, "user_id");
                                String user_name=Util.getValue(stopNode, "user_name");
                    			String portrait_url=Util.getValue(stopNode, "portrait_url");
                    			String portrait_id=Util.getValue(stopNode, "portrait_id");
                    			// Each member's small portrait gets a local path from user_id and
                    			// portrait_id, and a download to that path is queued on
                    			// BackPicThread; the adapter shows it after a later redraw.
                    			String filename_small = Util.getPicName_local_small(GroupActivity.this, user_id,portrait_id);
                    			Pic pic=new Pic();
                    			pic.setId(user_id);
                    			pic.setUrl_local(filename_small);
                    			pic.setUrl_remote(portrait_url);
                    			BackPicThread.getInstance().add(portrait_url,filename_small,GroupActivity.this,"1",portrait_id);
                    			GroupMember member=new GroupMember();
                    			member.setUser_id(user_id);
                    			member.setUser_name(user_name);
                    			member.setPortrait_url(portrait_url);
                    			member.setUrl_local(filename_small);
                    			members.add(member);
                    		}
                    		
                    		    // groupa's scalar fields are written here on the worker thread,
                    		    // but the shared member list is only replaced in onPostExecute on
                    		    // the UI thread, since the adapter reads that list.
                    		    groupa.setJoin_status(join_status);
                    		    groupa.setId(id);
                    		    groupa.setOwner_id(owner_id);
                    		    groupa.setDetail(detail);
                    		    groupa.setAddress(address);
                    		    groupa.setAdd_explain(add_explain);
                    		    groupa.setTime(time);
                    		    groupa.setJoin_num(join_num);
                    		    groupa.setLongitude(longitude);
                    		    groupa.setLatitude(latitude);
                    		    
                    		    err = "1";
                        } else{
							err = Util.getValue(root, "error");
							if (Util.isNull(err)) {
								err = Constants.NETERROR;
							}
						}
                        // Reached only when parsing succeeds; if an exception is thrown, the
                        // stream is not closed here.
                        inStream.close();
					} catch (Exception e) {
						e.printStackTrace();
						err = "";
					}
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String result) {
			// result is never null because every path in doInBackground assigns a String; results
			// other than "1" and "2" leave the screen as it was.
			if (result.equals("1")) {
				// Clearing and refilling the existing list, instead of swapping in a new one,
				// keeps the adapter and groupa looking at the same list.
				groupa.getMembers().clear();
				groupa.getMembers().addAll(members);
				setInfo();
				// Only non-owners have the join bar; its background switches between the leave and
				// join images by join_status.
				if (mygroup.getOwn()==0) {
					if(groupa.getJoin_status()==1){
						joinll.setBackgroundResource(R.drawable.qzdl_qxbm);
					}else {
						joinll.setBackgroundResource(R.drawable.qzdl_cjhd);
					}
				}
			}else if(result.equals("2")){
				finish();
			} 
			super.onPostExecute(result);
		}
	}
	//参加
	private class JoinTask extends AsyncTask<Void, Void, String> {
		boolean netcan;

		@Override
		protected void onPreExecute() {
			netcan = Util.CheckNetwork(GroupActivity.this);
			if (netcan) {
				// The progress dialog is shown and later dismissed under the same netcan
				// condition, so show and dismiss stay paired.
				mProgressDlg.show();
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String err;
			if (!netcan) {
				err = "当前网络不可用,请设置";
			} else {
				String xml = NetConn.joinActivity(groupa.getId());
				// The value from NetConn.joinActivity is passed to Info.getDirectData, whose table
				// gives "status" (1 means success) and "error".
				Hashtable ha = Info.getDirectData(xml,GroupActivity.this);
				if (Util.toInt(ha.get("status")) == 1) {
					err = "1";
				} else {
					err = Util.getUnNull(ha.get("error"));
					if (Util.isNull(err)) {
						err = Constants.NETERROR;
					}
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("1")){
				Util.unConfirmMsg(GroupActivity.this, "你已加入圈子活动!");
				joinll.setBackgroundResource(R.drawable.qzdl_qxbm);
				 // On success the current user is added locally from Constants.myInfo, using the
				 // same small portrait path scheme as GetGroupInfoTask, instead of refetching the
				 // member list.
				 GroupMember members=new GroupMember();
	     			members.setUser_id(Constants.myInfo.getUser_id());
	     			members.setUser_name(Constants.myInfo.getNickname());
	     			members.setPortrait_url(Constants.myInfo.getPortrait_url());
	     			String filename_small = Util.getPicName_local_small(GroupActivity.this, Constants.myInfo.getUser_id(),Constants.myInfo.getPortrait_id());
	     			members.setUrl_local(filename_small);
	     			 groupa.getMembers().add(members);
				     groupa.setJoin_status(1);
		             adapter.notifyDataSetChanged();
			} else {
				Util.unConfirmMsg(GroupActivity.this, result);
			}
			if (netcan) {
				mProgressDlg.dismiss();
			}
			super.onPostExecute(result);
		}
	}
	
	//退出
	private class UnJoinTask extends AsyncTask<Void, Void, String> {
		boolean netcan;

		@Override
		protected void onPreExecute() {
			netcan = Util.CheckNetwork(GroupActivity.this);
			if (netcan) {
				mProgressDlg.show();
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String err;
			if (!netcan) {
				err = "当前网络不可用,请设置";
			} else {
				String xml = NetConn.canceljoinActivity(groupa.getId());
				Hashtable ha = Info.getDirectData(xml,GroupActivity.this);
				if (Util.toInt(ha.get("status")) == 1) {
					err = "1";
				} else {
					err = Util.getUnNull(ha.get("error"));
					if (Util.isNull(err)) {
						err = Constants.NETERROR;
					}
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("1")){
				Util.unConfirmMsg(GroupActivity.this, "你已退出圈子活动!");
				joinll.setBackgroundResource(R.drawable.qzdl_cjhd);
				// Drops entries whose user_id equals the current user's id from the shared member
				// list before the redraw.
				for (int i = 0; i < groupa.getMembers().size(); i++) {
					GroupMember itm=groupa.getMembers().get(i);
                    String myid=Constants.myInfo.getUser_id();
					if(itm.getUser_id().equals(myid)){
						groupa.getMembers().remove(i);
					}
				}
				 // Resetting join_status to 0 makes the next tap on the join bar offer to join
				 // again.
				 groupa.setJoin_status(0);
		         adapter.notifyDataSetChanged();
			} else {
				Util.unConfirmMsg(GroupActivity.this, result);
			}
			if (netcan) {
				mProgressDlg.dismiss();
			}
			super.onPostExecute(result);
		}
	}
	//取消活动
	private class CancelTask extends AsyncTask<Void, Void, String> {
		boolean netcan;

		@Override
		protected void onPreExecute() {
			netcan = Util.CheckNetwork(GroupActivity.this);
			if (netcan) {
				mProgressDlg.show();
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String err;
			if (!netcan) {
				err = "当前网络不可用,请设置";
			} else {
				// Same request pattern as JoinTask; a status of 1 means the activity was removed
				// on the server.
				String xml = NetConn.cancelGroupActivity(groupa.getId());
				Hashtable ha = Info.getDirectData(xml,GroupActivity.this);
				if (Util.toInt(ha.get("status")) == 1) {
					     err = "1";
				} else {
					err = Util.getUnNull(ha.get("error"));
					if (Util.isNull(err)) {
						err = Constants.NETERROR;
					}
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("1")){
				Util.unConfirmMsg(GroupActivity.this, "取消成功!");
				// The activity no longer exists on the server, so the screen closes after the
				// toast; the dialog is still dismissed below.
				finish();
			} else {
				Util.unConfirmMsg(GroupActivity.this, result);
			}
			if (netcan) {
				mProgressDlg.dismiss();
			}
			super.onPostExecute(result);
		}
	}
}
