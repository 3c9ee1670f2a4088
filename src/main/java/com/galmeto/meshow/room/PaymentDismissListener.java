/*
 * Dialog cancel listener that does nothing and ignores its handler argument.
 */
package com.galmeto.meshow.room;

import android.content.DialogInterface;

final class PaymentDismissListener implements DialogInterface.OnCancelListener {

	PaymentDismissListener(AdventureClickHandler clickHandler) {
	}

	@Override
	public final void onCancel(DialogInterface dialog) {

	}
}
