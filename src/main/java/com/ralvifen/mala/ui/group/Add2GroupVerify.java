/*
 * Shows the screen for applying to join a group: when it opens it asks the server whether the user
 * may apply, and on submit it sends the typed reason for the group passed in the intent.
 * AddVerifyTask runs from onCreate, shows the server's message in msg_tv and closes the screen
 * unless the server reports both status 1 and enable 1. GetDataTask runs from the submit button
 * once a reason is entered, and finishes with RESULT_OK when the server returns status 1. Each
 * task reports back as a string, "1" for success and otherwise a message shown to the user, and
 * shows mProgressDlg only when the network check passed.
 */
package com.ralvifen.mala.ui.group;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;

public class Add2GroupVerify extends BaseActivity implements
		View.OnClickListener {

	private EditText reason_et;
	MyGroup mygroup;
	String reason;
	String msg;
	Button left_tv, right_tv;
	TextView msg_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("申请验证", this, R.layout.common_bt_left_right_title,
				R.layout.add2groupverify);

		// A missing "mygroup" extra falls back to a new MyGroup, so the later mygroup.getId() call
		// does not hit a null reference.
		mygroup = this.getIntent().getParcelableExtra("mygroup");
		if (mygroup == null) {
			mygroup = new MyGroup();
		}
		reason_et = (EditText) findViewById(R.id.verifytext);
		msg_tv = (TextView) findViewById(R.id.msg_tv);
		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("提交");

		// Eligibility is checked as soon as the screen opens, before the user can submit a reason.
		new AddVerifyTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:

			finish();
			break;
		case R.id.right:
			try {
				reason = reason_et.getText().toString();
				// An empty reason stops here with a prompt, and no request is sent.
				if (Util.isNull(reason)) {
					Util.unConfirmMsg(this, "请输入加入理由" + "\n");
				} else {
					new GetDataTask().execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, String> {
		/**
		 * Set on the UI thread in onPreExecute and read again in doInBackground and onPostExecute,
		 * so the dialog is dismissed only when it was shown.
		 */
		boolean netcan;

		@Override
		protected void onPreExecute() {
			netcan = Util.CheckNetwork(Add2GroupVerify.this);
			if (netcan)
				mProgressDlg.show();
			// Disabled while the request runs, so a second tap cannot send a duplicate
			// application; onPostExecute enables it again on every path.
			right_tv.setEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String err;
			if (!netcan) {
				err = "当前网络不可用,请设置";
			} else {
				Hashtable ha = Info.getDirectData(NetConn.add2group(
						mygroup.getId(), reason), Add2GroupVerify.this);
				// Only status 1 counts as success; any other value uses the server's "error" text,
				// or Constants.NETERROR when that text is empty.
				int st = Util.toInt(ha.get("status"));
				if (st == 1) {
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
			if (!result.equals("1")) {
				Util.unConfirmMsg(Add2GroupVerify.this, result);
			} else {
				Util.unConfirmMsg(Add2GroupVerify.this, "申请成功，请等待圈主确认！");
				Add2GroupVerify.this.setResult(RESULT_OK);

				Add2GroupVerify.this.finish();
			}
			right_tv.setEnabled(true);
			if (netcan)
				mProgressDlg.dismiss();
			super.onPostExecute(result);
		}
	}

	private class AddVerifyTask extends AsyncTask<Void, Void, String> {
		boolean netcan;

		@Override
		protected void onPreExecute() {
			netcan = Util.CheckNetwork(Add2GroupVerify.this);
			if (netcan)
				mProgressDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String err;
			if (!netcan) {
				err = "当前网络不可用,请设置";
			} else {
				String xml = NetConn.add2groupVerify();
				Hashtable ha = Info.getDirectData(xml, Add2GroupVerify.this);
				int st = Util.toInt(ha.get("status"));
				// msg is written on the background thread and read in onPostExecute, which runs
				// after doInBackground, so msg_tv shows the server's "error" field even when the
				// status is 1.
				msg = Util.getUnNull(ha.get("error"));
				if (st == 1) {
					int enable = Util.toInt(ha.get("enable"));
					// Status 1 with enable other than 1 becomes "2", which onPostExecute turns
					// into a cannot-join notice before closing the screen.
					if (enable == 1) {
						err = "1";
					} else {
						err = "2";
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
			msg_tv.setText(msg);
			// Only "1" keeps the screen open; "2", the offline message and server errors each show
			// a notice and then close it.
			if (!result.equals("1")) {
				if (result.equals("2")) {
					Util.unConfirmMsg(Add2GroupVerify.this, "无法加入该圈子");
					Add2GroupVerify.this.finish();
				} else {
					Util.unConfirmMsg(Add2GroupVerify.this, result);
					Add2GroupVerify.this.finish();
				}
			}
			if (netcan)
				mProgressDlg.dismiss();
			super.onPostExecute(result);
		}
	}
}
