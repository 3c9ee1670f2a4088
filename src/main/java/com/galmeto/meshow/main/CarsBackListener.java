/*
 * Closes the cars screen when the title bar's back button is clicked, by finishing the UserCars
 * activity.
 */
package com.galmeto.meshow.main;

import android.view.View;

/**
 * 返回按钮的点击事件监听
 */
final class CarsBackListener implements View.OnClickListener {
	private UserCars activity;

	CarsBackListener(UserCars activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}

}
