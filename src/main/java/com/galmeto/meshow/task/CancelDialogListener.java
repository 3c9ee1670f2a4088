/*
 * Dismisses the clicked dialog; the adapter passed to the constructor is not kept.
 */
package com.galmeto.meshow.task;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener{
	CancelDialogListener(TaskAdapter adapter) {
	}

	@Override
	public void onClick(DialogInterface v, int which) {
		v.dismiss();

	}
}
