/*
 * Clicking the dialog button this listener is set on just dismisses the dialog.
 */
package com.galmeto.meshow.main.mynamecard;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener{
	
	DismissClickListener(MyNameCardEdit edit) {
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
