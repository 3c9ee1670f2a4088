/*
 * Dialog button listener whose click does nothing; the activity passed to the constructor is not
 * kept.
 */
package com.galmeto.meshow.fillmoney;

import android.content.DialogInterface;

final class AlipayEmptyDialogListener implements DialogInterface.OnClickListener {

	AlipayEmptyDialogListener(AlipayActivity activity) {}
	
	@Override
	public void onClick(DialogInterface dialog, int which) { }

}
