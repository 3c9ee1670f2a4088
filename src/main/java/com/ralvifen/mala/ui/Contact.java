/*
 * Shows the contacts hub. It displays friend, follow and group counts taken from static counters,
 * plus a badge with the number of new follows, and has rows that open the friend, follow, group,
 * add-friend and diary screens. The labels and badge are filled in onCreate and again in every
 * onResume, so numbers changed elsewhere appear when the user returns.
 */
package com.ralvifen.mala.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.diary.DiaryList;
import com.ralvifen.mala.ui.group.MyGroupList;
import com.ralvifen.mala.utils.Common;

/**
 * 好友
 * 
 */
public class Contact extends BaseActivity implements View.OnClickListener {

	RelativeLayout follow_rl, notice_rl, group_rl, add_rl, share_rl;
	/**
	 * This screen only reads groupnum; its value comes from outside this class.
	 */
	public static int count = 1, groupnum;
	TextView noticenum_tv, follownum_tv, groupnum_tv,newfollownum_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("好友", this, -1, R.layout.contact);
		menudeal(this);
		follow_rl = (RelativeLayout) findViewById(R.id.follow_rl);
		follow_rl.setOnClickListener(this);
		notice_rl = (RelativeLayout) findViewById(R.id.notice_rl);
		notice_rl.setOnClickListener(this);
		group_rl = (RelativeLayout) findViewById(R.id.group_rl);
		group_rl.setOnClickListener(this);
		add_rl = (RelativeLayout) findViewById(R.id.add_rl);
		add_rl.setOnClickListener(this);
		share_rl = (RelativeLayout) findViewById(R.id.share_rl);
		share_rl.setOnClickListener(this);

		noticenum_tv = (TextView) findViewById(R.id.noticenum_tv);
		follownum_tv = (TextView) findViewById(R.id.follownum_tv);
		groupnum_tv = (TextView) findViewById(R.id.groupnum_tv);
		newfollownum_tv = (TextView) findViewById(R.id.newfollownum_tv);
		
		noticenum_tv.setText("(" + BaseFriend.friendnum + ")");
		follownum_tv.setText("(" + BaseFriend.follownum + ")");
		groupnum_tv.setText("(" + groupnum + ")");
		// The badge is shown only for a positive Common.follownum; zero or a negative value hides
		// it.
		if(Common.follownum > 0){
			newfollownum_tv.setBackgroundResource(R.drawable.unread_column_backgroud);
			newfollownum_tv.setText(""+Common.follownum);
			newfollownum_tv.setVisibility(View.VISIBLE);
		}else{
			newfollownum_tv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.notice_rl:
			Intent intent = new Intent(Contact.this, Friend_main.class);
			startActivity(intent);
			break;
		case R.id.follow_rl:
			// Clearing the counter before opening the follow list means that a badge of 3, for
			// example, is hidden when onResume runs on return, unless the counter was raised again
			// meanwhile.
			Common.follownum = 0;
			Intent intent1 = new Intent(Contact.this, Follow_main.class);
			startActivity(intent1);
			break;
		case R.id.add_rl:
			Intent add = new Intent(Contact.this, AddFriend.class);
			startActivity(add);
			break;
		case R.id.group_rl:
			Bundle bd = new Bundle();
			// The "hastitle" extra tells MyGroupList, as a boolean, to show its title bar.
			bd.putBoolean("hastitle", true);
			Intent intent2 = new Intent(Contact.this, MyGroupList.class);
			intent2.putExtras(bd);
			startActivity(intent2);
			break;
		case R.id.share_rl:
			Intent intentdiary = new Intent(Contact.this, DiaryList.class);
			startActivity(intentdiary);
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the onCreate labels so the counts and badge match the static values at the
		// moment the screen comes back.
		groupnum_tv.setText("(" + groupnum + ")");
		noticenum_tv.setText("(" + BaseFriend.friendnum + ")");
		follownum_tv.setText("(" + BaseFriend.follownum + ")");
		if(Common.follownum > 0){
			newfollownum_tv.setBackgroundResource(R.drawable.unread_column_backgroud);
			newfollownum_tv.setText(""+Common.follownum);
			newfollownum_tv.setVisibility(View.VISIBLE);
		}else{
			newfollownum_tv.setVisibility(View.GONE);
		}
		Log.v("lagepic", Follow_main.friendList.size() + "");
	}

}
