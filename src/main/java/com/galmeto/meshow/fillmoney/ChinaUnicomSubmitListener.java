/*
 * Click listener that hands its payment screen to the static ChinaUnicomPay.submitOrder.
 */
package com.galmeto.meshow.fillmoney;

import android.view.View;

final class ChinaUnicomSubmitListener implements View.OnClickListener {

	private ChinaUnicomPay pay;
	
	ChinaUnicomSubmitListener(ChinaUnicomPay pay) {
		this.pay = pay;
	}

	@Override
	public void onClick(View v) {
		ChinaUnicomPay.submitOrder(pay);
	}
}
