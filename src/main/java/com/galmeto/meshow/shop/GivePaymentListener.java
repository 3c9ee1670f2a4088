/*
 * A dialog button handler that opens the payment-methods activity, looked up by class name, and
 * carries CarShop's roomId. If the lookup fails, it prints the error and leaves the dialog open.
 */
package com.galmeto.meshow.shop;

import android.content.DialogInterface;
import android.content.Intent;

final class GivePaymentListener implements DialogInterface.OnClickListener {
	private CarShop carShop;

	GivePaymentListener(CarShop aCarShop) {

		carShop = aCarShop;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = null;
		try {
			intent = new Intent(carShop, Class.forName("com.galmeto.meshow.fillmoney.PaymentMethods"));
			intent.putExtra("PaymentMethods.roomid", carShop.roomId);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		carShop.startActivity(intent);
		dialog.dismiss();
	}
}
