/*
 * Click listener that closes the payment methods screen it was built with by calling finish on it.
 */
package com.galmeto.meshow.fillmoney;

import android.view.View;

final class PaymentMethodsBackListener implements View.OnClickListener {
	
	private PaymentMethods methods;
	
	PaymentMethodsBackListener(PaymentMethods methods) {
		this.methods = methods;
	}

	@Override
	public void onClick(View v) {
		methods.finish();
	}
}
