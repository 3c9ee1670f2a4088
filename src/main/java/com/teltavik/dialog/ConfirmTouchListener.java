/*
 * Validates the prepaid card form when the confirm button is released and hands the filled bean to
 * the dialog's listener. Each touch swaps the button image, pressed on down and normal otherwise,
 * and only the up action goes on to validation. Every path returns true, so the button's own click
 * handling never runs.
 */
package com.teltavik.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltavik.beans.ShenzhouParamsBean;

/**
 * 神州付的确认充值：检查卡类型、卡号与密码后报告 COMMIT(3) 并关闭
 */
class ConfirmTouchListener implements View.OnTouchListener {

	final ShenzhouFuDialog dialog;
	final Button button;
	final EditText cardNo;
	final EditText password;

	ConfirmTouchListener(ShenzhouFuDialog dialog, Button button, TextView tips, EditText cardNo, EditText password) {
		this.dialog = dialog;
		this.button = button;
		this.cardNo = cardNo;
		this.password = password;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		button.setBackgroundDrawable(SdkViews.asset(ShenzhouFuDialog.getContext(dialog),
				action == MotionEvent.ACTION_DOWN ? "unicom_extend/bt_sure_press.9.png" : "unicom_extend/bt_sure_normal.9.png"));
		if (action != MotionEvent.ACTION_UP)
			return true;
		ShenzhouParamsBean bean = ShenzhouFuDialog.getParamsBean(dialog);
		String no = cardNo.getText().toString().trim();
		String pwd = password.getText().toString().trim();
		String error = null;
		// The checks run in order and only the first failure is shown. For example, number " 12a "
		// and password "34" trim to "12a" and "34", pass the blank check and fail the numeric one.
		if (bean.getCardType() == null)
			error = "请选择充值卡类型";
		else if (no.equals("") || pwd.equals(""))
			error = "请输入卡号和密码";
		else if (!ShenzhouFuDialog.isNumeric(no) || !ShenzhouFuDialog.isNumeric(pwd))
			error = "卡号和密码只能是数字";
		if (error != null) {
			Toast.makeText(ShenzhouFuDialog.getContext(dialog), error, Toast.LENGTH_SHORT).show();
			// On error the dialog stays open so the user can correct the input.
			return true;
		}
		// The trimmed values are stored only after all checks pass, so a rejected attempt leaves
		// the bean's number and password as they were.
		bean.setCardNo(no);
		bean.setCardPassWord(pwd);
		ShenzhouFuDialog.getListener(dialog).opearation(ShenzhouFuDialog.COMMIT, bean);
		dialog.dismiss();
		return true;
	}
}
