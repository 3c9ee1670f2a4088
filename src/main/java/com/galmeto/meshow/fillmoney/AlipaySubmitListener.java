/*
 * Click listener that passes its activity to the static AlipayActivity.submitOrder to place the
 * order.
 */
package com.galmeto.meshow.fillmoney;

import android.view.View;

final class AlipaySubmitListener implements View.OnClickListener {
	
	private AlipayActivity activity;
	
	AlipaySubmitListener(AlipayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		AlipayActivity.submitOrder(activity);
	}
}
