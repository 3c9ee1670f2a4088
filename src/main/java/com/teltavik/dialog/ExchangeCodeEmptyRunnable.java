/*
 * Shows the short toast asking for an exchange code, using the dialog context taken from whichever
 * touch listener created it.
 */
package com.teltavik.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * 兑换码为空时的提示
 */
class ExchangeCodeEmptyRunnable implements Runnable {

	/**
	 * Captured once in the constructor, so the toast uses the dialog's context even if the
	 * listener changes later.
	 */
	final Context context;

	ExchangeCodeEmptyRunnable(ExchangeCodeButtonTouchListener listener) {
		this.context = ExchangeCodeDialog.getContext(listener.dialog);
	}

	ExchangeCodeEmptyRunnable(ExchangeCodeTouchListener listener) {
		this.context = ExchangeCodeDialog.getContext(listener.exchangeCode);
	}

	@Override
	public void run() {
		Toast.makeText(context, "请输入兑换码", Toast.LENGTH_SHORT).show();
	}
}
