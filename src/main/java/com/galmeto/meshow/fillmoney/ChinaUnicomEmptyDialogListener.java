/*
 * Dialog button listener whose click does nothing; the payment object given to the constructor is
 * not kept.
 */
package com.galmeto.meshow.fillmoney;

import android.content.DialogInterface;

final class ChinaUnicomEmptyDialogListener implements DialogInterface.OnClickListener {

	ChinaUnicomEmptyDialogListener(ChinaUnicomPay pay) {}
	
	@Override
	public void onClick(DialogInterface dialog, int which) { }

}
