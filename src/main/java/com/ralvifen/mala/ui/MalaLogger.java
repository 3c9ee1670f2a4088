/*
 * Keeps an in-memory log text in a static buffer that any code can append to with add2log, and
 * shows it on a screen with clear and save buttons. The screen shows the buffer as it was when the
 * screen was created, clear empties both the buffer and the view, and save writes the buffer to a
 * timestamped file in a log folder.
 */
package com.ralvifen.mala.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.utils.Util;

import java.io.File;
import java.util.Date;

public class MalaLogger extends BaseActivity implements View.OnClickListener{
	/**
	 * Static, so the text lasts across screens until cleared.
	 */
	public static StringBuffer logtext = new StringBuffer();
	TextView logtv;
	Button clearbt,writebt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("日志",this,-1,R.layout.logger);
		logtv = (TextView)findViewById(R.id.logtext);
		logtv.setText(logtext.toString());
		clearbt = (Button)findViewById(R.id.clear);
		clearbt.setOnClickListener(this);
		writebt = (Button)findViewById(R.id.write);
		writebt.setOnClickListener(this);
	}
	public static void add2log(String msg){
		Date date = new Date();
		
		StringBuffer tm = new StringBuffer();
		// Date.getMonth counts from 0, hence the +1; fields are not padded, so 5 March at 9:07:03
		// gives "3-5 9:7:3==>" before the message.
		int month = (date.getMonth()+1);
		int day = date.getDate();
		tm.append(((month)+"-"+(day)+" "+date.getHours()+":"+date.getMinutes()+":"+date.getSeconds()));
		logtext.append(tm.toString()+"==>"+msg+"\n");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.clear:
				// Empties the buffer in place, then refreshes the view to match.
				logtext.delete(0, logtext.length());
				logtv.setText(logtext.toString());
				break;
			case R.id.write:
				Date date = new Date();
				StringBuffer tm = new StringBuffer();
				int month = (date.getMonth()+1);
				int day = date.getDate();
				String months = null;
				if(month < 10)
					months = "0"+month;
				else
					months = month+"";
				String days = null;
				if(day < 10)
					days = "0"+day;
				else
					days = day+"";
				// Month and day are padded to two digits, but hour, minute and second are not, so
				// 5 March at 9:07:03 gives "0305973.txt".
				Util.write2Local(this, Util.getSdcardDir(this)+"log"+File.separator+months+days+date.getHours()+date.getMinutes()+date.getSeconds()+".txt", logtext.toString().getBytes(), true);
				break;
		}
	}
}
