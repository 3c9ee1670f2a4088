/*
 * Checks the code typed in an EditText when a touch on the PExceedDialog confirm button ends.
 * Release disables the confirm button, trims the text, and then takes one of three paths. Empty
 * text gets a prompt toast. A code accepted by the dialog's validator gets result 1 and the dialog
 * is dismissed. A rejected code gets a toast and the button is re-enabled. Down and move show the
 * pressed artwork and other actions the normal one, always on the confirm button taken from the
 * dialog.
 */
package com.teltavik.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

class PExceedVerifyCodeTouchListener implements View.OnTouchListener {
    final EditText editText;
    final PExceedDialog dialog;

    PExceedVerifyCodeTouchListener(PExceedDialog pExceedDialog, EditText editText) {
        this.dialog = pExceedDialog;
        this.editText = editText;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	// Returned only on the empty-input path, where it is still false.
    	boolean flag=false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                try {
                    PExceedDialog.getConfirmButton(this.dialog).setBackgroundDrawable(SdkViews.asset(PExceedDialog.getContext(this.dialog), "unicom_base/btn_ac_click.png", "btn_ac_click.png"));
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case MotionEvent.ACTION_UP:
                PExceedDialog.getConfirmButton(this.dialog).setEnabled(false);
                // The text is trimmed, so input made only of spaces counts as empty.
                String checkcode = this.editText.getText().toString().trim();
         
                // Empty input re-enables the button and returns false at once, so the artwork
                // reset after the if chain is skipped.
                if ("".equals(checkcode)) {
                    PExceedDialog.getConfirmButton(this.dialog).setEnabled(true);
                    Toast.makeText(PExceedDialog.getContext(this.dialog), "请输入验证码", 1000).show();
                    return flag;
                } else if (PExceedDialog.getValidator(this.dialog).checkRan4Num(checkcode)) {
                    PExceedDialog.getListener(this.dialog).result(1);
                    this.dialog.dismiss();
                } else {
                    // A rejected code re-enables the button so the user can try again; the dialog
                    // stays open and the listener is not called.
                    PExceedDialog.getConfirmButton(this.dialog).setEnabled(true);
                    Toast.makeText(PExceedDialog.getContext(this.dialog), "输入验证码错误，请重新输入", 1000).show();
                }
                // Runs after both the match and the mismatch, restoring the normal artwork.
                try {
                    PExceedDialog.getConfirmButton(this.dialog).setBackgroundDrawable(SdkViews.asset(PExceedDialog.getContext(this.dialog), "unicom_base/btn_ac.png", "btn_ac.png"));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
                try {
                    PExceedDialog.getConfirmButton(this.dialog).setBackgroundDrawable(SdkViews.asset(PExceedDialog.getContext(this.dialog), "unicom_base/btn_ac.png", "btn_ac.png"));
                    break;
                } catch (Exception e3) {
                    e3.printStackTrace();
                    break;
                }
            default:
                try {
                    PExceedDialog.getConfirmButton(this.dialog).setBackgroundDrawable(SdkViews.asset(PExceedDialog.getContext(this.dialog), "unicom_base/btn_ac.png", "btn_ac.png"));
                    break;
                } catch (Exception e4) {
                    e4.printStackTrace();
                    break;
                }
        }
        // Every path except empty input consumes the event.
        return true;
    }
}
