/*
 * On click, reports the stored result code to the result listener of the owning dialog, chosen by
 * the dialog's runtime type, and then dismisses the dialog.
 */
package com.teltavik.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

/**
 * VAC确认框的按钮：报告结果后关闭。横竖屏两种确认框共用
 */
class ConfirmClickListener implements View.OnClickListener {

	final Dialog dialog;
	final int result;

	ConfirmClickListener(Dialog dialog, int result) {
		this.dialog = dialog;
		this.result = result;
	}

	ConfirmClickListener(VacEnSureDialog dialog, Button button) {
		this(dialog, VacEnSureDialog.ENSUERE);
	}

	ConfirmClickListener(PVacEnSureDialog dialog, Button button) {
		this(dialog, PVacEnSureDialog.ENSURE);
	}

	@Override
	public void onClick(View v) {
		// Any dialog that is not a VacEnSureDialog is cast to PVacEnSureDialog, so only these two
		// types may be passed to the constructors.
		if (dialog instanceof VacEnSureDialog)
			VacEnSureDialog.getResultListener((VacEnSureDialog) dialog).VacResult(result);
		else
			PVacEnSureDialog.getResultListener((PVacEnSureDialog) dialog).VacResult(result);
		dialog.dismiss();
	}
}
