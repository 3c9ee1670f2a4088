/*
 * Retry link for the cars screen: a click sends the car request again for the stored user id, but
 * only while the adapter still exists.
 */
package com.galmeto.meshow.main;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * “重新加载”按钮的点击事件监听
 */
final class CarsRetrySpan extends ClickableSpan {
	private CarsHandler handler;

	CarsRetrySpan(CarsHandler h) {
		this.handler = h;
	}

	@Override
	public void onClick(View widget) {
		if (this.handler.cars.adapter != null)
			CarsAdapter.requestProp(this.handler.cars.userId);
	}
};
