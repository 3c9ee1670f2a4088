/*
 * Click listener that sends a fixed prop exchange request and then dismisses its dialog.
 */
package com.galmeto.meshow.room;

import android.app.Dialog;
import android.view.View;

import com.galmeto.meshow.task2.HttpService;

/**
 * 点击后发送请求,并关闭dialog.
 * 
 */
public final class RequestAndDismissListener implements View.OnClickListener {

	/**
	 * dialog.
	 */
	private Dialog dialog;

	/**
	 * 构造方法.
	 * 
	 * @param dialog
	 *            dialog
	 */
	public RequestAndDismissListener(Dialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// Both arguments are fixed, so every click sends the same exchange request.
		HttpService.getInstance().requestExchangeProp(
				10000001, 2);
		this.dialog.dismiss();
	}

}
