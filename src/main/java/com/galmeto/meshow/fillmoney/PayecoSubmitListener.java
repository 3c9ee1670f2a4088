/*
 * Click listener that starts the order by calling submitOrder on the Payeco activity it was given.
 */
package com.galmeto.meshow.fillmoney;

import android.view.View;

final class PayecoSubmitListener implements View.OnClickListener {

	private PayecoActivity activity;
	
	PayecoSubmitListener(PayecoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.submitOrder();
	}

}
