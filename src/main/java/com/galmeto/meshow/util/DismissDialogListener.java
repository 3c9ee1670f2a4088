/*
 * Button listener for a present dialog. On click it requests exchange 10000005 with -1, then
 * dismisses the dialog held in the given PresentDialogData.
 */
package com.galmeto.meshow.util;

import android.view.View;

import com.galmeto.meshow.task2.HttpService;

/**
 * @ClassName: DismissDialogListener
 */
public final class DismissDialogListener implements android.view.View.OnClickListener {
	public DismissDialogListener(PresentDialogData presentdialogdata) {
		dialogData = presentdialogdata;
	}

	@Override
    public final void onClick(View v) {
		// 点击按钮之后, 销毁dlg
		HttpService.getInstance().requestExchangeProp(
				10000005, -1);
		// The caller must have set dialogData.dialog, because the PresentDialogData constructor
		// leaves it null.
		dialogData.dialog.dismiss();
	}

	private PresentDialogData dialogData;
}
