/*
 * Shows the same update prompt layout with a left title icon, filling the note from the intent
 * extras "msg" and "url". Cancel only closes the screen. Confirm shows a custom progress Dialog
 * built by Util.getProgressDialogView, then downloads the url on a new thread. It opens the file
 * if one is returned and finishes the activity.
 */
package com.ralvifen.mala.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Util;

import java.io.File;

public class UpdateActivity2 extends BaseActivity {

	Button cancel, confirm;
	TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FEATURE_LEFT_ICON is requested before setContentView, but its drawable can only be set
		// afterwards, which fixes the order of these three calls.
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.dialog_activity_update);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.sys);
		// Expects extras holding "msg" and "url", because both are read without a null check.
		Bundle bd = getIntent().getExtras();
		final String note = bd.getString("msg");
		final String url = bd.getString("url");

		cancel = (Button) this.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateActivity2.this.finish();
			}
		});

		confirm = (Button) this.findViewById(R.id.conf);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mProgressDlg is built without a title and given the view from
				// Util.getProgressDialogView with the "please wait" text.
				mProgressDlg = new Dialog(UpdateActivity2.this);
				mProgressDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mProgressDlg.setContentView(Util.getProgressDialogView(
						UpdateActivity2.this, "请稍候...."));
				mProgressDlg.show();
				// The thread keeps the download off the click handler, and it finishes the
				// activity whether or not a file was returned.
				new Thread(new Runnable() {

					@Override
					public void run() {
						File f = Util.downLoadFile(UpdateActivity2.this, url);
						if (f != null) {
							Util.openFile(UpdateActivity2.this, f);
						}
						UpdateActivity2.this.finish();
					}
				}).start();
			}
		});

		// Same sizing as UpdateActivity: the footer is WIDTH minus 30, and each button is half of
		// WIDTH minus 40.
		LinearLayout foot = (LinearLayout) this.findViewById(R.id.btll);
		foot.setLayoutParams(new LinearLayout.LayoutParams(Common.WIDTH - 30,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		cancel.setWidth((Common.WIDTH - 40) / 2);
		confirm.setWidth((Common.WIDTH - 40) / 2);

		tv = (TextView) this.findViewById(R.id.note_show);
		tv.setText(Util.replaceWithpic(this, note, 55, 55));
	}
}
