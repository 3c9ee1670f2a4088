/*
 * SMS payment confirmation with a plain title bar and two buttons that both go through onClick.
 */
package com.teltavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 短信支付确认。结果 1 确认发送，2 取消
 */
public class SmsEnSureDialog extends Dialog implements View.OnClickListener {

	public interface SmsEnSureResultListener {
		public void SmsResult(int result);
	}

	private SmsEnSureResultListener listener;
	private Button ensure;

	public SmsEnSureDialog(Context context, String company, String telephone, String game, String props, String yuan,
			SmsEnSureResultListener listener) {
		super(context, android.R.style.Theme_Dialog);
		this.listener = listener;
		LinearLayout body = SdkViews.content(this, SdkViews.titleBar(context, "短信支付", null, null));
		// Arguments are joined by string concatenation, so a null one shows as the text null.
		body.addView(SdkViews.text(context, "您将通过短信购买『" + game + "』的" + props + "，共需人民币 " + yuan + " 元，费用计入话费账单。"));
		body.addView(SdkViews.text(context, "提供方：" + company + "  客服电话:" + telephone));
		ensure = SdkViews.button(context, "确认支付", "unicom_base/btn_ac.png");
		Button cancel = SdkViews.button(context, "取消", "unicom_base/btn_an.png");
		body.addView(SdkViews.row(context, ensure, cancel));
		ensure.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Any view other than ensure, which here is only cancel, yields 2. The dialog is dismissed
		// before the listener hears the result.
		listener.SmsResult(v == ensure ? 1 : 2);
	}
}
