/*
 * Switches the UserCars screen between its loading view and its failure view, according to message
 * codes sent from UserCars. A failure shows the text whose string resource is in arg1, then the
 * retry text, and the last three characters of that combined text link to CarsRetrySpan.
 */
package com.galmeto.meshow.main;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.galmeto.meshow.R;

/**
 * 加载数据、重新加载和加载失败时的处理
 */
final class CarsHandler extends Handler {
	final UserCars cars;

	CarsHandler(UserCars cars) {
		this.cars = cars;
	}

	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
		case UserCars.WHAT_GET_LIST:
			this.cars.list.setVisibility(View.GONE);
			this.cars.progress.setVisibility(View.VISIBLE);
			this.cars.errorInfo.setVisibility(View.VISIBLE);
			this.cars.errorInfo.setText(R.string.kk_loading);
			break;
		case UserCars.WHAT_LOAD_FAILED:
			this.cars.list.setVisibility(View.GONE);
			this.cars.progress.setVisibility(View.GONE);
			this.cars.errorInfo.setVisibility(View.VISIBLE);

			String retry = this.cars.getString(R.string.kk_please_retry);
			SpannableString ss = new SpannableString(this.cars
					.getString(msg.arg1) + "," + retry);

			// 最后三个字符可点击，用于重新加载
			ss.setSpan(new CarsRetrySpan(this), ss.length() - 3,
					ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.cars.errorInfo.setText(ss);
			this.cars.errorInfo.setMovementMethod(LinkMovementMethod
					.getInstance());

			break;
		default:
			break;
		}
	}
}
