/*
 * Lists the user's stored conversations, binding one adapter to the shared chatlist that mHandler
 * refills from the database whenever refresh is called. onCreate and each refill start a
 * GetUserInfoTask. The task works on a copy of the list, fetches missing friend profiles or group
 * details over the network, queues avatar downloads, and then redraws the list. Tapping a row
 * clears its unread count, sends receive reports for one-to-one sessions and opens the matching
 * chat screen; a long press offers deletion. A "picrefresh" broadcast, received only between
 * onResume and onPause, redraws the rows.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.adapter.ChatAdapter;
import com.ralvifen.mala.ui.common.TalkSession;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.ui.group.GroupStatusL;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.MalaLog;
import com.ralvifen.mala.utils.Util;
import com.torvevel.business.im.server.message.factory.IMRequestFactory;

import java.util.ArrayList;
import java.util.Hashtable;

public class Chat_main extends BaseActivity implements View.OnClickListener{

	ListView list_lv = null;
	ChatAdapter adapter;
	Button left_tv, right_tv;
	TextView title;
	private MainSocketClient socketClient;
	/**
	 * Shared by the adapter, the handler and the task; it is never reassigned, so
	 * DBUtils.getTalkSession refills this same object and the adapter keeps seeing it.
	 */
	private ArrayList<TalkSession> chatlist = new ArrayList<TalkSession>();
	

	
	
	@Override
	protected void onResume() {
		super.onResume();
		// 刷新消息列表
		adapter.notifyDataSetChanged();
		// Registered here and unregistered in onPause, so each register has a matching unregister
		// and pictures refresh only while the screen is in front.
		IntentFilter filter = new IntentFilter();
		filter.addAction("picrefresh");
		this.registerReceiver(refreshReceiver, filter);
	}
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(refreshReceiver);
	}
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			adapter.notifyDataSetChanged();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		socketClient = MainSocketClient.getInstance();
		
		// 设置标题栏
		setTitle("对话", this, R.layout.common_bt_left_right_title,
				R.layout.chat_main);
		menudeal(this);
		title = (TextView) findViewById(R.id.title);

		// list
		list_lv = (ListView) findViewById(R.id.chatlist);
		// The adapter reads chatlist directly, so any change to that list shows only after
		// notifyDataSetChanged.
		adapter = new ChatAdapter(Chat_main.this, chatlist);
		list_lv.setAdapter(adapter);
		list_lv.setCacheColorHint(0);
		list_lv.setDivider(getResources().getDrawable(R.drawable.gline));

		
		list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				toChat(pos);
			}

		});
		list_lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("标记");
				// This item id must match the case handled in onContextItemSelected.
				menu.add(0, R.id.deletetalksession, 0, "删除");
			}

		});
		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		left_tv.setBackgroundResource(R.drawable.nav_btn_bg1);
		left_tv.setText("添加");

		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setVisibility(View.GONE);
		
		// Starts loading profiles and pictures for whatever chatlist holds now; the handler starts
		// another run after every reload.
		new GetUserInfoTask().execute();
	}

	/**
	 * 进入对话
	 * @param pos
	 */
	private void toChat(int pos){
		TalkSession item = chatlist.get(pos);
		// The first character of talk_id picks the session kind: 0 sends receive reports and
		// fetches friend profiles, 1 carries a MyGroup, and 3 opens GroupStatusL. For example, a
		// talk_id of "0123" gives 0.
		int grouptype = Util.toInt(item.getTalk_id().substring(0,1));
		if (item.getUnread() > 0) {
			// Single quotes in both ids are doubled so each SQL string literal stays closed; only
			// this user's row for the session is reset.
			String sql = "update talk_session set unread=0 where talk_id='"
					+ item.getTalk_id().replace("'", "''") + "' and user_id='"
					+ Constants.myInfo.getUser_id().replace("'", "''") + "'";
			DBUtils.operateSql(sql, Chat_main.this, true);
			String[] msgids = DBUtils.getMsgIds(this, item.getTalk_id());
			// Sends one receive report per stored message id of this session. This happens only
			// when the session had unread messages.
			// 群会话的to_id是群号, 不是发送者; 群消息在收到时已按发送者回执过
			for(int i=0; grouptype == 0 && i<msgids.length;i++){
				socketClient.sendMsg(
						IMRequestFactory.createReceiveReportNotificationMessage(item.getTo_id()+"", msgids[i], grouptype, item.getTo_id()));
			}
			// Both notification cleanups run only when the session had unread messages; the
			// notifications map is keyed by to_id as a string.
			Util.cancelNotification(Chat_main.this, R.string.app_name);
			Constants.notifications.remove(item.getTo_id()+"");
		}

		// A blocked session (block 1) opens the chat with the flag set and no group, whatever its
		// kind.
		if(item.getBlock() == 1){
			Util.toChat(Chat_main.this, item.getFriend(), true,null);
		}else{
			if(grouptype == 3){
				Intent intent = new Intent(Chat_main.this, GroupStatusL.class);
				startActivity(intent);
			}else{
				Util.toChat(Chat_main.this, item.getFriend(), false,item.getMygroup());
			}
		}
	}
	
	@Override
	public void refresh(byte type) {
		// 主页面刷新数据
		Util.setMsg(mHandler, "info", null, 1);
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Reloads chatlist first, so the task started below copies the fresh contents.
			DBUtils.getTalkSession(Chat_main.this, chatlist, true);
			if (chatlist.size() == 0) {
				Util.unConfirmMsg(Chat_main.this, "亲，你还没有对话哦！");
			}
			
			new GetUserInfoTask().execute();
			adapter.notifyDataSetChanged();
			// The session count appears in the title only when login_midu is 2; any other value
			// shows the connecting text.
			if (Constants.login_midu == 2) {
				title.setText("对话(" + chatlist.size() + ")");
			} else {
				title.setText("正在联网...");
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int pos = info.position;
		TalkSession cd = null;
		if (pos >= 0) {
			cd = chatlist.get(pos);
		}
		switch (item.getItemId()) {
		case R.id.deletetalksession:
			// Only the stored session is removed here; chatlist and the adapter are left as they
			// are.
			DBUtils.delete_talksession(Chat_main.this, cd.getTalk_id());
			break;
		}

		return super.onContextItemSelected(item);
	}
	
	/**
	 * Fetches one user's profile over the network and is called from GetUserInfoTask's background
	 * thread. Unless the reply has status "1", it returns an empty UserFriend without a user_id,
	 * which callers check to tell failure from success. On success it also queues the avatar
	 * download first in BackPicThread and stores the profile through addtoSurrounding.
	 */
	private UserFriend getUserFriend(String ufid) {
		UserFriend uf = new UserFriend();
		Hashtable ha = Info.getDirectData(
				NetConn.getUserInfo(ufid, 0), Chat_main.this);

		if (ha != null && ha.get("status") != null
				&& ha.get("status").equals("1")) {
			Util.getUnNull(ha.get("portrait_id"));
			int type = 1;
			String name = Util.getUnNull(ha.get("name"));
			int sex = Util.toInt(ha.get("sex"));
			String birthday = Util.getUnNull(ha.get("birthday"));
			String signature = Util.getUnNull(ha.get("signature"));
			double longitude = Util.toDouble(ha.get("longitude"));
			double latitude = Util.toDouble(ha.get("latitude"));
			String place_distance = Util.getUnNull(ha.get("place_distance"));
			String place_time = Util.getUnNull(ha.get("place_time"));
			String login_time = Util.getUnNull(ha.get("login_time"));
			String portrait = Util.getUnNull(ha.get("portrait_id"));
			String portrait_url = Util.getUnNull(ha.get("portrait_url"));
			String portrait_url_local = Util.getPicName_local_small(
					Chat_main.this, ufid, portrait);

			int relation = Util.toInt(ha.get("relation"));

			BackPicThread.getInstance().add2first(portrait_url,
					portrait_url_local, Chat_main.this, "1", portrait);

			uf.setUser_id(ufid);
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

			// relation sets flags: 2 gives innotice, 3 infollow, 4 inblack, and 5 both infollow
			// and innotice; any other value sets none.
			switch (relation) {
			case 2:
				uf.setInnotice(1);
				break;
			case 3:
				uf.setInfollow(1);
				break;
			case 4:
				uf.setInblack(1);
				break;
			case 5:
				uf.setInfollow(1);
				uf.setInnotice(1);
				break;
			}
			// A storage failure is only logged; the filled UserFriend is still returned.
			try{
				DBUtils.addtoSurrounding(uf, Chat_main.this, null);
			}catch (Exception e){
				MalaLog.e("getUserFriend error ufid="+ufid);
			}
			
		}
		return uf;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.left:
			Intent intent = new Intent(Chat_main.this, AddFriend.class);
			startActivity(intent);
			break;
		}
	}
	
	private class GetUserInfoTask extends AsyncTask<Void, Void, Void> {

		private ArrayList<TalkSession> sessions;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Copied on the main thread before the background run, so a reload of chatlist during
			// the run leaves the iterated list unchanged; the TalkSession objects are still shared
			// and updated in place.
			sessions = new ArrayList<TalkSession>(chatlist);
		}

		@Override
		protected Void doInBackground(Void... params) {
			TalkSession si ;
			MyGroup mygroup;
			for (int i = 0; i < sessions.size(); i++) {
				// Each session has its own try block, so a failing lookup is logged by index and
				// the loop goes on.
				try{
					si = sessions.get(i);
					int grouptype = Util.toInt(si.getTalk_id().substring(0,1));
					if(grouptype == 0){
						UserFriend uf = si.getFriend();
						// An empty portrait means the profile is fetched, and the result is kept
						// only if it came back with a user_id; otherwise only the avatar download
						// is queued.
						if(Util.isNull(uf.getPortrait())){
							UserFriend getuf = getUserFriend(si.getTo_id());
							if(!Util.isNull(getuf.getUser_id())){
								si.setFriend(getuf);
							}
						}else{
							BackPicThread.getInstance().add2first(uf.getPortrait_url(),
									uf.getPortrait_url_local(), Chat_main.this, "1",
									uf.getPortrait());
						}
					}else if(grouptype == 1){
						mygroup = si.getMygroup();
						// Same rule for group sessions: an empty head_url triggers a group fetch,
						// kept only when it returns an id.
						if(Util.isNull(mygroup.getHead_url())){
							MyGroup getuf = Info.getGroup(si.getTo_id(), Chat_main.this, new MyGroup());
							if(!Util.isNull(getuf.getId())){
								si.setMygroup(getuf);
							}
						}else{
							BackPicThread.getInstance().add2first(mygroup.getHead_url(),
									mygroup.getHead_url_local(), Chat_main.this, "1",
									mygroup.getHead_url());
						}
					}
				}catch (Exception e){
					MalaLog.e("GetUserInfoTask error="+i);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Runs on the main thread, so the adapter can be told about the updated friends and
			// groups here.
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
	
}
