/*
 * Lets the user pick a birth date on a DatePicker, shows an age and a constellation that follow
 * the chosen date, then hands the date and constellation back to the caller. onCreate seeds the
 * fields with a default date. The date listener keeps birthday, constellation and both labels in
 * step. onClick either finishes without a result or formats birthday and returns both values as
 * extras on the launching intent.
 */
package com.ralvifen.mala.ui.login;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Util;

import java.util.Calendar;

public class WeiboAddBirthday extends BaseActivity  implements View.OnClickListener{

	private Button backbt;
	private Button nextbt;

	DatePicker dpicker;
	Calendar c;
	TextView xingzuo_tv;
	TextView age_tv;

	// 注册步骤参数
	String name;
	String email;
	String birthday;
	int sex = -1;
	String password;
	/**
	 * The defaults use one-based months while the picker takes zero-based months, hence the minus
	 * one at init and the plus one in the listener.
	 */
	private final int DEFAULT_YEAR = 1991;
	private final int DEFAULT_MONTH = 1;
	private final int DEFAULT_DAY = 1;
	String constellation = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);// 标题栏左侧图标
		setContentView(R.layout.weiboaddbirthday);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,R.drawable.sys);
		c = Calendar.getInstance();

		xingzuo_tv = (TextView) this.findViewById(R.id.xingzuo);
		age_tv = (TextView) this.findViewById(R.id.age);
		// Age is the calendar's current year minus the birth year only, so the month and day never
		// change it.
		age_tv.setText((c.get(Calendar.YEAR) - DEFAULT_YEAR) + "岁");
		birthday = DEFAULT_YEAR + "-" + DEFAULT_MONTH + "-" + DEFAULT_DAY;
		dpicker = (DatePicker) this.findViewById(R.id.datePicker);
		dpicker.init(DEFAULT_YEAR, DEFAULT_MONTH -1, DEFAULT_DAY,
				new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker arg0, int arg1,
							int arg2, int arg3) {
						constellation = Util.date2Constellation(arg2, arg3);
						birthday = arg1 + "-" + (arg2 + 1) + "-" + arg3;
						String ages = (c.get(Calendar.YEAR) - arg1) + "岁";
						age_tv.setText(ages);
						xingzuo_tv.setText(constellation);
					}
				});
		// init does not fire the listener, so the constellation for the default date is set here
		// directly.
		constellation = "摩羯座";
		
		backbt = (Button) this.findViewById(R.id.pre);
		backbt.setOnClickListener(this);
		nextbt = (Button) this.findViewById(R.id.next);
		nextbt.setOnClickListener(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.pre:
            finish();
            break;
        case R.id.next:
            try {

                Bundle bundle = new Bundle();

                bundle.putString("birthday", Util.getFormateDate(birthday,
                        Common.DATE_FORMAT));
                bundle.putString("constellation", constellation);
                // The extras go onto the launching intent itself, so the caller receives birthday
                // and constellation with RESULT_OK.
                setResult(RESULT_OK, getIntent().putExtras(bundle));
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

            break;
        default:
            break;
		}
	}

}
