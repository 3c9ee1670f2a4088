/*
 * Handles the info button of the ShenzhouFu money dialog. It shows the pressed artwork on down,
 * and on release it puts "30" into the amount field and restores the normal artwork. Move, cancel
 * and outside all restore the normal artwork through the default branch. Assets resolve through
 * the dialog's context, and an IOException is printed without stopping the handler.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;

class MoneyInfoTouchListener implements View.OnTouchListener {
    final Button btnInfo;
    final EditText edMoneyInfo;
    final ShenzhouFuMoneySeletedDialog dialog;

    MoneyInfoTouchListener(ShenzhouFuMoneySeletedDialog shenzhouFuMoneySeletedDialog, Button button, EditText editText) {
        this.dialog = shenzhouFuMoneySeletedDialog;
        this.btnInfo = button;
        this.edMoneyInfo = editText;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case 0:
                try {
                    this.btnInfo.setBackgroundDrawable(SdkViews.asset(ShenzhouFuMoneySeletedDialog.getContext(this.dialog), "unicom_extend/bt_info_press.png", "bt_info_press.png"));
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            // Release replaces whatever was typed with the fixed text "30" before resetting the
            // image; no listener is called and the dialog stays open.
            case 1:
                this.edMoneyInfo.setText("30");
                try {
                    this.btnInfo.setBackgroundDrawable(SdkViews.asset(ShenzhouFuMoneySeletedDialog.getContext(this.dialog), "unicom_extend/bt_info.png", "bt_info.png"));
                    break;
                } catch (IOException e2) {
                    e2.printStackTrace();
                    break;
                }
            default:
                try {
                    this.btnInfo.setBackgroundDrawable(SdkViews.asset(ShenzhouFuMoneySeletedDialog.getContext(this.dialog), "unicom_extend/bt_info.png", "bt_info.png"));
                    break;
                } catch (IOException e3) {
                    e3.printStackTrace();
                    break;
                }
        }
        // All events are consumed, so the button's own click handling does not run.
        return true;
    }
}
