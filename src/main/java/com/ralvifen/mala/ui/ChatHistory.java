/*
 * Shows a paged, read-only history of stored chat messages with one friend or one group, with the
 * newest page first. onCreate takes the conversation id from the intent extras and wires up the
 * list and the paging buttons. The list is filled only when refresh(-1) posts to mHandler.
 * mHandler reads one page from DBUtils, adds date header rows and updates the buttons. The page
 * field is the shared state: each page button changes it and then starts the same reload.
 */
package com.ralvifen.mala.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.ui.adapter.PaopaoAdapter;
import com.ralvifen.mala.ui.common.ChatDetail;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.ui.common.group.MyGroup;

import java.util.ArrayList;

/**
 * 聊天记录: 按页查看和一个好友(friend)或一个圈子(group)的全部消息, 第1页是最新的
 */
public class ChatHistory extends BaseActivity implements View.OnClickListener {
	private static final int PAGE_SIZE = 20;
	UserFriend friend;
	MyGroup mygroup;
	String id;
	int page = 0;
	ListView list_lv;
	Button pre_bt, next_bt;
	TextView page_tv;
	PaopaoAdapter adapter;
	ArrayList<ChatDetail> chatlist = new ArrayList<ChatDetail>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("聊天记录", this, R.layout.common_bt_left_right_title, R.layout.chathistory);
		// 两个都有时以好友为准, 同ChatWindow
		friend = getIntent().getParcelableExtra("friend");
		mygroup = getIntent().getParcelableExtra("group");
		// talk_type is 0 for a friend and 1 for a group, and is passed to PaopaoAdapter. One of
		// the two extras must be present, since the group branch reads mygroup without a check.
		int talk_type = 0;
		if (friend != null) {
			id = friend.getUser_id();
		} else {
			id = mygroup.getId();
			talk_type = 1;
		}
		Button left = (Button) findViewById(R.id.left);
		left.setOnClickListener(this);
		findViewById(R.id.right).setVisibility(View.GONE);
		list_lv = (ListView) findViewById(R.id.historylist);
		adapter = new PaopaoAdapter(this, chatlist, talk_type);
		list_lv.setAdapter(adapter);
		list_lv.setCacheColorHint(0);
		pre_bt = (Button) findViewById(R.id.prepage);
		pre_bt.setOnClickListener(this);
		next_bt = (Button) findViewById(R.id.nextpage);
		next_bt.setOnClickListener(this);
		page_tv = (TextView) findViewById(R.id.page);
	}

	/**
	 * -1: 数据库里的消息变了(DBUtils), 重新读当前页
	 */
	@Override
	public void refresh(byte type) {
		// Only type -1 reloads. The read runs through mHandler, so the list and buttons are
		// updated on the thread that created the activity.
		if (type == -1)
			mHandler.sendEmptyMessage(0);
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Page n starts at offset n*20, newest first: page 2 asks for offset 40 and limit 20.
			ArrayList<ChatDetail> list = DBUtils.getMsg(ChatHistory.this, id, page * PAGE_SIZE, PAGE_SIZE, "desc");
			chatlist.clear();
			String date = "";
			// 日期变化时插入日期行
			for (ChatDetail cd : list) {
				if (!date.equals(cd.getCont_date())) {
					date = cd.getCont_date();
					ChatDetail t = new ChatDetail();
					t.setCont_date(date);
					t.setCont_time(cd.getCont_time());
					t.setDirect(ChatDetail.DATE);
					// direct DATE and distance -1 mark this as a header row, not a message.
					t.setDistance(-1);
					chatlist.add(t);
				}
				chatlist.add(cd);
			}
			adapter.notifyDataSetChanged();
			// 本页满了才可能有更早的记录
			pre_bt.setEnabled(list.size() == PAGE_SIZE);
			next_bt.setEnabled(page > 0);
			page_tv.setText("第" + (page + 1) + "页");
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.prepage:
			// A higher page means older messages, and page 0 is the newest.
			page++;
			refresh((byte) -1);
			break;
		case R.id.nextpage:
			page--;
			refresh((byte) -1);
			break;
		}
	}
}
