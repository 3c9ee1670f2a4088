/*
 * Click listener that closes the China Unicom payment screen by calling finish on it.
 */
package com.galmeto.meshow.fillmoney;

import android.view.View;

final class ChinaUnicomBackListener implements View.OnClickListener {
	
	private ChinaUnicomPay pay;
	
	ChinaUnicomBackListener(ChinaUnicomPay pay) {
		this.pay = pay;
	}

	@Override
	public void onClick(View v) {
		pay.finish();
	}
}
