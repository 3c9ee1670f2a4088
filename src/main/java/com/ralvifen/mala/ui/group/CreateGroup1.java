/*
 * Checks whether the user may create a group before opening CreateGroup2. CheckTask fetches three
 * values from the server: the email binding flag, sign_falg (stored as reg15) and own_group_num.
 * Its onPostExecute marks each unmet condition and relabels the apply button as a back button. The
 * apply button opens CreateGroup2 only when both flags are nonzero and own_group_num is not 1, and
 * otherwise closes this screen; a RESULT_OK from CreateGroup2 is passed on to this screen's
 * caller.
 */
package com.ralvifen.mala.ui.group;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;

public class CreateGroup1 extends BaseActivity implements View.OnClickListener {

	private Button appleybt;

	ImageView bindemail_iv, reg15_iv;

	int bindemail, reg15, own_group_num;

	TextView noticetxt_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("创建圈子", this, -1, R.layout.create_group1);
		appleybt = (Button) findViewById(R.id.apply);
		appleybt.setOnClickListener(this);
		noticetxt_tv = (TextView) findViewById(R.id.noticetxt);
		bindemail_iv = (ImageView) findViewById(R.id.bindemail_iv);
		reg15_iv = (ImageView) findViewById(R.id.reg15_iv);

		new CheckTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply:
			// The fields start at 0, so a tap before CheckTask finishes, or after a failed check,
			// closes the screen. Example: bindemail 1, reg15 1 and own_group_num 0 open
			// CreateGroup2, while own_group_num 1 closes the screen.
			if (bindemail != 0 && reg15 != 0 && own_group_num != 1) {
				Intent it = new Intent(this, CreateGroup2.class);
				startActivityForResult(it, 1);
			} else {
				finish();
			}
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is passed on; a cancelled CreateGroup2 leaves this screen open.
		if (resultCode == RESULT_OK) {
			try {
				setResult(RESULT_OK);
				finish();
			} catch (Exception e) {

			}
		}
	}

	private class CheckTask extends AsyncTask<Void, Void, String> {
		boolean netcan;

		@Override
		protected void onPreExecute() {

			netcan = Util.CheckNetwork(CreateGroup1.this);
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
				try {
					Hashtable ha = Info.getDirectData(
							NetConn.creategroupverify(), CreateGroup1.this);
					// A status that is not a String throws ClassCastException here, which the
					// catch below turns into the failure message.
					String status = (String) ha.get("status");
					if (!(Util.isNull(status)) && status.equals("1")) {
						err = "1";
						// These fields are written on the background thread and read later by
						// onPostExecute and onClick.
						bindemail = Util.toInt(ha.get("bind_email"));
						reg15 = Util.toInt(ha.get("sign_falg"));
						own_group_num = Util.toInt(ha.get("own_group_num"));
					} else {
						err = Util.getUnNull(ha.get("error"));
						if (Util.isNull(err)) {
							err = "检测失败!";
						}
					}
				} catch (Exception e) {
					err = "检测失败!";
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("1")) {
				if (bindemail == 0) {
					bindemail_iv.setBackgroundResource(R.drawable.unseleceted);
				}
				if (reg15 == 0) {
					reg15_iv.setBackgroundResource(R.drawable.unseleceted);
				}
				// Both conditions are met, but one group is already owned: the notice reports the
				// limit of 1, and the button text changes to match the onClick rule that closes
				// the screen.
				if (bindemail != 0 && reg15 != 0) {
					if (own_group_num == 1) {
						noticetxt_tv.setText("最多可以创建1个圈子，你已创建1个圈子");
						appleybt.setText("返回");
					}
				} else {
					appleybt.setEnabled(true);
					noticetxt_tv.setText("条件不满足,不允许创建圈子");
					appleybt.setText("返回");
				}
			} else {
				// The failure text is shown, but the fields stay 0, so the apply button only
				// closes the screen.
				Util.unConfirmMsg(CreateGroup1.this, result);
			}
			if (netcan)
				mProgressDlg.dismiss();
			super.onPostExecute(result);
		}
	}
}
