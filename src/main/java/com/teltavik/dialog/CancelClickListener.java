/*
 * Reuses ConfirmClickListener with the cancel code of whichever dialog type it is built for.
 */
package com.teltavik.dialog;

/**
 * VAC确认框的取消按钮
 */
class CancelClickListener extends ConfirmClickListener {

	CancelClickListener(VacEnSureDialog dialog) {
		super(dialog, VacEnSureDialog.CANCEL);
	}

	CancelClickListener(PVacEnSureDialog dialog) {
		super(dialog, PVacEnSureDialog.CANCEL);
	}
}
