/*
 * Shows the profile held in the shared Constants.myInfo object on a "我的资料" (my profile) screen.
 * onCreate binds every label and the picture grid and fills them from that object, and onResume
 * calls resetValue to fill the editable fields again. refresh runs from outside the activity and,
 * for type 11, posts message 11 to mHandler so the picture grid redraws on the main thread. The
 * right "编辑" (edit) button opens MyInfoEdit unless the account is frozen. GetUserInfoTask fetches
 * the recommend count over the network, stores it back into Constants.myInfo, and shows it on
 * success.
 */
package com.ralvifen.mala.ui.option;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.MyView.MyGridView;
import com.ralvifen.mala.ui.adapter.HeadAdapter;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;

public class CopyOfMyInfo extends BaseActivity implements View.OnClickListener {
	private MainSocketClient socketClient;
	/**
	 * onCreate binds each of these labels once, and resetValue later overwrites most of them.
	 */
	TextView name_tv, malaid_tv, signature_tv, sex_tv, age_tv, xingzuo_tv,
			regtime_tv, favor_tv, job_tv, company_tv, school_tv, alwaystay_tv,
			personalweb_tv, email_tv, recommend_tv;
	Button left_tv, right_tv;
	MyGridView pics_gv;
	HeadAdapter picAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的资料", CopyOfMyInfo.this,
				R.layout.common_bt_left_right_title, R.layout.myinfor);
		socketClient = MainSocketClient.getInstance();
		name_tv = (TextView) findViewById(R.id.name);
		malaid_tv = (TextView) findViewById(R.id.uid);
		signature_tv = (TextView) findViewById(R.id.signature);
		sex_tv = (TextView) findViewById(R.id.sex);
		age_tv = (TextView) findViewById(R.id.age);
		xingzuo_tv = (TextView) findViewById(R.id.xingzuo);
		regtime_tv = (TextView) findViewById(R.id.regtime);
		favor_tv = (TextView) findViewById(R.id.favor);
		job_tv = (TextView) findViewById(R.id.job);
		company_tv = (TextView) findViewById(R.id.company);
		school_tv = (TextView) findViewById(R.id.school);
		alwaystay_tv = (TextView) findViewById(R.id.alwaysstay);
		personalweb_tv = (TextView) findViewById(R.id.personalweb);
		recommend_tv = (TextView) findViewById(R.id.recommendnum);
		// The recommend count starts as whatever myInfo already holds;
		// GetUserInfoTask.onPostExecute writes the fetched value into this same label.
		recommend_tv.setText(Constants.myInfo.getRecommend_count());
		email_tv = (TextView) findViewById(R.id.email);
		name_tv.setText(Constants.myInfo.getNickname());
		malaid_tv.setText(Constants.myInfo.getMalaluntan_id());
		// Optional fields are written only when Util.isNull rejects the value, so otherwise the
		// label keeps the text it was inflated with.
		if (!Util.isNull(Constants.myInfo.getSignature())) {
			signature_tv.setText(Constants.myInfo.getSignature());
		}
		// Only sex code 1 gets the "男" (male) text and the male icon; every other value, including
		// 0, takes the "女" (female) branch.
		if (Constants.myInfo.getSex() == 1) {
			sex_tv.setText("男");
			sex_tv.setBackgroundResource(R.drawable.female_backgroud);
			sex_tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.male), null);
		} else {
			sex_tv.setText("女");
			sex_tv.setBackgroundResource(R.drawable.male_backgroud);
			sex_tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.female), null);
		}
		// Age and constellation both come from the same birthday value, so one birthday change
		// moves both labels, e.g. age shows as the computed number followed by "岁".
		age_tv.setText(Util.getAge(Constants.myInfo.getBirthday()) + "岁");
		xingzuo_tv.setText(Util.date2Constellation(Constants.myInfo
				.getBirthday()));
		regtime_tv.setText(Constants.myInfo.getReg_time());
		if (!Util.isNull(Constants.myInfo.getFavor())) {
			favor_tv.setText(Constants.myInfo.getFavor());
		}

		if (!Util.isNull(Constants.myInfo.getJob())) {
			job_tv.setText(Constants.myInfo.getJob());
		}

		if (!Util.isNull(Constants.myInfo.getCompany())) {
			company_tv.setText(Constants.myInfo.getCompany());
		}

		if (!Util.isNull(Constants.myInfo.getSchool())) {
			school_tv.setText(Constants.myInfo.getSchool());
		}

		if (!Util.isNull(Constants.myInfo.getAlwaystay())) {
			alwaystay_tv.setText(Constants.myInfo.getAlwaystay());
		}

		if (!Util.isNull(Constants.myInfo.getPerson_web())) {
			personalweb_tv.setText(Constants.myInfo.getPerson_web());
		}

		if (!Util.isNull(Constants.myInfo.getEmail())) {
			email_tv.setText(Constants.myInfo.getEmail());
		}
		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("编辑");
		pics_gv = (MyGridView) findViewById(R.id.pics);
		// The adapter and the click handler use the same picture-id list from myInfo, so a tapped
		// position indexes straight into the list that Util.showPic receives.
		picAdapter = new HeadAdapter(this, Constants.myInfo.getPicids(), false);
		pics_gv.setAdapter(picAdapter);
		pics_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Util.showPic(CopyOfMyInfo.this, Constants.myInfo.getPicids(),
						pos);
			}
		});
	}

	/**
	 * netcan is read on the UI thread in onPreExecute before doInBackground checks it. The task
	 * returns "1" only when the reply's status is "1", and in that case it first stores
	 * recommend_users_num into myInfo; any other result is an error text that onPostExecute
	 * ignores.
	 */
	private class GetUserInfoTask extends AsyncTask<Void, Void, String> {
		boolean netcan;

		@Override
		protected void onPreExecute() {
			netcan = Util.CheckNetwork(CopyOfMyInfo.this);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String rs = null;
			if (netcan) {
				Hashtable ha = Info
						.getDirectData(NetConn.getUserInfo(
								Constants.myInfo.getUser_id(), 0),
								CopyOfMyInfo.this);
				// A null table or a missing "status" key gives the generic "network error, retry
				// later" text rather than the server's own error field.
				if (ha != null && ha.get("status") != null) {
					if (ha.get("status").equals("1")) {
						rs = "1";
						String recommend_count = null;
						recommend_count = Util
								.getUnNull(ha.get("recommend_users_num"));
						Constants.myInfo.setRecommend_count(recommend_count);
					} else {
						rs = Util.getUnNull(ha.get("error"));
					}
				} else {
					rs = "网络连接出错，请稍候重试";
				}
			} else {
				rs = "当前网络不可用,请设置";
			}
			return rs;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("1")) {
				recommend_tv.setText(Constants.myInfo.getRecommend_count());
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Built as a field with no Looper argument, so it binds to the thread that constructs the
	 * activity, which is the main thread, making adapter updates from message 11 UI-safe.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				picAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reloads the fields that MyInfoEdit can change so edits show on return. Unlike onCreate it
	 * tests only for null, so an empty string here does clear the label. Sex, registration time,
	 * email and recommend count are left as set.
	 */
	private void resetValue() {
		name_tv.setText(Constants.myInfo.getNickname());
		if (Constants.myInfo.getSignature() != null) {
			signature_tv.setText(Constants.myInfo.getSignature());
		}
		age_tv.setText(Util.getAge(Constants.myInfo.getBirthday()) + "岁");
		xingzuo_tv.setText(Util.date2Constellation(Constants.myInfo
				.getBirthday()));

		if (Constants.myInfo.getFavor() != null) {
			favor_tv.setText(Constants.myInfo.getFavor());
		}
		if (Constants.myInfo.getJob() != null) {
			job_tv.setText(Constants.myInfo.getJob());
		}

		if (Constants.myInfo.getCompany() != null) {
			company_tv.setText(Constants.myInfo.getCompany());
		}

		if (Constants.myInfo.getSchool() != null) {
			school_tv.setText(Constants.myInfo.getSchool());
		}

		if (Constants.myInfo.getAlwaystay() != null) {
			alwaystay_tv.setText(Constants.myInfo.getAlwaystay());
		}

		if (Constants.myInfo.getPerson_web() != null) {
			personalweb_tv.setText(Constants.myInfo.getPerson_web());
		}

		// The picture-id list inside myInfo may have changed while the editor was open.
		picAdapter.notifyDataSetChanged();
	}

	@Override
	public void refresh(byte rtype) {
		switch (rtype) {
		case 11:
			// Hand the picture refresh over to the UI thread
			Util.setMsg(mHandler, "info", null, 11);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			// Freeze flag 1 blocks editing and shows the freeze reason in a dialog instead.
			if (Constants.myInfo.getFreeze() == 1) {
				Util.unConfirmMsg(this, Constants.myInfo.getFreeze_detail());
			} else {
				Intent it = new Intent(this, MyInfoEdit.class);
				startActivity(it);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so these fields are filled twice when the
		// screen first opens.
		resetValue();

		super.onResume();

	}
}
