/*
 * Lets the user change their password. onCreate binds the three password fields and the title
 * bar's buttons, and the right button calls changepw. changepw checks the input and, only if every
 * check passes, starts GetDataTask with the old and new password. The task sends them to the
 * server; on success it stores the new password in the local user table and in Constants.myInfo.
 * onPostExecute then closes the screen or shows the returned message, and in both cases enables
 * the submit button again.
 */
package com.ralvifen.mala.ui.option;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;

public class ModifyPassword extends BaseActivity implements View.OnClickListener  {
	Button  left_tv,right_tv;
	EditText oldtv,newpwtv,newpwtv2;
	String name;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("修改密码", ModifyPassword.this, R.layout.common_bt_left_right_title, R.layout.modifypw);
		
		oldtv=(EditText) findViewById(R.id.oldpw);
		newpwtv=(EditText) findViewById(R.id.newpw);
		newpwtv2=(EditText) findViewById(R.id.newpw2);       
		//左右按钮处理
		left_tv  = (Button)findViewById(R.id.left);
		left_tv.setOnClickListener(ModifyPassword.this);
		right_tv  = (Button)findViewById(R.id.right);
		right_tv.setOnClickListener(ModifyPassword.this);
		right_tv.setText("提交");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		 case R.id.left:
			 finish(); 
			break;
		 case R.id.right:
			 changepw();
			break;
		}
	}
	
	/**
	 * 修改密码
	*/
	private void changepw() {
		try {
			String oldpw=null,newpw=null, newpw2=null;
			StringBuffer msg=new StringBuffer();
			int step=1;
			try {
				oldpw=oldtv.getText().toString();
				newpw=newpwtv.getText().toString();
				newpw2=newpwtv2.getText().toString();
			} catch (Exception ex) {
			}
			// The else-if chain stops at the first failed check, so at most one message is built;
			// for example, an empty old password is reported alone even if the two new entries
			// also differ.
			if (Util.isNull(oldpw)) {
				msg.append("请输入旧密码\n");
				step++;
			}else if (Util.isNull(newpw)) {
				msg.append("请输入新密码\n");
				step++;
			}else if (Util.isNull(newpw2)) {
				msg.append("请确认新密码\n");
				step++;
			}else if (!newpw.equals(newpw2)) {
				msg.append("新密码两次输入不一致\n");
				step++;
			}else if (oldpw.equals(newpw)) {
				msg.append("新输入的密码和原来的密码一致\n");
				step++;
			}
			String info=msg.toString();
			 // An empty message means every check passed; the old and new passwords then arrive in
			 // doInBackground as params[0] and params[1].
			 if (Util.isNull(info)) {
				 new GetDataTask().execute(oldpw,newpw); 
			 }else {
				 Util.unConfirmMsg(ModifyPassword.this, info);
			 }
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
    }	

    /**
     * 处理异步任务
    */
	private class GetDataTask extends AsyncTask<String, Void, String> {
		boolean netcan;
		@Override
		protected void onPreExecute() {
			// Network state is read once, on the UI thread, and kept in netcan so that
			// onPostExecute dismisses the progress dialog only when it was shown here.
			netcan=Util.CheckNetwork(ModifyPassword.this);
			if (netcan) mProgressDlg.show();
			//提交过程中禁用提交按钮
			right_tv.setEnabled(false);
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			String msg;
			if (!netcan) {
				msg="当前网络不可用,请设置";
			}else {  
				try {
					String json=NetConn.changepw(params[0], params[1]);
					Hashtable shash=Info.getDirectData(json,ModifyPassword.this);
					String status=(String)shash.get("status");
					// Any status other than "1" is a failure; the server's error text is returned,
					// or the generic network error if that text is empty.
					if(Util.isNull(status) || !status.equals("1")) {
						msg=Util.getUnNull(shash.get("error"));
						if (Util.isNull(msg))  msg=Constants.NETERROR;
					}else {
						//更新数据库
						String sqld="update user set password='"+params[1].replace("'", "''")+"'";
						DBUtils.operateSql(sqld, ModifyPassword.this, false);
						Constants.myInfo.setPassword(params[1]);
						// "1" is the success marker that onPostExecute tests; any other return
						// value is shown to the user as a message.
						msg="1";
					}
				} catch (Exception e) {
					msg=Constants.NETERROR;
				}
			}
			return msg;
		}
		@Override
		protected void onPostExecute(String result) {
			if(result.equals("1")) {
				finish();
			}else {
				Util.unConfirmMsg(ModifyPassword.this, result);
			}
			if (netcan) mProgressDlg.dismiss();
			right_tv.setEnabled(true);
			super.onPostExecute(result);
		}
	}

}
