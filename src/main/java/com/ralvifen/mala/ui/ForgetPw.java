/*
 * Password reset screen: the user enters an email address, and confirm sends a reset request in a
 * background task, then shows either the success message or the server's error text. Cancel just
 * closes the screen.
 */
package com.ralvifen.mala.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;

public class ForgetPw extends BaseActivity implements View.OnClickListener{


	Button cancel, confirm;

	String email;
	
	EditText emailet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("重置密码", this, -1, R.layout.forgetpw);
		emailet = (EditText) findViewById(R.id.email);
		cancel = (Button) findViewById(R.id.pre);
		cancel.setOnClickListener(this);
		confirm = (Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pre:
			this.finish();
			break;
		case R.id.confirm:
			email = emailet.getText().toString();
			// An empty email only shows a prompt; no request is sent.
			if(Util.isNull(email)){
				Util.unConfirmMsg(this, "请输入注册邮箱");
			}else{
				new GetDataTask().execute();
			}
			break;
		}
	}

	/**
	 * The result is "1" on success; anything else is the message to show.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		boolean netcan;

		@Override
		protected void onPreExecute() {
			// The progress dialog is shown only when the network is available and dismissed under
			// the same flag. Confirm stays disabled until onPostExecute, which blocks repeat
			// submissions.
			netcan = Util.CheckNetwork(ForgetPw.this);
			if (netcan)
				mProgressDlg.show();
			confirm.setEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String err;
			if (!netcan) {
				err = "当前网络不可用,请设置";
			} else {
				Hashtable ha = Info.getDirectData(NetConn.resetpw(email),
						ForgetPw.this);
				if (Util.toInt(ha.get("status")) == 1) {
					err = "1";
				} else {
					// Uses the server's error text, or the generic network error when it is empty.
					err = Util.getUnNull(ha.get("error"));
					if (Util.isNull(err))
						err = Constants.NETERROR;
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result.equals("1")) {
				Util.unConfirmMsg(ForgetPw.this, "密码重置链接已发送到你注册的邮箱里，请注意查收");
			} else {
				// 弹出警告
				Util.unConfirmMsg(ForgetPw.this, result);

			}
			confirm.setEnabled(true);
			if (netcan)
				mProgressDlg.dismiss();
			super.onPostExecute(result);
		}
	}
}
