/*
 * Dialog button handler that closes the dialog, whichever button was pressed.
 */
package com.galmeto.meshow.main;

import android.content.DialogInterface;

@SuppressWarnings("unused")
final class DismissDialogListener implements DialogInterface.OnClickListener {
	
	DismissDialogListener(NameCard nameCard) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
