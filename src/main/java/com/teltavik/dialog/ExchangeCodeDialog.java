/*
 * Builds the exchange-code form: the item and its price, a numeric code field, submit and cancel
 * buttons, and the hotline. The buttons get their touch listeners in wire, and those listeners
 * reach this dialog's context, input and callback through the static accessors below. A subclass
 * changes only the listeners by overriding wire.
 */
package com.teltavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 输入兑换码。结果 6 兑换(附兑换码)，2 取消
 */
public class ExchangeCodeDialog extends Dialog {

	public interface ExchangeCodeListener {
		public void OneSure(int code, int value);
	}

	/**
	 * Kept so the touch listeners and ExchangeCodeEmptyRunnable can show toasts against it.
	 */
	private Context context;
	private ExchangeCodeListener listener;
	private EditText amountInput;

	public ExchangeCodeDialog(Context context, String props, String moneyFen, String telephone, ExchangeCodeListener listener) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		this.listener = listener;
		LinearLayout body = SdkViews.content(this, SdkViews.titleBar(context, "兑换码", null, null));
		// The price arrives in fen and is divided by 100.0, so "150" shows as 1.5 元. A value that
		// is not an integer string makes parseInt throw and the dialog is never built.
		body.addView(SdkViews.text(context, "道具：" + props + "  价格：" + Integer.parseInt(moneyFen) / 100.0 + " 元"));
		amountInput = SdkViews.input(context, "请输入兑换码", InputType.TYPE_CLASS_NUMBER);
		// Caps the code at nine characters on top of the number-only keyboard.
		amountInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
		body.addView(amountInput);
		Button submit = SdkViews.button(context, "兑换", "unicom_base/exchanageCode.png");
		Button cancel = SdkViews.button(context, "取消", "unicom_base/exchanageCode.png");
		body.addView(SdkViews.row(context, submit, cancel));
		body.addView(SdkViews.text(context, "客服电话:" + telephone));
		// Called last so both buttons already exist. An override in a subclass runs during this
		// constructor, before that subclass's own field initializers.
		wire(submit, cancel);
	}

	/** 横屏的监听，竖屏子类换成自己的 */
	void wire(Button submit, Button cancel) {
		submit.setOnTouchListener(new ExchangeCodeButtonTouchListener(this, submit));
		cancel.setOnTouchListener(new ExchangeCodeCancelTouchListener(this, cancel));
	}

	/**
	 * Static package-level accessors let the listener classes read the private fields without
	 * holding extra references.
	 */
	static Context getContext(ExchangeCodeDialog dialog) {
		return dialog.context;
	}

	static EditText getAmountInput(ExchangeCodeDialog dialog) {
		return dialog.amountInput;
	}

	static ExchangeCodeListener getListener(ExchangeCodeDialog dialog) {
		return dialog.listener;
	}
}
