/*
 * Shows the outcome text of an exchange and the hotline. wire then adds the confirm button, whose
 * touch listener sends the result through the callback and closes the dialog. A subclass can
 * replace the button by overriding wire.
 */
package com.teltavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 兑换结果(成功或失败的文字)，确定后通知监听
 */
public class ExchangeCodeSuccess extends Dialog {

	public interface ExchangeCodeSuccessListener {
		public void OneSure(int code);
	}

	/**
	 * Package-private so ExchangeCodeSuccessOkTouchListener can read it directly when loading
	 * button images.
	 */
	Context myContext;
	private ExchangeCodeSuccessListener listener;

	public ExchangeCodeSuccess(Context context, String telephone, String text, ExchangeCodeSuccessListener listener) {
		super(context, android.R.style.Theme_Dialog);
		this.myContext = context;
		this.listener = listener;
		LinearLayout body = SdkViews.content(this, SdkViews.titleBar(context, "兑换码", null, null));
		body.addView(SdkViews.text(context, text));
		body.addView(SdkViews.text(context, "客服电话:" + telephone));
		// Runs after the text rows are added, so the button sits below the hotline. An override
		// runs before the subclass's field initializers.
		wire(body);
	}

	/** 横屏只有确定，竖屏子类换成自己的按钮 */
	void wire(LinearLayout body) {
		Button ok = SdkViews.button(myContext, "确定", "unicom_base/exchanageCode.png");
		body.addView(ok);
		ok.setOnTouchListener(new ExchangeCodeSuccessOkTouchListener(this, ok));
	}

	static Context getContext(ExchangeCodeSuccess dialog) {
		return dialog.myContext;
	}

	/**
	 * Read by the confirm listener to report the result.
	 */
	static ExchangeCodeSuccessListener getCallback(ExchangeCodeSuccess dialog) {
		return dialog.listener;
	}
}
