/*
 * Cancel listener for a payment dialog that does nothing; the handler argument is ignored.
 */
package com.galmeto.meshow.room;

import android.content.DialogInterface;

final class PaymentCancelListener implements DialogInterface.OnCancelListener {

	PaymentCancelListener(AdventureClickHandler handler) {
		super();
	}

	@Override
	public final void onCancel(DialogInterface dialog) {

	}
}
