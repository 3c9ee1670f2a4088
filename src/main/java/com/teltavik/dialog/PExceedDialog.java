/*
 * Portrait variant of ExceedDialog that changes only the touch listeners on the confirm and close
 * buttons.
 */
package com.teltavik.dialog;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

/**
 * 竖屏的短信支付验证
 */
public class PExceedDialog extends ExceedDialog {

	public PExceedDialog(Context context, ExceedingResultListener listener) {
		super(context, listener);
	}

	@Override
	void wire(EditText input, Button close) {
		// The confirm button comes from the base class through getConfirmButton. The input and
		// close button arrive as parameters.
		getConfirmButton(this).setOnTouchListener(new PExceedVerifyCodeTouchListener(this, input));
		close.setOnTouchListener(new PExceedCloseTouchListener(this, close));
	}
}
