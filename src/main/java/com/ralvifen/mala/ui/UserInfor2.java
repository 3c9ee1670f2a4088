/*
 * Shows a friend's profile page, built from the UserFriend passed in the "friend" intent extra.
 * onCreate binds the views, fills the group list and then calls setInfo, which writes the header,
 * diary preview and optional profile rows. The diary picture is drawn in onResume and redrawn
 * whenever a "picrefresh" broadcast arrives while the screen is resumed. Tapping rightiv or
 * flinging right replaces this screen with UserInfor for the same friend, carrying the "self" flag
 * along.
 */
package com.ralvifen.mala.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.MyView.MyListView;
import com.ralvifen.mala.ui.adapter.diary.UserInfoAddGroupAdapter;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.ui.diary.UserDiaryList;
import com.ralvifen.mala.ui.group.MyGroupInfo;
import com.ralvifen.mala.utils.Util;

import java.util.ArrayList;

public class UserInfor2 extends BaseActivity implements View.OnClickListener {

	TextView xingzuo_tv, name_tv, malaid_tv, signature_tv, sex_tv, age_tv, postion_tv,
			pretime_tv, follownum_tv, recommend_tv, namexz_tv, title_tv,
			relationship_tv, regtime_tv, diarycontent_tv, diarydist_tv,
			diary_published_date;
	Button left_tv, right_tv,xzbt;
	LinearLayout diary_ll;
	MyListView amemberlv;
	UserInfoAddGroupAdapter adapter;
	ImageView diaryimg_iv;
	ImageView xziv, rightiv;
	ScrollView scroll;
	/**
	 * The friend on display; after onCreate it is never null, and the receiver, onResume, the
	 * click handlers and onFling all read it.
	 */
	UserFriend uf;

	/**
	 * Redraws the diary image with the same steps as onResume, so a "picrefresh" broadcast updates
	 * the picture without leaving the screen.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String pic = uf.getDiary_image_local();
			if (!Util.isNull(pic)) {
				Bitmap bm = Util.getLocalPic(pic, false, uf.getDiary_image());
				// A null bitmap and an empty local path both end on the friend_normal placeholder,
				// so the image view always gets a background.
				if (bm == null) {
					diaryimg_iv.setBackgroundResource(R.drawable.friend_normal);
				} else {
					diaryimg_iv.setBackgroundDrawable(new BitmapDrawable(bm));
				}
			} else {
				diaryimg_iv.setBackgroundResource(R.drawable.friend_normal);
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		// 回显图片
		String pic = uf.getDiary_image_local();
		if (!Util.isNull(pic)) {
			Bitmap bm = Util.getLocalPic(pic, false, uf.getDiary_image());
			if (bm == null) {
				diaryimg_iv.setBackgroundResource(R.drawable.friend_normal);
			} else {
				diaryimg_iv.setBackgroundDrawable(new BitmapDrawable(bm));
			}
		} else {
			diaryimg_iv.setBackgroundResource(R.drawable.friend_normal);
		}
		// The receiver is registered in each onResume and removed in onPause, so it only reacts
		// while the screen is in front. The two calls must stay paired, because unregisterReceiver
		// throws for a receiver that is not registered.
		IntentFilter filter = new IntentFilter();
		filter.addAction("picrefresh");
		this.registerReceiver(refreshReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("好友信息", this, R.layout.common_bt_left_right_title,
				R.layout.sinfor2);
		// Only a UserFriend extra is taken. Any other type, or a missing extra, leaves uf null,
		// and it is then replaced by an empty UserFriend so later getter calls have an object.
		Parcelable obj = getIntent().getParcelableExtra("friend");
		if (obj instanceof UserFriend) {
			uf = (UserFriend) obj;
		}
		if (uf == null) {
			uf = new UserFriend();
		}
		diary_ll = (LinearLayout) findViewById(R.id.diary_ll);
		diary_ll.setOnClickListener(this);

		diarycontent_tv = (TextView) findViewById(R.id.dcontent);
		diarydist_tv = (TextView) findViewById(R.id.dtdist);
		diary_published_date = (TextView) findViewById(R.id.ddate);
		diaryimg_iv = (ImageView) findViewById(R.id.dtpic);
		xziv = (ImageView) findViewById(R.id.xziv);
		rightiv = (ImageView) findViewById(R.id.rightiv);
		rightiv.setOnClickListener(this);
		xzbt=(Button) findViewById(R.id.xzbt);
		
		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("添加");
		namexz_tv = (TextView) findViewById(R.id.namexz);
		title_tv = (TextView) findViewById(R.id.title);
		name_tv = (TextView) findViewById(R.id.name);
		malaid_tv = (TextView) findViewById(R.id.uid);
		signature_tv = (TextView) findViewById(R.id.signature);
		postion_tv = (TextView) findViewById(R.id.position);
		pretime_tv = (TextView) findViewById(R.id.pretime);
		follownum_tv = (TextView) findViewById(R.id.follownum);
		relationship_tv = (TextView) findViewById(R.id.relationship);
		recommend_tv = (TextView) findViewById(R.id.recommendnum);
		sex_tv = (TextView) findViewById(R.id.sex);
		age_tv = (TextView) findViewById(R.id.age);
		xingzuo_tv = (TextView) findViewById(R.id.xingzuo);
		regtime_tv = (TextView) findViewById(R.id.regtime);

		// Friends with no groups get the whole group section hidden; amemberlv and adapter are
		// only created in the else branch and stay null otherwise.
		if (uf.getGrouplist().size() == 0) {
			((LinearLayout) findViewById(R.id.group_ll)).setVisibility(View.GONE);
		} else {
			amemberlv = (MyListView) findViewById(R.id.grouplist);
			amemberlv.setDividerHeight(1);
			adapter = new UserInfoAddGroupAdapter(this, uf.getGrouplist());
			amemberlv.setAdapter(adapter);
			amemberlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes the same list that was handed to the adapter, so the
					// tapped row and the opened group match.
					MyGroup item = uf.getGrouplist().get(position);
					Intent intent = new Intent(UserInfor2.this, MyGroupInfo.class);
					intent.putExtra("mygroup", item);
					startActivity(intent);
				}

			});
		}

		// Must come after every findViewById above, since setInfo writes straight into those
		// fields.
		setInfo(uf, false);
		scroll = (ScrollView) findViewById(R.id.scroll);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			startActivity(new Intent(this, AddFriend.class));
			break;
		case R.id.diary_ll:
			Bundle bd = new Bundle();
			Intent intent = new Intent(this, UserDiaryList.class);
			bd.putString("viewuid", uf.getUser_id());
			bd.putString("viewuname", uf.getName());
			intent.putExtras(bd);
			startActivity(intent);
			break;
		case R.id.rightiv:
			// Hands over the same friend and passes on the "self" flag (false when absent).
			// finish() drops this screen so the two profile views replace each other instead of
			// stacking.
			Intent intent1 = new Intent(this, UserInfor.class);
			intent1.putExtra("friend", uf);
			intent1.putExtra("self", getIntent().getBooleanExtra("self", false));
			startActivity(intent1);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills every profile widget from the given friend. Empty optional fields have their rows
	 * removed, and the remaining rows get backgrounds chosen by their position.
	 */
	private void setInfo(UserFriend uf, boolean refech) {
		// A value of 1 shows the freeze detail as a message; the page is still filled in
		// afterwards.
		if (uf.getFreeze() == 1) {
			Util.unConfirmMsg(this, uf.getFreeze_detail());
		}

		title_tv.setText(uf.getName());
		namexz_tv.setText(uf.getName());
		name_tv.setText(uf.getName());
		malaid_tv.setText(uf.getMala_uid());
		signature_tv.setText(uf.getSignature());
		postion_tv.setText(uf.getPlace_distance());
		pretime_tv.setText(Util.getTimepre(uf.getLogin_time(), ""));
		follownum_tv.setText(uf.getFans_count());
		// The relation and sex values are used directly as array indexes, so they must lie within
		// relation_array and sex_array; for example, relation 0 shows the first entry.
		String[] relations = getResources().getStringArray(R.array.relation_array);
		int relationship = uf.getRelation();
		relationship_tv.setText(relations[relationship]);
		recommend_tv.setText(uf.getRecommend_count());
		String[] sexs = getResources().getStringArray(R.array.sex_array);
		sex_tv.setText(sexs[uf.getSex()]);
		age_tv.setText(Util.getAge(uf.getBirthday()) + "岁");
		String xztxt = Util.date2Constellation(uf.getBirthday());
		xingzuo_tv.setText(xztxt);
		xzbt.setText(xztxt);
		int resid = Util.date2ConstellationPic(uf.getBirthday());
		xziv.setBackgroundResource(resid);
		regtime_tv.setText(uf.getReg_time());
		
		// 个人日志
		if (!Util.isNull(uf.getDiary_id())) {
			diary_ll.setVisibility(View.VISIBLE);
			diarycontent_tv.setText(Util.replaceWithpic(this, uf.getDiary_content(), 45, 45));
			diarydist_tv.setText(uf.getDiary_distance());
			diary_published_date.setText(uf.getDiary_published_date());
			if (Util.isNull(uf.getImage_id())) {
				diaryimg_iv.setVisibility(View.GONE);
			}
		} else {
			diary_ll.setVisibility(View.GONE);
		}
		// 个人资料

		LinearLayout pinfoll = (LinearLayout) findViewById(R.id.pinfo_ll);

		LinearLayout favorll = (LinearLayout) findViewById(R.id.favor_ll);
		LinearLayout jobll = (LinearLayout) findViewById(R.id.job_ll);
		LinearLayout companyll = (LinearLayout) findViewById(R.id.company_ll);
		LinearLayout schollll = (LinearLayout) findViewById(R.id.school_ll);
		LinearLayout alwaystayll = (LinearLayout) findViewById(R.id.alwaysstay_ll);
		LinearLayout pwebll = (LinearLayout) findViewById(R.id.pweb_ll);

		// Collects the rows that stay, in display order (favor, job, company, school, perennial
		// place, web), for the background pass below.
		ArrayList<View> list = new ArrayList<View>();

		// An empty field removes its row from pinfoll and also sets it GONE; a filled field writes
		// its text and joins the list.
		if (Util.isNull(uf.getFavor())) {
			pinfoll.removeView(favorll);
			favorll.setVisibility(View.GONE);
		} else {
			TextView favortv = (TextView) findViewById(R.id.favor);
			favortv.setText(uf.getFavor());
			list.add(favorll);
		}

		if (Util.isNull(uf.getJob())) {
			pinfoll.removeView(jobll);
			jobll.setVisibility(View.GONE);
		} else {
			TextView jobtv = (TextView) findViewById(R.id.job);
			jobtv.setText(uf.getJob());
			list.add(jobll);
		}

		if (Util.isNull(uf.getCompany())) {
			pinfoll.removeView(companyll);
			companyll.setVisibility(View.GONE);
		} else {
			TextView companytv = (TextView) findViewById(R.id.company);
			companytv.setText(uf.getCompany());
			list.add(companyll);
		}

		if (Util.isNull(uf.getSchool())) {
			pinfoll.removeView(schollll);
			schollll.setVisibility(View.GONE);
		} else {
			TextView schooltv = (TextView) findViewById(R.id.school);
			schooltv.setText(uf.getSchool());
			list.add(schollll);
		}

		if (Util.isNull(uf.getPerennial_place())) {
			pinfoll.removeView(alwaystayll);
			alwaystayll.setVisibility(View.GONE);
		} else {
			TextView alwaystaytv = (TextView) findViewById(R.id.alwaysstay);
			alwaystaytv.setText(uf.getPerennial_place());
			list.add(alwaystayll);
		}

		if (Util.isNull(uf.getPerson_web())) {
			pinfoll.removeView(pwebll);
			pwebll.setVisibility(View.GONE);
		} else {
			TextView pwebtv = (TextView) findViewById(R.id.personalweb);
			pwebtv.setText(uf.getPerson_web());
			list.add(pwebll);
		}

		// Backgrounds follow the row's place in the group. No rows removes the whole section from
		// outer_ll. One row gets wzdt. With more rows, the first gets wzdt_s, the last wzdt_x and
		// any in between wzdt_z: two rows give s,x, and four give s,z,z,x.
		int len = list.size();
		if (len == 0) {
			LinearLayout outerll = (LinearLayout) findViewById(R.id.outer_ll);
			outerll.removeView(pinfoll);
		} else if (len == 1) {
			View ll = list.get(0);
			ll.setBackgroundResource(R.drawable.wzdt);
		} else if (len == 2) {
			View ll1 = list.get(0);
			ll1.setBackgroundResource(R.drawable.wzdt_s);
			View ll2 = list.get(1);
			ll2.setBackgroundResource(R.drawable.wzdt_x);
		} else {
			for (int i = 0; i < len; i++) {
				if (i == 0) {
					View ll1 = list.get(i);
					ll1.setBackgroundResource(R.drawable.wzdt_s);
				} else if (i == len - 1) {
					View ll2 = list.get(i);
					ll2.setBackgroundResource(R.drawable.wzdt_x);
				} else {
					View ll2 = list.get(i);
					ll2.setBackgroundResource(R.drawable.wzdt_z);
				}
			}

		}

	}

	/**
	 * Returning true claims the down event.
	 */
	public boolean onDown(MotionEvent e) {
		return true;
	}
	
	/**
	 * A rightward swipe counts only when it moves more than 150 px. Because the minimum velocity
	 * is 0, any non-zero horizontal speed passes.
	 */
	private int verticalMinDistance = 150;
	private int minVelocity = 0;
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Example: a fling from x=100 to x=300 moves 200 > 150 and switches screens. Leftward
		// flings give a negative difference and never trigger.
		if (e2.getX() - e1.getX() > verticalMinDistance
				&& Math.abs(velocityX) > minVelocity) { //右滑
			Intent intent1 = new Intent(this, UserInfor.class);
			intent1.putExtra("friend", uf);
			intent1.putExtra("self", getIntent().getBooleanExtra("self", false));
			startActivity(intent1);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		// Returns false whether or not the swipe switched screens.
		return false;
	}
}
