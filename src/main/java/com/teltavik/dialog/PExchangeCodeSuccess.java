/*
 * Portrait exchange-result dialog. wire builds one row of two equally wide buttons, 确定 and 返回,
 * both with the same normal image, and attaches their touch handlers; the back handler reports 6
 * to the callback and dismisses.
 */
package com.teltavik.dialog;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 竖屏的兑换结果：确定(2)与返回(6)
 */
public class PExchangeCodeSuccess extends ExchangeCodeSuccess {

	public PExchangeCodeSuccess(Context context, String telephone, String text, ExchangeCodeSuccessListener listener) {
		super(context, telephone, text, listener);
	}

	@Override
	void wire(LinearLayout body) {
		Button ok = SdkViews.button(myContext, "确定", "unicom_base/exchanageCode.png");
		Button back = SdkViews.button(myContext, "返回", "unicom_base/exchanageCode.png");
		body.addView(SdkViews.row(myContext, ok, back));
		ok.setOnTouchListener(new ExchangeSuccessTouchListener(this, ok));
		back.setOnTouchListener(new PExchangeCodeSuccessBackTouchListener(this, back));
	}
}
