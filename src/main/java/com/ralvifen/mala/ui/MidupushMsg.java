/*
 * Shows a pushed message as a two-button dialog, unless the static fromHome flag is set, in which
 * case it just opens Main. Either button sets fromHome back to true and stops the shared
 * MediaPlayer mp; confirm also opens Main.
 */
package com.ralvifen.mala.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvifen.mala.Main;
import com.ralvifen.mala.R;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Util;

import java.util.ArrayList;

public class MidupushMsg extends Activity {
	Button cancel;
	Button confirm;
	TextView tv;
	int max = 300;
	/**
	 * Each dialog that is shown is added here.
	 */
	public static ArrayList<Activity> al = new ArrayList<Activity>();
	public static MediaPlayer mp;
	/**
	 * Defaults to true and is reset to true by both buttons, so the dialog only appears when other
	 * code clears the flag before launching it.
	 */
	public static boolean fromHome = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.getWH(this);
		// Opens the main screen and closes this one without building any dialog.
		if(fromHome){
			startActivity(new Intent(MidupushMsg.this,Main.class));
			finish();
		}
		else{
			String note = "";
			Bundle bd = getIntent().getExtras();
			if (bd != null) {
				note = bd.getString("msg");
			}

			// With max 300, text longer than 296 characters is cut to 296 and "..." is added, so
			// it is at most 299 characters.
			if(note.length()>(max-4)){
				note = note.substring(0, max-4)+"...";
			}

			// requestWindowFeature must come before setContentView, or Android throws; the icon is
			// set after the layout.
			requestWindowFeature(Window.FEATURE_LEFT_ICON);
			setContentView(R.layout.dialog_activity_confirm2cancel);
			getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.sys);
			cancel = (Button)findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
					// Resetting the flag means the next launch goes to Main unless it is cleared
					// again.
					fromHome = true;
					Util.stopMusic(mp,MidupushMsg.this);
				}
			});
			confirm = (Button)findViewById(R.id.conf);
			confirm.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MidupushMsg.this,Main.class));
					finish();
					fromHome = true;
					
					Util.stopMusic(mp,MidupushMsg.this);
					
				}
				
			});
			LinearLayout foot = (LinearLayout)findViewById(R.id.btll);
			// The footer is 30 px narrower than the screen, and each button takes half of 40 px
			// less; a width of 480 gives a footer of 450 and buttons of 220.
			foot.setLayoutParams(new android.widget.LinearLayout.LayoutParams(Common.WIDTH - 30,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			cancel.setWidth((Common.WIDTH - 40)/2);
			confirm.setWidth((Common.WIDTH - 40)/2);
			tv = (TextView)findViewById(R.id.note_show);
			tv.setText(Util.replaceWithpic(this, note, 55, 55));
			al.add(this);
		}
	}
	
}
