/*
 * Closes the dialog on a button tap; the activity given to the constructor is not kept.
 */
package com.galmeto.meshow.dynamic;

import android.content.DialogInterface;

final class CancelDialogListener implements android.content.DialogInterface.OnClickListener{
	CancelDialogListener(UserDynamicNew udmn){}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
