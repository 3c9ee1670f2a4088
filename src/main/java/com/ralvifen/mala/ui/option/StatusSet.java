/*
 * Lets the user pick one of three status options and save the choice to the server. The status
 * codes come from the status_value_array resource, matched in order to the online, bgtounknow and
 * bgtoall radio buttons, and curstatus starts from Constants.myInfo. Checking a radio button maps
 * it to its code, and setChecked redraws the check icons. Save runs GetDataTask, which sends
 * curstatus through NetConn.statusupdate. On success the local profile is updated and the matching
 * label from status_array is returned to the caller as the "status" extra; on failure an error
 * message is shown and the screen stays open.
 */
package com.ralvifen.mala.ui.option;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;

public class StatusSet extends BaseActivity implements
		android.view.View.OnClickListener {

	RadioGroup m_RadioGroup;
	RadioButton online_Radio1, bgtounknow_Radio2, bgtoall_Radio3;
	Button left_tv, right_tv;

	/**
	 * curstatus holds a code from status, not an index; status must have at least three entries
	 * because indexes 0 to 2 are used below.
	 */
	int curstatus;
	int[] status;

	private MainSocketClient socketClient;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		socketClient=MainSocketClient.getInstance();
		setTitle("隐身设置", this, R.layout.common_bt_left_right_title,
				R.layout.statusset);
		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("保存");

		status = getResources().getIntArray(R.array.status_value_array);
		curstatus = Constants.myInfo.getStatus();

		m_RadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		online_Radio1 = (RadioButton) findViewById(R.id.online);
		bgtounknow_Radio2 = (RadioButton) findViewById(R.id.bgtounknow);
		bgtoall_Radio3 = (RadioButton) findViewById(R.id.bgtoall);
		m_RadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// For example, checking bgtounknow sets curstatus to status[1]; any other
						// id leaves it unchanged.
						if (checkedId == R.id.online) {
							curstatus = status[0];
						} else if (checkedId == R.id.bgtounknow) {
							curstatus = status[1];
						} else if (checkedId == R.id.bgtoall) {
							curstatus = status[2];
						}
						setChecked();
					}
				});

		setChecked();
	}

	/**
	 * Checks the button whose code equals curstatus and gives it the singlebox_on icon, with
	 * singlebox_off on the other two; if curstatus matches none of the three codes, nothing is
	 * changed.
	 */
	private void setChecked() {
		if (curstatus == status[0]) {
			online_Radio1.setChecked(true);
			online_Radio1.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(
							R.drawable.singlebox_on),
					null);
			bgtounknow_Radio2
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(
									R.drawable.singlebox_off),
							null);
			bgtoall_Radio3.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(
							R.drawable.singlebox_off),
					null);
		} else if (curstatus == status[1]) {
			bgtounknow_Radio2.setChecked(true);
			online_Radio1
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(
									R.drawable.singlebox_off),
							null);
			bgtounknow_Radio2
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(
									R.drawable.singlebox_on),
							null);
			bgtoall_Radio3.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(
							R.drawable.singlebox_off),
					null);
		} else if (curstatus == status[2]) {
			bgtoall_Radio3.setChecked(true);
			online_Radio1
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(
									R.drawable.singlebox_off),
							null);
			bgtounknow_Radio2
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(
									R.drawable.singlebox_off),
							null);
			bgtoall_Radio3.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(
							R.drawable.singlebox_on),
					null);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			// Only save contacts the server; back closes without changing the status.
			new GetDataTask().execute();
			break;
		}
	}

	private class GetDataTask extends AsyncTask<String, Void, String> {

		boolean netcan;

		@Override
		protected void onPreExecute() {
			netcan = Util.CheckNetwork(StatusSet.this);
			if (netcan)
				mProgressDlg.show();
			// Save stays disabled until onPostExecute, so repeated taps cannot start overlapping
			// requests.
			right_tv.setEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Returns "1" on success, otherwise the message to show: the server's error text,
			// Constants.NETERROR, or a fixed offline notice.
			String err;

			if (netcan) {
				try {
					String result = NetConn.statusupdate(curstatus);

					// Info.getDirectData turns the raw reply into a table, and only a status value
					// of "1" counts as success; any exception in this block yields NETERROR.
					Hashtable ha = Info.getDirectData(result,
							StatusSet.this);

					String status = (String) ha.get("status");
					if (!Util.isNull(status) && status.equals("1")) {
						// The local profile status changes only after the server has accepted the
						// new code.
						Constants.myInfo.setStatus(curstatus);
						
						err = "1";
					} else {
						err = Util.getUnNull(ha.get("error"));

						if (Util.isNull(err)) {
							err = Constants.NETERROR;
						}
					}
				} catch (Exception e) {
					err = Constants.NETERROR;
				}
			} else {
				err = "当前网络不可用,请设置";
			}

			return err;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("1")) {

				String text = null;

				String[] status_str = getResources().getStringArray(
						R.array.status_array);

				// The label is taken at the same index as the matching code; for example,
				// curstatus == status[2] gives status_str[2], and if no code matches, text stays
				// null.
				for (int i = 0; i < status.length; i++) {
					if (curstatus == status[i]) {
						text = status_str[i];
						break;
					}
				}

				Bundle b = new Bundle();
				b.putString("status", text);
				
				// The caller gets RESULT_OK together with its own launching intent, extended by
				// the label.
				setResult(RESULT_OK, getIntent().putExtras(b));
				
				finish();
			} else {
				Util.unConfirmMsg(StatusSet.this, result);
			}
			// The dialog is dismissed only if it was shown, and save is re-enabled on both the
			// success and the failure path.
			if (netcan)
				mProgressDlg.dismiss();

			right_tv.setEnabled(true);
			super.onPostExecute(result);
		}
	}
}
