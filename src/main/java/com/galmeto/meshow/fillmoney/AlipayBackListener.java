/*
 * Click listener that closes the Alipay activity it was built with by calling finish on it.
 */
package com.galmeto.meshow.fillmoney;

import android.view.View;

final class AlipayBackListener implements View.OnClickListener {
	
	private AlipayActivity activity;
	
	AlipayBackListener(AlipayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
