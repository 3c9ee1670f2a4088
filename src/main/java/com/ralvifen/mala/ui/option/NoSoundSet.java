/*
 * Lets the user switch a quiet period on or off and pick its start and end times on two 24-hour
 * pickers, which start from the values in Constants.myInfo. The picker listeners copy changes into
 * the curh/curm fields, and the checkbox listener copies its state into soundoff. The Save button
 * writes these values to DBShared storage and Constants.myInfo, then returns a summary text to the
 * calling screen and closes.
 */
package com.ralvifen.mala.ui.option;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.ralvifen.mala.R;
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.DBShared;
import com.ralvifen.mala.utils.Util;

public class NoSoundSet extends BaseActivity implements View.OnClickListener{
	Button left_tv;
	Button right_tv;
	CheckBox sound_switch;
	TimePicker timepicker_start;
	TimePicker timepicker_end;
	/**
	 * Follows the checkbox: set from myInfo in onCreate and from the checkbox listener afterwards.
	 */
	boolean soundoff;
	/**
	 * The four time fields change only in the picker listeners, and save stores them exactly as
	 * they are.
	 */
	int curh_start;
	int curm_start;
	int curh_end;
	int curm_end;
	private MainSocketClient socketClient;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		socketClient = MainSocketClient.getInstance();
		this.setTitle("静音时段", this,R.layout.common_bt_left_right_title,R.layout.nosoundset);
		left_tv = (Button)findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		right_tv = (Button)findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("保存");
		timepicker_start = (TimePicker)findViewById(R.id.start);
		timepicker_start.setIs24HourView(true);
		timepicker_start.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				curh_start = view.getCurrentHour();//小时
				curm_start = view.getCurrentMinute(); //分钟
			}
		});
		// The listener is attached before the stored time is applied to the picker.
		timepicker_start.setCurrentHour(Constants.myInfo.getNosoundhour_start());
		timepicker_start.setCurrentMinute(Constants.myInfo.getNosoundminute_start());
		timepicker_end = (TimePicker)findViewById(R.id.to);
		timepicker_end.setIs24HourView(true);
		timepicker_end.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				curh_end = view.getCurrentHour();//小时
				curm_end = view.getCurrentMinute(); //分钟
			}
		});
		timepicker_end.setCurrentHour(Constants.myInfo.getNosoundhour_end());
		timepicker_end.setCurrentMinute(Constants.myInfo.getNosoundminute_end());
		sound_switch = (CheckBox)findViewById(R.id.soundswitch);
		// The checkbox enables or disables both pickers along with setting soundoff.
		sound_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				timepicker_start.setEnabled(isChecked);
				timepicker_end.setEnabled(isChecked);
				soundoff = isChecked;
			}
			
		});
		// Read after the listener is attached; setChecked calls that listener only when the
		// checked state actually changes.
		soundoff = Constants.myInfo.isSoundoff();
		sound_switch.setChecked(Constants.myInfo.isSoundoff());
		if(soundoff){
			timepicker_start.setEnabled(true);
			timepicker_end.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			save();
			break;
		}
	}
	private void save(){
		try{
			// The same values go to DBShared under SOUNDSWITCH, HSTART, MSTART, HEND and MEND, and
			// to Constants.myInfo.
			DBShared.getDbshare(this).setDBShareBoolean("SOUNDSWITCH", soundoff);
			DBShared.getDbshare(this).setDBShareInt("HSTART", curh_start);
			DBShared.getDbshare(this).setDBShareInt("MSTART", curm_start);
			DBShared.getDbshare(this).setDBShareInt("HEND", curh_end);
			DBShared.getDbshare(this).setDBShareInt("MEND", curm_end);
			Constants.myInfo.setSoundoff(soundoff);
			Constants.myInfo.setNosoundhour_start(curh_start);
			Constants.myInfo.setNosoundminute_start(curm_start);
			Constants.myInfo.setNosoundhour_end(curh_end);
			Constants.myInfo.setNosoundminute_end(curm_end);
			String nosoundtxt="";
			// The summary is "关闭" when quiet mode is off; otherwise the times are built as "h:m"
			// strings, for example 22 and 0 give "22:0", parsed with TIME_FORMAT_SHORT, formatted
			// by getNosoundTime and joined with "-".
			if(!soundoff){
				nosoundtxt="关闭";
			}else{
				String start = String.valueOf(curh_start) + ":" +String.valueOf(curm_start);
				String end = String.valueOf(curh_end) + ":" +String.valueOf(curm_end);
				String starttime = Util.getNosoundTime(Util.getFormateDate(start, Common.TIME_FORMAT_SHORT));
				String endtime = Util.getNosoundTime(Util.getFormateDate(end, Common.TIME_FORMAT_SHORT));
				nosoundtxt=starttime+"-"+endtime;
			}
			Bundle b = new Bundle();
			b.putString("nosoundtxt", nosoundtxt);
			// The caller receives the summary under the extra key nosoundtxt on the intent that
			// started this activity.
			setResult(RESULT_OK,getIntent().putExtras(b));
			finish();
		}catch(Exception e){
			// If anything fails, no result is set and the activity stays open.
			e.printStackTrace();
		}
		
	}
}
