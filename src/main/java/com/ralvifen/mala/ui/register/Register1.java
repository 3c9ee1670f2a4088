/*
 * Collects an email, a password typed twice and an optional recommend code, checks them locally,
 * then asks the server whether the email is free before moving to Register2. onClick runs the
 * local checks, and only when all of them pass does it start GetDataTask. The task disables next,
 * queries the server off the UI thread and returns "1" when the email is free, or an error message
 * otherwise. The email, password and recommend fields are written in onClick and read later by the
 * task and the confirm dialog, so they hold the values from the latest press.
 */
package com.ralvifen.mala.ui.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.MalaLog;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;

public class Register1 extends BaseActivity implements View.OnClickListener{
	
	private EditText email_et;
	private EditText password_et; 
	private EditText password2_et; 
	private EditText recommend_et; //可以为空
	private Button prebt;
	private Button nextbt;
	/**
	 * Written on each press of next and read afterwards by GetDataTask and the confirm dialog, so
	 * a second press before confirming replaces what gets forwarded.
	 */
	String email;
	String password;
	String recommend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		setTitle("注册新帐号", this, -1, R.layout.register1);
		 
		email_et = (EditText) findViewById(R.id.email);
		password_et = (EditText) findViewById(R.id.password); 
		password2_et = (EditText) findViewById(R.id.password2); 
		recommend_et = (EditText) findViewById(R.id.recommend); 
		
		prebt = (Button) findViewById(R.id.pre);
		prebt.setOnClickListener(this);
		nextbt = (Button) findViewById(R.id.next);	
		nextbt.setOnClickListener(this); 
		 
	}	
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pre:
			finish();
			break;	
		case R.id.next:
			try {
				MalaLog.e("start regist......");
				email = email_et.getText().toString();
				password = password_et.getText().toString();
				String pw2 = password2_et.getText().toString();
				recommend = recommend_et.getText().toString();
				if (recommend == null) {
					recommend = "";
				}
				
				// Checks run in order and only the first failure is shown; a password "abc" that
				// matches its confirmation passes the equality check but fails the length check,
				// since 3 < 4.
				if (Util.isNull(email)) {
					Util.unConfirmMsg(this, "请输入注册邮箱\n");
				} else if (Util.isNull(password)) {
					Util.unConfirmMsg(this, "请输入密码\n");
				} else if (Util.isNull(pw2)) {
					Util.unConfirmMsg(this, "请输入确认密码\n");
				} else if (!password.equals(pw2)) {
					Util.unConfirmMsg(this, "两次密码输入不一致\n");
				} else if (password.length() < 4) {
					Util.unConfirmMsg(this, "请输入至少4位密码\n");
				} else {
					new GetDataTask().execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;			 
		}
	}	 
	//http请求的异步调用任务
		private class GetDataTask extends AsyncTask<Void, Void, String> {
			/**
			 * Taken on the UI thread in onPreExecute and reused in the other two steps, so the
			 * progress dialog is dismissed only when it was shown.
			 */
			boolean netcan;

			@SuppressWarnings("static-access")
			@Override
			protected void onPreExecute() {
				netcan = Util.CheckNetwork(Register1.this);
				if (netcan){
				    mProgressDlg.show();
				}
				// Blocks a second request while this one runs; onPostExecute turns it back on for
				// every outcome.
				nextbt.setEnabled(false);
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				// "1" marks success and any other string is shown as an error: status 1 with exist
				// 0 means free, status 1 with another exist means taken, and any other status
				// gives the server's error text or Constants.NETERROR when that is empty.
				String err = null;
				if (!netcan) {
					err = "当前网络不可用,请设置";
				} else {
					Hashtable ha = Info.getDirectData(NetConn.emailexist(email), Register1.this);
					if (Util.toInt(ha.get("status")) == 1){
						int exist = Util.toInt(ha.get("exist"));
						if (exist == 0) {//注册邮箱没有被注册过
							err = "1";
						} else {
							err = "该邮箱已经注册过";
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
				if (!result.equals("1")) {
					Util.unConfirmMsg(Register1.this, result);
				} else {
					new AlertDialog.Builder(Register1.this).setIcon(R.drawable.icon)
					.setMessage("你填写的邮箱是"+email+",可用于注册帐号，请确保邮箱拼写正确。")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						// Only confirming moves on to Register2; cancel leaves the user here to
						// correct the email.
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent it = new Intent(Register1.this, Register2.class);
							Bundle bd = new Bundle();
							bd.putString("email", email);
							bd.putString("password", password);
							bd.putString("recommend", recommend);
							it.putExtras(bd);
							startActivity(it);
						}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
				}
				nextbt.setEnabled(true);	
				if (netcan){
					mProgressDlg.dismiss();  
				}
				super.onPostExecute(result);
			}
		}

}
