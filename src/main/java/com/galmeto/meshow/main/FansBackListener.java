/*
 * Finishes the FansOrFollows activity when its title bar back button is clicked.
 */
package com.galmeto.meshow.main;

import android.view.View;

/**
 * 返回按钮的点击事件监听
 */
final class FansBackListener implements View.OnClickListener {
	private FansOrFollows activity;

	FansBackListener(FansOrFollows activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}

}
