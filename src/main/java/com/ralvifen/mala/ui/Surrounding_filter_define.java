/*
 * Lets the user pick a sex filter and a time-range filter, then hands both back to the screen that
 * started it. The starting values come from the launching intent's extras, and onCreate shows them
 * through sexual() and dural(). Each tap updates the sex and prior_time fields and re-styles its
 * button group through the same two methods. On confirm, both values are written back onto the
 * launching intent and returned with RESULT_OK. The left button finishes without calling
 * setResult, so the caller gets Android's default RESULT_CANCELED.
 */
package com.ralvifen.mala.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralvifen.mala.R;

public class Surrounding_filter_define extends BaseActivity implements
		View.OnClickListener {

	/**
	 * left_tv is relabelled as the cancel button, and right_tv is hidden in onCreate.
	 */
	Button right_tv, left_tv;
	Button surebt;

	Button all_Radio2, male_Radio1, female_Radio2;

	Button min30, hour2, day1, day3, week1;

	/**
	 * Current selection codes, 0..2 for sex and 0..4 for prior_time. sexual() and dural() keep
	 * these in step with the highlighted buttons, and confirm returns them.
	 */
	int sex;
	int prior_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("自定义筛选", this, R.layout.common_bt_left_right_title,
				R.layout.surrounding_filter_define);

		// A missing key makes getInt return 0, so with no extras the screen opens on "all" and the
		// 30-minute range.
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			sex = bd.getInt("sex");
			prior_time = bd.getInt("prior_time");
		}

		surebt = (Button) findViewById(R.id.confirmfilter);
		surebt.setOnClickListener(this);

		all_Radio2 = (Button) findViewById(R.id.all);
		all_Radio2.setOnClickListener(this);
		male_Radio1 = (Button) findViewById(R.id.male);
		male_Radio1.setOnClickListener(this);
		female_Radio2 = (Button) findViewById(R.id.female);
		female_Radio2.setOnClickListener(this);

		min30 = (Button) findViewById(R.id.min30);
		min30.setOnClickListener(this);
		hour2 = (Button) findViewById(R.id.hour2);
		hour2.setOnClickListener(this);
		day1 = (Button) findViewById(R.id.day1);
		day1.setOnClickListener(this);
		day3 = (Button) findViewById(R.id.day3);
		day3.setOnClickListener(this);
		week1 = (Button) findViewById(R.id.week1);
		week1.setOnClickListener(this);

		// Must run after every button is looked up above, because both methods style the button
		// fields directly.
		sexual(sex);
		dural(prior_time);

		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		left_tv.setText("取消");
		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		// Sex and time taps each set their field and re-style only their own group, so the two
		// selections stay independent until confirm.
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.male:
			sex = 1;
			sexual(sex);
			break;
		case R.id.female:
			sex = 2;
			sexual(sex);
			break;
		case R.id.all:
			sex = 0;
			sexual(sex);
			break;
		case R.id.min30:
			prior_time = 0;
			dural(prior_time);
			break;
		case R.id.hour2:
			prior_time = 1;
			dural(prior_time);
			break;
		case R.id.day1:
			prior_time = 2;
			dural(prior_time);
			break;
		case R.id.day3:
			prior_time = 3;
			dural(prior_time);
			break;
		case R.id.week1:
			prior_time = 4;
			dural(prior_time);
			break;
		// Only this branch sends the chosen values back; leaving by any other route discards them.
		case R.id.confirmfilter:
			Bundle b = new Bundle();
			b.putInt("sex", sex);
			b.putInt("prior_time", prior_time);
			// Reuses the launching intent, so the caller's original extras come back too, with sex
			// and prior_time overwritten by the current choice.
			setResult(RESULT_OK, getIntent().putExtras(b));
			finish();
			break;
		default:
			break;
		}
	}

	// Highlights the selected sex button: 0 = all, 1 = male, 2 = female
	private void sexual(int sx) {
		// Stores the value so a call from onCreate leaves the field matching the highlight.
		sex = sx;

		// The chosen button gets the variant background and white text, and the others get the
		// plain background and defgray text. For example, sx = 1 gives male fj_sx_def_zs in white,
		// with all and female in gray.
		switch (sex) {
		case 0:
			all_Radio2.setBackgroundResource(R.drawable.fj_sx_def_ls);
			male_Radio1.setBackgroundResource(R.drawable.fj_sx_def_z);
			female_Radio2.setBackgroundResource(R.drawable.fj_sx_def_r);
			all_Radio2.setTextColor(getResources().getColor(R.color.white));
			male_Radio1
					.setTextColor(getResources().getColor(R.color.defgray));
			female_Radio2
					.setTextColor(getResources().getColor(R.color.defgray));

			break;
		case 1:
			all_Radio2.setBackgroundResource(R.drawable.fj_sx_def_l);
			male_Radio1.setBackgroundResource(R.drawable.fj_sx_def_zs);
			female_Radio2.setBackgroundResource(R.drawable.fj_sx_def_r);
			all_Radio2
					.setTextColor(getResources().getColor(R.color.defgray));
			male_Radio1.setTextColor(getResources().getColor(R.color.white));
			female_Radio2
					.setTextColor(getResources().getColor(R.color.defgray));

			break;
		case 2:
			all_Radio2.setBackgroundResource(R.drawable.fj_sx_def_l);
			male_Radio1.setBackgroundResource(R.drawable.fj_sx_def_z);
			female_Radio2.setBackgroundResource(R.drawable.fj_sx_def_rs);
			all_Radio2
					.setTextColor(getResources().getColor(R.color.defgray));
			male_Radio1
					.setTextColor(getResources().getColor(R.color.defgray));
			female_Radio2.setTextColor(getResources().getColor(R.color.white));
			break;

		// An out-of-range code changes no button, so the previous or layout styling stays while
		// the field holds the odd value.
		default:
			break;

		}
	}

	// Highlights the selected time range button: 0 = 30 min, 1 = 2 hours,
	// 2 = 1 day, 3 = 3 days, 4 = 1 week
	private void dural(int priort) {
		// Same pattern as sexual() over five buttons. The middle three share the fj_sx_def_z
		// shapes, and the ends use the l and r variants.
		prior_time = priort;
		// For example, priort = 3 gives day3 fj_sx_def_zs with white text, and min30, hour2, day1
		// and week1 stay plain and gray.
		switch (prior_time) {
		case 0:
			min30.setBackgroundResource(R.drawable.fj_sx_def_ls);
			hour2.setBackgroundResource(R.drawable.fj_sx_def_z);
			day1.setBackgroundResource(R.drawable.fj_sx_def_z);
			day3.setBackgroundResource(R.drawable.fj_sx_def_z);
			week1.setBackgroundResource(R.drawable.fj_sx_def_r);
			min30.setTextColor(getResources().getColor(R.color.white));
			hour2.setTextColor(getResources().getColor(R.color.defgray));
			day1.setTextColor(getResources().getColor(R.color.defgray));
			day3.setTextColor(getResources().getColor(R.color.defgray));
			week1.setTextColor(getResources().getColor(R.color.defgray));

			break;
		case 1:
			min30.setBackgroundResource(R.drawable.fj_sx_def_l);
			hour2.setBackgroundResource(R.drawable.fj_sx_def_zs);
			day1.setBackgroundResource(R.drawable.fj_sx_def_z);
			day3.setBackgroundResource(R.drawable.fj_sx_def_z);
			week1.setBackgroundResource(R.drawable.fj_sx_def_r);
			min30.setTextColor(getResources().getColor(R.color.defgray));
			hour2.setTextColor(getResources().getColor(R.color.white));
			day1.setTextColor(getResources().getColor(R.color.defgray));
			day3.setTextColor(getResources().getColor(R.color.defgray));
			week1.setTextColor(getResources().getColor(R.color.defgray));
			break;
		case 2:
			min30.setBackgroundResource(R.drawable.fj_sx_def_l);
			hour2.setBackgroundResource(R.drawable.fj_sx_def_z);
			day1.setBackgroundResource(R.drawable.fj_sx_def_zs);
			day3.setBackgroundResource(R.drawable.fj_sx_def_z);
			week1.setBackgroundResource(R.drawable.fj_sx_def_r);
			min30.setTextColor(getResources().getColor(R.color.defgray));
			hour2.setTextColor(getResources().getColor(R.color.defgray));
			day1.setTextColor(getResources().getColor(R.color.white));
			day3.setTextColor(getResources().getColor(R.color.defgray));
			week1.setTextColor(getResources().getColor(R.color.defgray));
			break;
		case 3:
			min30.setBackgroundResource(R.drawable.fj_sx_def_l);
			hour2.setBackgroundResource(R.drawable.fj_sx_def_z);
			day1.setBackgroundResource(R.drawable.fj_sx_def_z);
			day3.setBackgroundResource(R.drawable.fj_sx_def_zs);
			week1.setBackgroundResource(R.drawable.fj_sx_def_r);
			min30.setTextColor(getResources().getColor(R.color.defgray));
			hour2.setTextColor(getResources().getColor(R.color.defgray));
			day1.setTextColor(getResources().getColor(R.color.defgray));
			day3.setTextColor(getResources().getColor(R.color.white));
			week1.setTextColor(getResources().getColor(R.color.defgray));
			break;
		case 4:
			min30.setBackgroundResource(R.drawable.fj_sx_def_l);
			hour2.setBackgroundResource(R.drawable.fj_sx_def_z);
			day1.setBackgroundResource(R.drawable.fj_sx_def_z);
			day3.setBackgroundResource(R.drawable.fj_sx_def_z);
			week1.setBackgroundResource(R.drawable.fj_sx_def_rs);
			min30.setTextColor(getResources().getColor(R.color.defgray));
			hour2.setTextColor(getResources().getColor(R.color.defgray));
			day1.setTextColor(getResources().getColor(R.color.defgray));
			day3.setTextColor(getResources().getColor(R.color.defgray));
			week1.setTextColor(getResources().getColor(R.color.white));
			break;
		// Codes outside 0..4 leave all five buttons as they were.
		default:
			break;

		}
	}

}
