/*
 * Portrait exchange-code dialog that keeps the parent's fields and behaviour and only overrides
 * wire. The submit button gets the ExchangeCodeTouchListener with the amount input, and the cancel
 * button gets the portrait cancel handler.
 */
package com.teltavik.dialog;

import android.content.Context;
import android.widget.Button;

/**
 * 竖屏的兑换码输入
 */
public class PExchangeCodeDialog extends ExchangeCodeDialog {

	public PExchangeCodeDialog(Context context, String props, String moneyFen, String telephone, ExchangeCodeListener listener) {
		super(context, props, moneyFen, telephone, listener);
	}

	@Override
	void wire(Button submit, Button cancel) {
		submit.setOnTouchListener(new ExchangeCodeTouchListener(this, submit, getAmountInput(this)));
		cancel.setOnTouchListener(new PExchangeCodeCancelTouchListener(this, cancel));
	}
}
