/*
 * Second registration step: takes a nickname and a sex, checks the nickname with the server, then
 * passes everything gathered so far to Register3. The values from Register1 arrive as Intent
 * extras and InitArg loads them both in onCreate and onNewIntent, so a reused instance picks up
 * the latest ones. Sex stays -1 until one of two layouts is tapped, which sets 1 or 2 and restyles
 * both through sexual. GetDataTask repeats step one's pattern: it disables next, checks the name
 * off the UI thread and, on "1", starts Register3.
 */
package com.ralvifen.mala.ui.register;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.MalaLog;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;

public class Register2  extends BaseActivity implements View.OnClickListener{
	private EditText name_et;
	TextView male_tv;
	TextView female_tv;
	RelativeLayout male_Radio1;
	RelativeLayout female_Radio2;
	private Button backbt;
	private Button nextbt; 
	/**
	 * -1 means nothing chosen yet and blocks next; 1 is the male layout and 2 the female layout.
	 */
	int sex = -1;
	String name;
	/**
	 * False until the first sex selection, so the warning dialog appears once per instance.
	 */
	boolean firstclick;
	String email;
	String password;
	String recommend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		setTitle("昵称与性别", this, -1, R.layout.register2);
		InitArg();		
		name_et = (EditText) findViewById(R.id.name); 
		male_tv = (TextView) findViewById(R.id.male);
		female_tv = (TextView) findViewById(R.id.female);
		male_Radio1 = (RelativeLayout) findViewById(R.id.male_rl); 
		female_Radio2 = (RelativeLayout) findViewById(R.id.female_rl); 
		male_Radio1.setOnClickListener(this);
		female_Radio2.setOnClickListener(this); 
		 
		backbt = (Button) findViewById(R.id.pre);
		backbt.setOnClickListener(this);
		nextbt = (Button) findViewById(R.id.next);	
		nextbt.setOnClickListener(this); 
		 
	}
	
	/**
	 * Shows the warning on the first call only, then stores sx and swaps backgrounds and text
	 * colours so the chosen side is highlighted; a value other than 1 or 2 updates sex but changes
	 * no styling.
	 */
	private void sexual(int sx) {
		if (!firstclick) {
			firstclick = true;
			Util.confirmMsg(this, "确认提交性别将不能修改", "", "");
		}
		sex = sx;
		switch (sex) {
		 
		case 1:
			male_Radio1.setBackgroundResource(R.drawable.reg_ls);
			female_Radio2.setBackgroundResource(R.drawable.reg_r);
			male_tv.setTextColor(getResources().getColor(R.color.white));
			female_tv.setTextColor(getResources().getColor(R.color.defgray));
			break;
		case 2:
			male_Radio1.setBackgroundResource(R.drawable.reg_l);
			female_Radio2.setBackgroundResource(R.drawable.reg_rs);
			male_tv.setTextColor(getResources().getColor(R.color.defgray));
			female_tv.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, getIntent would still return the first launch intent and InitArg would
		// reread the old extras.
		setIntent(intent);
		InitArg();		
	}
	 
	private void InitArg() { 
		Bundle bd = getIntent().getExtras(); 
		// With no extras the fields keep their current values, which are null on a fresh instance.
		if (bd != null) {
			email = bd.getString("email");
			password = bd.getString("password");
			recommend = bd.getString("recommend");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pre: 
			// Back starts Register1 with an Intent that carries no extras, instead of calling
			// finish as Register1's back does.
			startActivity(new Intent(this,Register1.class));	
			break;	
		case R.id.next:
			try {
				MalaLog.e("start regist2......");
				name = name_et.getText().toString(); 
				
				if (Util.isNull(name)) {
					Util.unConfirmMsg(this, "请输入用户名\n");
				} else if (sex == -1) {
					Util.unConfirmMsg(this, "请选择性别\n");
				} else { 
					new GetDataTask().execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		
		case R.id.male_rl://男
			sex = 1;
			sexual(sex);
			break;
		case R.id.female_rl://女
			sex = 2;
			sexual(sex);
			break;
		 
		}
	}
	
	//http请求的异步调用任务
		private class GetDataTask extends AsyncTask<Void, Void, String> {
			boolean netcan;

			@SuppressWarnings("static-access")
			@Override
			protected void onPreExecute() {
				netcan = Util.CheckNetwork(Register2.this);
				if (netcan){
				    mProgressDlg.show();
				}
				nextbt.setEnabled(false);
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				String err = null;
				if (!netcan) {
					err = "当前网络不可用,请设置";
				} else {
					Hashtable ha = Info.getDirectData(NetConn.nickexist(name), Register2.this);
					if (Util.toInt(ha.get("status")) == 1){
						int exist = Util.toInt(ha.get("exist"));
						if (exist == 0) {//昵称没有被使用过
							err = "1";
						} else {
							// Unlike step one, a taken nickname shows the server's own message
							// text rather than a fixed one.
							err = Util.getUnNull(ha.get("message"));
						}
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
				// "1" is the success marker returned by doInBackground.
				if (!result.equals("1")) {
					Util.unConfirmMsg(Register2.this, result);
				} else {
					Intent it = new Intent(Register2.this, Register3.class);
					Bundle bd = new Bundle();
					bd.putString("email", email);
					bd.putString("password", password);
					bd.putString("recommend", recommend);
					bd.putString("name", name);
					// Stored as an int, so Register3 must read it with getInt.
					bd.putInt("sex", sex);
					it.putExtras(bd);
					startActivity(it);
				}
				nextbt.setEnabled(true);	
				if (netcan){
					mProgressDlg.dismiss();  
				}
				super.onPostExecute(result);
			}
		}

}
