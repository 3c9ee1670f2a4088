/*
 * Treats a touch on the info button as a quick amount pick. Down shows the pressed image; release
 * writes "50" into the linked text field and restores the normal image. Images are loaded with
 * SdkViews.asset from the dialog's context, and load errors are printed while the event is still
 * consumed.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;

class MoneySelectTouchListener implements View.OnTouchListener {
    final ShenzhouFuMoneySeletedDialog dialog;
    final EditText text;
    final Button button;

    MoneySelectTouchListener(ShenzhouFuMoneySeletedDialog dialog, Button button, EditText text) {
        this.dialog = dialog;
        this.button = button;
        this.text = text;
    }

    public boolean onTouch(View v, MotionEvent event) {
        try {
            switch (event.getAction()) {
                case 0:
                    this.button.setBackgroundDrawable(SdkViews.asset(ShenzhouFuMoneySeletedDialog.getContext(this.dialog), "unicom_extend/bt_info_press.png", "bt_info_press.png"));
                    break;
                case 1:
                    // The amount is written before the image reset, so the field is filled even
                    // when the normal image fails to load.
                    this.text.setText("50");
                    try {
                        this.button.setBackgroundDrawable(SdkViews.asset(ShenzhouFuMoneySeletedDialog.getContext(this.dialog), "unicom_extend/bt_info.png", "bt_info.png"));
                        break;
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        break;
                    }
                // Move, cancel and other actions return to the normal image; an IOException from
                // here or from the down branch is caught by the outer handler.
                default:
                    this.button.setBackgroundDrawable(SdkViews.asset(ShenzhouFuMoneySeletedDialog.getContext(this.dialog), "unicom_extend/bt_info.png", "bt_info.png"));
                    break;
            }
        } catch (IOException e3) {
            e3.printStackTrace();
            return true;
        }
        return true;
    }
}
