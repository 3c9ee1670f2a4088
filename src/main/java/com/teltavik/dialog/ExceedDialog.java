/*
 * Builds an SMS payment check dialog that shows a random four-digit code and asks the user to type
 * it back. The listeners for the confirm and close buttons are attached in wire, which a subclass
 * can override to attach its own. Those listeners reach the context, the result listener and the
 * confirm button through the static accessors, and they compare the input using checkRan4Num.
 */
package com.teltavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Random;

/**
 * 短信支付前的校验：输入显示的4位随机数。结果 1 校验通过，4 关闭
 */
public class ExceedDialog extends Dialog {

	public interface ExceedingResultListener {
		public void result(int code);
	}

	private Context context;
	private ExceedingResultListener listener;
	private Button confirmButton;
	/**
	 * 1000 plus nextInt(9000) gives a value from 1000 to 9999, so the code always has four digits
	 * with no leading zero, and it stays the same for the life of the dialog.
	 */
	private final String ran4Num = String.valueOf(1000 + new Random().nextInt(9000));

	public ExceedDialog(Context context, ExceedingResultListener listener) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		this.listener = listener;
		Button close = SdkViews.button(context, "", "unicom_base/close.png");
		LinearLayout body = SdkViews.content(this, SdkViews.titleBar(context, "短信支付验证", null, close));
		body.addView(SdkViews.text(context, "为保障您的话费安全，请输入验证码：" + ran4Num));
		EditText input = SdkViews.input(context, "请输入验证码", InputType.TYPE_CLASS_NUMBER);
		body.addView(input);
		confirmButton = SdkViews.button(context, "确定", "unicom_base/btn_ac.png");
		body.addView(confirmButton);
		// wire runs inside this constructor, so in an overriding subclass the subclass's own
		// fields are still unset when wire is called.
		wire(input, close);
	}

	/** 横屏的监听，竖屏子类换成自己的 */
	void wire(EditText input, Button close) {
		confirmButton.setOnTouchListener(new VerifyCodeTouchListener(this, input));
		close.setOnTouchListener(new ExceedDialogCloseListener(this, close));
	}

	/**
	 * This is an exact string match: input with surrounding spaces fails unless the caller trims
	 * it first.
	 */
	public boolean checkRan4Num(String code) {
		return ran4Num.equals(code);
	}

	static Context getContext(ExceedDialog dialog) {
		return dialog.context;
	}

	static ExceedingResultListener getListener(ExceedDialog dialog) {
		return dialog.listener;
	}

	static Button getConfirmButton(ExceedDialog dialog) {
		return dialog.confirmButton;
	}

	/** 校验输入的是对话框自己 */
	static ExceedDialog getValidator(ExceedDialog dialog) {
		return dialog;
	}
}
