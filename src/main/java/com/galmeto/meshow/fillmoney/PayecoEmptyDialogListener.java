/*
 * Dialog button listener whose click does nothing; the activity argument is ignored.
 */
package com.galmeto.meshow.fillmoney;

import android.content.DialogInterface;

final class PayecoEmptyDialogListener implements DialogInterface.OnClickListener {

	PayecoEmptyDialogListener(PayecoActivity activity) {}
	
	@Override
	public void onClick(DialogInterface dialog, int which) { }

}
