/*
 * Carries what a present dialog's listeners need: context, type, extra values and the dialog,
 * which the caller sets after construction.
 */
package com.galmeto.meshow.util;

import android.app.Dialog;
import android.content.Context;

import java.util.HashMap;

/**
 * @ClassName: PresentDialogData
 */
public final class PresentDialogData {
	public Context context;
	/**
	 * Left null by the constructor; DismissDialogListener dismisses it, so it must be set before
	 * any click.
	 */
	public Dialog dialog;
	public int type;
	public HashMap extras;

	public PresentDialogData(Context context, int type, HashMap extras) {
		this.context = context;
		this.type = type;
		this.extras = extras;
	}
}
