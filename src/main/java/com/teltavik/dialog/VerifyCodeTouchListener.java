/*
 * Handles the exceed dialog's confirm button, which is fetched from the dialog rather than taken
 * from the touched view. Holding or moving shows the clicked image. Release checks the typed
 * verification code with the dialog's validator, toasting on an empty or rejected code, or
 * reporting result 1 and dismissing on success.
 */
package com.teltavik.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

class VerifyCodeTouchListener implements View.OnTouchListener{
	VerifyCodeTouchListener(ExceedDialog exceedDialog, EditText input) {
		this.exceedDialog = exceedDialog;
		this.input = input;
	}

	final ExceedDialog exceedDialog;

	final EditText input;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			try {
				ExceedDialog.getConfirmButton(exceedDialog)
						.setBackgroundDrawable(
								SdkViews.asset(ExceedDialog.getContext(exceedDialog), "unicom_base/btn_ac_click.png", "btn_ac_click.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_UP:
            // Disabling the button first stops Android from delivering further touches to this
            // listener while the code is checked. Each failure path re-enables it, while success
            // leaves it disabled as the dialog closes.
            ExceedDialog.getConfirmButton(exceedDialog).setEnabled(false);
			String code = input.getText().toString().trim();
			if ("".equals(code)) {
                ExceedDialog.getConfirmButton(exceedDialog).setEnabled(true);
				Toast.makeText(ExceedDialog.getContext(exceedDialog),
						"请输入验证码", 1000).show();
				// The empty case returns early, so it skips the normal-image reset at the end of
				// this branch.
				return false;
			}
			if (!ExceedDialog.getValidator(exceedDialog).checkRan4Num(code)) {
                ExceedDialog.getConfirmButton(exceedDialog).setEnabled(true);
				Toast.makeText(ExceedDialog.getContext(exceedDialog),
						"输入验证码错误，请重新输入", 1000).show();
			} else {
                ExceedDialog.getListener(exceedDialog).result(1);
				exceedDialog.dismiss();
			}
			// Both the rejected and the accepted paths reach this reset to the normal image.
			try {
                ExceedDialog.getConfirmButton(exceedDialog)
						.setBackgroundDrawable(
								SdkViews.asset(ExceedDialog.getContext(exceedDialog), "unicom_base/btn_ac.png", "btn_ac.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
			try {
                ExceedDialog.getConfirmButton(exceedDialog)
						.setBackgroundDrawable(
								SdkViews.asset(ExceedDialog.getContext(exceedDialog), "unicom_base/btn_ac.png", "btn_ac.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			try {
                ExceedDialog.getConfirmButton(exceedDialog)
						.setBackgroundDrawable(
								SdkViews.asset(ExceedDialog.getContext(exceedDialog), "unicom_base/btn_ac.png", "btn_ac.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return true;
	}
}
