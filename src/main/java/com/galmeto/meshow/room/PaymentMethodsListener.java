/*
 * Dialog button listener that opens the payment methods screen for the handler's room.
 */
package com.galmeto.meshow.room;

import android.content.DialogInterface;
import android.content.Intent;

final class PaymentMethodsListener implements DialogInterface.OnClickListener {

	private AdventureClickHandler handler;

	PaymentMethodsListener(AdventureClickHandler h) {
		super();
		this.handler = h;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = null;
		// The screen class is loaded by name; if it is missing, the error is printed and nothing
		// starts. The room id extra tells that screen the current room.
		try {
			intent = new Intent(handler.activity, Class.forName("com.galmeto.meshow.fillmoney.PaymentMethods"));
			intent.putExtra("PaymentMethods.roomid", handler.activity.roomId);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		handler.activity.startActivity(intent);

	}
}
