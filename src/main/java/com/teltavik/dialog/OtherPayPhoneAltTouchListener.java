/*
 * Gives the phone option in the other-payment dialog a pressed look. On release it disables the
 * view, restores its normal image, reports OtherPayLostPersonalMessage.PHONE to the dialog's
 * listener and dismisses the dialog. Move, outside, cancel and every other non-release action show
 * the pressed image, so only a release brings back the normal image. Images come from
 * SdkViews.asset through the dialog's context, and load failures are printed.
 */
package com.teltavik.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

class OtherPayPhoneAltTouchListener implements View.OnTouchListener {
    final OtherPayLostPersonalMessage message;
    final View view;

    OtherPayPhoneAltTouchListener(OtherPayLostPersonalMessage message, View view) {
        this.message = message;
        this.view = view;
    }

    public boolean onTouch(View v, MotionEvent event) {
        try {
            switch (event.getAction()) {
                case 0:
                case 2:
                    this.view.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/pic_phone_press.png", "pic_phone_press.png"));
                    break;
                case 1:
                    // The view is disabled before the listener runs; the inner catch keeps a
                    // failed normal-image load from skipping the selection and the dismiss.
                    this.view.setEnabled(false);
                    try {
                        this.view.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/pic_phone.png", "pic_phone.png"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    OtherPayLostPersonalMessage.getListener(this.message).OtherPaySelect(OtherPayLostPersonalMessage.PHONE);
                    this.message.dismiss();
                    break;
                // Outside (4) and the default branch both load the pressed image, unlike the
                // normal image used for these cases in OtherPayPhoneTouchListener.
                case 4:
                    try {
                        this.view.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/pic_phone_press.png", "pic_phone_press.png"));
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    break;
                default:
                    this.view.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/pic_phone_press.png", "pic_phone_press.png"));
                    break;
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return true;
    }
}
