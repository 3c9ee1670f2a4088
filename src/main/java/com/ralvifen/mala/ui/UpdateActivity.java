/*
 * Shows an untitled update prompt with the note text passed in the intent, sized from
 * Common.WIDTH. Cancel stores the current time under "updatetime" through DBShared and closes.
 * Confirm shows a progress dialog, hides the footer, and starts a thread that downloads the file
 * at the given url. If Util.downLoadFile returns a file it is opened, and then the dialog is
 * dismissed and the activity finishes.
 */
package com.ralvifen.mala.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.DBShared;
import com.ralvifen.mala.utils.Util;

import java.io.File;

public class UpdateActivity extends BaseActivity {

	Button cancel, confirm;
	TextView tv;
	LinearLayout btll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, so this call must stay above
		// it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_activity_update);

		btll = (LinearLayout) findViewById(R.id.footll);
		// The launching intent must carry extras with "msg" and "url", because both are read
		// without a null check.
		Bundle bd = getIntent().getExtras();
		final String note = bd.getString("msg");
		final String url = bd.getString("url");

		cancel = (Button) this.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records when the prompt was declined, as a millisecond timestamp stored in
				// shared storage.
				DBShared.getDbshare(UpdateActivity.this).setDBShareLong(
						"updatetime", System.currentTimeMillis());
				UpdateActivity.this.finish();
			}
		});

		confirm = (Button) this.findViewById(R.id.conf);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ProgressDialog mProgressDlg = new ProgressDialog(
						UpdateActivity.this);
				mProgressDlg.setMessage("正在下载新版本….");
				mProgressDlg.show();
				btll.setVisibility(android.view.View.GONE);
				// The download runs on a new thread, so the click handler returns at once and the
				// progress dialog can show.
				new Thread(new Runnable() {

					@Override
					public void run() {
						File f = Util.downLoadFile(UpdateActivity.this, url);
						if (f != null) {
							Util.openFile(UpdateActivity.this, f);
						}
						// Runs whether or not a file came back, so a failed download still closes
						// the dialog and the screen.
						mProgressDlg.dismiss();
						UpdateActivity.this.finish();
					}
				}).start();
			}
		});

		LinearLayout foot = (LinearLayout) this.findViewById(R.id.btll);
		// The footer is 30 px narrower than Common.WIDTH, and each button gets half of WIDTH minus
		// 40. For example, WIDTH 720 gives a 690 footer and two 340 buttons.
		foot.setLayoutParams(new LinearLayout.LayoutParams(Common.WIDTH - 30,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		cancel.setWidth((Common.WIDTH - 40) / 2);
		confirm.setWidth((Common.WIDTH - 40) / 2);

		tv = (TextView) this.findViewById(R.id.note_show);
		tv.setText(Util.replaceWithpic(this, note, 55, 55));
	}
}
