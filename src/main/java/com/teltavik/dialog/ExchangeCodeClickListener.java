/*
 * Handles a click on the exchange-code link of either confirm dialog by telling that dialog's own
 * listener the choice and then closing it.
 */
package com.teltavik.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

/**
 * 确认框上的“兑换码”链接：报告 EXCHANGECODE(6) 并关闭确认框
 */
class ExchangeCodeClickListener implements View.OnClickListener {

	/**
	 * Typed as the common Dialog so one listener class can serve both confirm dialogs.
	 */
	final Dialog dialog;

	ExchangeCodeClickListener(UniPayEnSureDialog dialog, TextView link) {
		this.dialog = dialog;
	}

	ExchangeCodeClickListener(PUnipayEnsureOneDialog dialog, TextView link) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The two constructors are the only way to set the field, so any dialog that is not a
		// UniPayEnSureDialog is a PUnipayEnsureOneDialog and the cast holds.
		if (dialog instanceof UniPayEnSureDialog)
			UniPayEnSureDialog.getListener((UniPayEnSureDialog) dialog).UniPayEnSureResult(UniPayEnSureDialog.EXCHANGECODE);
		else
			PUnipayEnsureOneDialog.getOneSureListener((PUnipayEnsureOneDialog) dialog).OneSure(PUnipayEnsureOneDialog.EXCHANGECODE);
		// Runs after the listener call, so the listener sees the dialog before it closes.
		dialog.dismiss();
	}
}
