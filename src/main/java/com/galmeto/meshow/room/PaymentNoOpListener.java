/*
 * Dialog button listener whose click does nothing; the handler argument is not kept.
 */
package com.galmeto.meshow.room;

import android.content.DialogInterface;

final class PaymentNoOpListener implements DialogInterface.OnClickListener {

	PaymentNoOpListener(AdventureClickHandler handler) {
		super();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}
}
