/*
 * Handles touches on the phone option of the other-payment dialog. Down shows the pressed image.
 * Release reports OtherPayLostPersonalMessage.PHONE through the dialog's listener and dismisses
 * the dialog, and every other action, move included, shows the normal image. Images are loaded
 * with SdkViews.asset from the dialog's context; failures are printed and the event is still
 * consumed.
 */
package com.teltavik.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

class OtherPayPhoneTouchListener implements View.OnTouchListener {
    final OtherPayLostPersonalMessage message;
    final View view;

    OtherPayPhoneTouchListener(OtherPayLostPersonalMessage message, View view) {
        this.message = message;
        this.view = view;
    }

    public boolean onTouch(View v, MotionEvent event) {
        try {
            switch (event.getAction()) {
                case 0:
                    this.view.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/pic_phone_press.png", "pic_phone_press.png"));
                    break;
                case 1:
                    // The order is disable, image reset, listener call, dismiss; because the image
                    // load has its own catch, a failed load does not stop the selection from being
                    // reported.
                    this.view.setEnabled(false);
                    try {
                        this.view.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/pic_phone.png", "pic_phone.png"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    OtherPayLostPersonalMessage.getListener(this.message).OtherPaySelect(OtherPayLostPersonalMessage.PHONE);
                    this.message.dismiss();
                    break;
                case 4:
                    try {
                        this.view.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/pic_phone.png", "pic_phone.png"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Move (2) also lands here, so sliding the finger after a press switches back to
                // the normal image while the finger is still down.
                default:
                    this.view.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/pic_phone.png", "pic_phone.png"));
                    break;
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return true;
    }
}
