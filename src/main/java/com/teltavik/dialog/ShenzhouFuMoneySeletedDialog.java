/*
 * Card-denomination picker. The three buttons 30, 50 and 100 get listeners that are handed the
 * disabled amount field, and the next-step button reads that field in onClick. Back and close get
 * landscape or portrait listeners by the activity's requested orientation.
 */
package com.teltavik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * 神州付：选择充值卡面额。结果 1 关闭，2 返回，3 确认(附面额)
 */
public class ShenzhouFuMoneySeletedDialog extends Dialog implements View.OnClickListener {

	public interface MoneySeletedDialog {
		public void SeletedMoney(int result, String money);
	}

	private Context context;
	private MoneySeletedDialog listener;
	private EditText moneyInput;

	public ShenzhouFuMoneySeletedDialog(Context context, MoneySeletedDialog listener) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		this.listener = listener;
		Button back = SdkViews.button(context, "", "unicom_extend/back.png");
		Button close = SdkViews.button(context, "", "unicom_base/close.png");
		LinearLayout body = SdkViews.content(this, SdkViews.titleBar(context, "神州付充值卡支付", back, close));
		body.addView(SdkViews.text(context, "请选择充值卡面额(元)："));
		moneyInput = SdkViews.input(context, "面额", InputType.TYPE_CLASS_NUMBER);
		// Disabled so the user cannot type; the amount only changes through code, such as the
		// three buttons' listeners that receive this field.
		moneyInput.setEnabled(false);
		body.addView(moneyInput);
		Button b30 = SdkViews.button(context, "30", "unicom_extend/bt_info.png");
		Button b50 = SdkViews.button(context, "50", "unicom_extend/bt_info.png");
		Button b100 = SdkViews.button(context, "100", "unicom_extend/bt_info.png");
		body.addView(SdkViews.row(context, b30, b50, b100));
		Button ensure = SdkViews.button(context, "下一步", "unicom_extend/bt_sure_normal.9.png");
		body.addView(ensure);
		b30.setOnTouchListener(new MoneyInfoTouchListener(this, b30, moneyInput));
		b50.setOnTouchListener(new MoneySelectTouchListener(this, b50, moneyInput));
		b100.setOnTouchListener(new MoneySelectHundredTouchListener(this, moneyInput, b100));
		ensure.setOnClickListener(this);
		// context must be an Activity for this cast. Any orientation other than exactly landscape
		// uses the portrait back and close listeners.
		if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			back.setOnTouchListener(new BackButtonTouchListener(this, back));
			close.setOnTouchListener(new ShenzhouCloseTouchListener(this, close));
		} else {
			back.setOnTouchListener(new MoneySelectBackTouchListener(this, back));
			close.setOnTouchListener(new ShenzhouMoneyTouchListener(this, close));
		}
	}

	/** 确认：面额不能为空 */
	@Override
	public void onClick(View v) {
		// Trimmed before the check, so an all-space value counts as empty and the dialog stays
		// open after the toast.
		String money = moneyInput.getText().toString().trim();
		if (money.equals("")) {
			Toast.makeText(context, "请选择充值卡面额", Toast.LENGTH_SHORT).show();
			return;
		}
		// Dismissed before the callback, which gets 3 and the field text, for example 3 and "50".
		dismiss();
		listener.SeletedMoney(3, money);
	}

	static Context getContext(ShenzhouFuMoneySeletedDialog dialog) {
		return dialog.context;
	}

	static MoneySeletedDialog getListener(ShenzhouFuMoneySeletedDialog dialog) {
		return dialog.listener;
	}
}
