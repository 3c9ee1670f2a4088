/*
 * Portrait SMS payment confirmation that passes all arguments unchanged to SmsEnSureDialog; its
 * listener interface adds no methods to the parent's.
 */
package com.teltavik.dialog;

import android.content.Context;

/**
 * 竖屏的短信支付确认
 */
public class PSmsEnSureDialog extends SmsEnSureDialog {

	public interface PSmsEnSureResultListener extends SmsEnSureResultListener {
	}

	public PSmsEnSureDialog(Context context, String company, String telephone, String game, String props, String yuan,
			PSmsEnSureResultListener listener) {
		super(context, company, telephone, game, props, yuan, listener);
	}
}
