/*
 * Click listener that closes the Payeco activity it holds by calling finish.
 */
package com.galmeto.meshow.fillmoney;

import android.view.View;

final class PayecoCloseListener implements View.OnClickListener {
	
	private PayecoActivity activity;
	
	PayecoCloseListener(PayecoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
