/*
 * Third registration step: picks a birthday with a DatePicker, shows the matching age and
 * constellation, and forwards everything to Register4. onCreate fills birthday, age and
 * constellation from the 1991-1-1 default. The date listener recomputes all three on every change.
 * Next copies the extras loaded by InitArg, plus birthday and constellation, into a new Bundle.
 */
package com.ralvifen.mala.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.utils.Util;

import java.util.Calendar;

public class Register3 extends BaseActivity implements View.OnClickListener{
	TextView age_tv;
	TextView xingzuo_tv;
	DatePicker dpicker;
	private Button backbt;
	private Button nextbt; 
	int sex = -1;
	String name;
	String email;
	String password;
	String recommend;
	String birthday; 
	/**
	 * Current date, taken once in onCreate; only its year is used, to compute the age.
	 */
	Calendar c ;
	private final int DEFAULT_YEAR = 1991; 
	/**
	 * Kept 1-based for the birthday string; the picker and date2Constellation are given
	 * DEFAULT_MONTH-1, matching the 0-based months the picker reports.
	 */
	private final int DEFAULT_MONTH = 1; 
	private final int DEFAULT_DAY = 1; 
	/**
	 * Set from the default date in onCreate, since init does not fire the listener, and
	 * updated whenever the date is changed.
	 */
	String constellation = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		setTitle("您的生日", this, -1, R.layout.register3);
		InitArg();
		c =Calendar.getInstance(); 
		xingzuo_tv = (TextView) findViewById(R.id.xingzuo);
		age_tv = (TextView) findViewById(R.id.age);
		// Age is a difference of years only, so every birthday within the same year gives the same
		// number.
		age_tv.setText((c.get(Calendar.YEAR)-DEFAULT_YEAR)+"岁");
		// Unpadded, so the default is "1991-1-1" rather than "1991-01-01", in the same format the
		// listener builds.
		birthday = DEFAULT_YEAR+"-"+DEFAULT_MONTH+"-"+DEFAULT_DAY;
		constellation = Util.date2Constellation(DEFAULT_MONTH-1, DEFAULT_DAY);
		xingzuo_tv.setText(constellation);
		
		dpicker = (DatePicker) findViewById(R.id.datePicker);	 	
		dpicker.init(DEFAULT_YEAR,DEFAULT_MONTH-1,DEFAULT_DAY, new DatePicker.OnDateChangedListener(){
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {				 
				constellation = Util.date2Constellation(monthOfYear, dayOfMonth); 
				// monthOfYear is 0-based, so picking March (2) stores "-3-" here.
				birthday = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
				String ages = (c.get(Calendar.YEAR)-year)+"岁";
				age_tv.setText(ages);
				xingzuo_tv.setText(constellation);
			} 
		});
		 
		backbt = (Button) findViewById(R.id.pre);
		backbt.setOnClickListener(this);
		nextbt = (Button) findViewById(R.id.next);	
		nextbt.setOnClickListener(this); 
	}
	 
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		InitArg();		
	}
	 
	private void InitArg() { 
		Bundle bd = getIntent().getExtras(); 
		if (bd != null) {
			email = bd.getString("email");
			password = bd.getString("password");
			name = bd.getString("name");
			sex = bd.getInt("sex");
			recommend = bd.getString("recommend");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pre: 
			// Back starts Register2 with an Intent carrying no extras.
			startActivity(new Intent(this,Register2.class));	
			break;	
		case R.id.next:
			try {
				// Nothing is validated here; the current values go forward, including the defaults
				// if the picker was never touched.
				Intent it = new Intent(this, Register4.class);
				Bundle bd = new Bundle();
				bd.putString("email", email);
				bd.putString("password", password);
				bd.putString("name", name);
				bd.putInt("sex", sex);
				bd.putString("birthday", birthday);
				bd.putString("constellation", constellation);
				bd.putString("recommend", recommend);
				
				it.putExtras(bd);
				startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		 
		}
	}
	 
}
