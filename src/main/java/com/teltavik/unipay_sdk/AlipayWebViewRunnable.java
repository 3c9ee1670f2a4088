/*
 * Hides UniPay's progress dialog and opens a web-view dialog on the text gathered in the buffer,
 * with WapPayListener receiving the outcome.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.dialog.AlipayWebViewDialog;

class AlipayWebViewRunnable implements Runnable {
	final PayUrlRequestListener holder;
	final StringBuffer buffer;

	AlipayWebViewRunnable(PayUrlRequestListener holder, StringBuffer buffer) {
		this.holder = holder;
		this.buffer = buffer;
	}

	@Override
	public void run() {
		UniPay.getInstance().DismissProgressDialog();
		new AlipayWebViewDialog(UniPay.getContext(holder.pay), buffer.toString(),
				new WapPayListener(holder.pay)).show();
	}
}
