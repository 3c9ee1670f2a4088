/*
 * Handles the close button of the personal-message dialog. Down and move show the pressed image.
 * Release restores the normal image, calls the dialog's listener with operation code 2 and three
 * empty strings, then dismisses the dialog. Other actions restore the normal image; image load
 * failures are printed and every event is consumed.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

class PersonalMessageCloseTouchListener implements View.OnTouchListener {
    final PersonalMessage message;
    final Button button;

    PersonalMessageCloseTouchListener(PersonalMessage message, Button button) {
        this.message = message;
        this.button = button;
    }

    public boolean onTouch(View v, MotionEvent event) {
        try {
            switch (event.getAction()) {
                case 0:
                case 2:
                    this.button.setBackgroundDrawable(SdkViews.asset(PersonalMessage.getContext(this.message), "unicom_base/close_press.png", "close_press.png"));
                    break;
                case 1:
                    try {
                        this.button.setBackgroundDrawable(SdkViews.asset(PersonalMessage.getContext(this.message), "unicom_base/close.png", "close.png"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The listener is notified before dismiss, and the button is left enabled on
                    // this path.
                    PersonalMessage.getListener(this.message).operation(2, "", "", "");
                    this.message.dismiss();
                    break;
                default:
                    this.button.setBackgroundDrawable(SdkViews.asset(PersonalMessage.getContext(this.message), "unicom_base/close.png", "close.png"));
                    break;
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return true;
    }
}
