/*
 * Lets the user set message notification preferences (an overall switch, vibration and sound) and
 * choose the message tone. onCreate loads each checkbox from DBShared keys "isswitch", "msgshake"
 * and "msghit", defaulting to true, and each checkbox's listener copies its changes into a
 * matching boolean field. The save button writes those fields back under the same keys, while the
 * back button closes without writing. The tone is chosen through the system ringtone picker, and
 * onActivityResult stores its title under "displayname" and its URI under "midupushurl". The
 * lifecycle callbacks keep Constants.IS_HIDDEN false from start until pause and set it true on
 * pause.
 */
package com.ralvifen.mala.ui.option;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.DBShared;
import com.ralvifen.mala.utils.MalaLog;
import com.ralvifen.mala.utils.Util;

public class NotifySet extends BaseActivity implements
		android.view.View.OnClickListener {

	CheckBox notify_cb;
	CheckBox sound_cb;
	CheckBox shake_cb;
	/**
	 * These start false and are set only by the checkbox listeners, so they hold the last state
	 * each checkbox reported; onClick saves these fields, not the views.
	 */
	boolean notify;
	boolean sound;
	boolean shake;
	Button left_tv, right_tv;
	TextView newmsgsound_tv, gnewmsgsound_tv;
	RelativeLayout notify_ll, gnotify_ll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("提醒设置", this, R.layout.common_bt_left_right_title,
				R.layout.notifyset);
		notify_ll = (RelativeLayout) findViewById(R.id.newmsgsound_ll);
		notify_ll.setOnClickListener(this);

		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("保存");

		notify_cb = (CheckBox) findViewById(R.id.notify);
		notify_cb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						NotifySet.this.notify = isChecked;
					}

				});
		// The listener is attached before setChecked, so a setChecked that changes the box also
		// updates the field; a missing key counts as on.
		boolean midupushswitch = DBShared.getDbshare(this).getDBShareBoolean(
				"isswitch", true);
		notify_cb.setChecked(midupushswitch);

		shake_cb = (CheckBox) findViewById(R.id.shake);
		shake_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				NotifySet.this.shake = isChecked;
			}

		});
		// This local shadows the field; the field itself changes only through the listener above.
		boolean shake = DBShared.getDbshare(this).getDBShareBoolean(
				"msgshake", true);
		shake_cb.setChecked(shake);

		sound_cb = (CheckBox) findViewById(R.id.sound);
		sound_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				NotifySet.this.sound = isChecked;
			}

		});
		boolean sound = DBShared.getDbshare(this).getDBShareBoolean("msghit",
				true);
		sound_cb.setChecked(sound);

		newmsgsound_tv = (TextView) findViewById(R.id.newmsgsound);
		// Shows the saved tone title, or a fixed fallback label when Util.isNull reports none
		// stored.
		String name = DBShared.getDbshare(this).getDBShareString("displayname",
				"");
		if (Util.isNull(name)) {
			name = "静音";
		}
		newmsgsound_tv.setText(name);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			// Every preference is rewritten on save, including unchanged ones, and the screen then
			// closes.
			DBShared.getDbshare(this).setDBShareBoolean("isswitch", notify);
			DBShared.getDbshare(this).setDBShareBoolean("msgshake", shake);
			DBShared.getDbshare(this).setDBShareBoolean("msghit", sound);
			finish();
			break;
		case R.id.newmsgsound_ll:
			// The picker lists every tone type; a saved URI is passed so the picker preselects it,
			// otherwise only a title is supplied.
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
					RingtoneManager.TYPE_ALL);
			String def = DBShared.getDbshare(this).getDBShareString(
					"midupushurl", "");
			if (Util.isNull(def)) {
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "铃声");
			} else {
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
						Uri.parse(def));
			}
			startActivityForResult(intent, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick changes nothing, and so does a null picked URI, which the picker
		// returns for its silent choice.
		if (resultCode == RESULT_OK) {
			Uri uri = data
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			MalaLog.e("dd");
			if (uri != null) {
				ContentResolver resolver = getContentResolver();
				// The title comes from the first row of the tone's media record; the preferences
				// and the label change only if such a row exists, and the cursor is closed either
				// way.
				Cursor cursor = resolver.query(uri, null, null, null, null);            
				if(cursor.moveToNext()) {
					String title = cursor.getString(cursor.
							getColumnIndex(MediaStore.Audio.Media.TITLE)); 
					DBShared.getDbshare(this).setDBShareString("displayname",
							title);
					String path = uri.toString();
					DBShared.getDbshare(this).setDBShareString("midupushurl",
							path);
					newmsgsound_tv.setText(title);
				}
				cursor.close();
			}
		}
	}

	@Override
	protected void onStart() {
		// IS_HIDDEN is a static flag shared across the app: cleared here, on restart and on
		// resume, and set again in onPause.
		Constants.IS_HIDDEN = false;
		MalaLog.e("base ------------------onStart");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		Constants.IS_HIDDEN = false;
		MalaLog.e("base ------------------onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Constants.IS_HIDDEN = false;
		MalaLog.e("base ------------------onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		MalaLog.e("base ------------------onPause");
		Constants.IS_HIDDEN = true;
		super.onPause();
	}

	@Override
	protected void onStop() {
		MalaLog.e("base ------------------onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MalaLog.e("base ------------------onDestroy");
		super.onDestroy();
	}
	
}
