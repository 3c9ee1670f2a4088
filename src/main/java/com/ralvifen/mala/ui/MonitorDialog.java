/*
 * Shows a dialog with the text from the "ninfo" extra and an alert icon. The "type" extra chooses
 * a confirm-only layout for 3 or a confirm-and-cancel layout otherwise.
 */
package com.ralvifen.mala.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralvifen.mala.Main;
import com.ralvifen.mala.R;
import com.ralvifen.mala.utils.MalaLog;

public class MonitorDialog extends Activity {

	Button cancel;
	Button confirm;
	TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MalaLog.e("fffffffffffffff", "444444444444");
		
		String note = "";
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			note = bd.getString("ninfo");
		}
		// With no extras the type is 0, which selects the two-button layout.
		int type = bd != null ? bd.getInt("type") : 0; 

		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		// Type 3 uses the layout without a cancel button, so only confirm is wired.
		if(type == 3){
			setContentView(R.layout.dialog_activity_confirm);
		}else{
			setContentView(R.layout.dialog_activity_confirm2cancel);
			// cancel only closes this dialog
			cancel = (Button)findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		// Set after setContentView; requestWindowFeature above had to come first.
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);
		// Confirm opens Main and closes this dialog.
		confirm = (Button)findViewById(R.id.conf);
		confirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MonitorDialog.this,Main.class));
				finish();
			}
			
		});
		tv = (TextView)findViewById(R.id.note_show);
		tv.setText(note);
	}
	
}
