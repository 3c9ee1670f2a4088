/*
 * Cancel listener for dialogs; its constructor ignores the handler it is given, and onCancel does
 * nothing.
 */
package com.galmeto.meshow.room;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	
	DialogCancelListener(SongChoiceHandler handler) {
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
	}

}
