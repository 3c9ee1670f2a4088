/*
 * Swaps the Alipay image between its pressed and normal assets as a touch goes on, and on release
 * reports the Alipay choice to the owning dialog's listener and then closes that dialog. The
 * views, the context and the listener are all reached through static accessors on
 * OtherPayLostPersonalMessage. The listener keeps no state beyond the two references set when it
 * is built. When an asset fails to load, the error is printed and the previous background stays.
 */
package com.teltavik.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

class AlipayButtonTouchListener implements View.OnTouchListener {
    /**
     * Only the outside-touch branch draws on this button; the other branches draw on the view
     * returned by the dialog's Alipay image accessor.
     */
    final Button btn_alipay;
    final OtherPayLostPersonalMessage message;

    AlipayButtonTouchListener(OtherPayLostPersonalMessage otherPayLostPersonalMessage, Button button) {
        this.message = otherPayLostPersonalMessage;
        this.btn_alipay = button;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Action codes 0 (down) and 2 (move) both show the pressed image, so dragging a finger
            // keeps the pressed look.
            case 0:
            case 2:
                Log.v("devlog", "action down");
                try {
                    OtherPayLostPersonalMessage.getAlipayImage(this.message).setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/pic_alipay_press.png", "pic_alipay_press.png"));
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            // Action 1 (up) runs in a fixed order: restore the normal image, disable the Alipay
            // image, pass ALIPAY to the listener, then dismiss, so the listener runs while the
            // dialog is still open.
            case 1:
                try {
                    OtherPayLostPersonalMessage.getAlipayImage(this.message).setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/pic_alipay.png", "pic_alipay.png"));
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                OtherPayLostPersonalMessage.getAlipayImage(this.message).setEnabled(false);
                OtherPayLostPersonalMessage.getListener(this.message).OtherPaySelect(OtherPayLostPersonalMessage.ALIPAY);
                this.message.dismiss();
                break;
            // Action 4 (outside) loads the normal asset path onto btn_alipay.
            case 4:
                try {
                    this.btn_alipay.setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/pic_alipay.png", "pic_alipay.png"));
                    break;
                } catch (Exception e3) {
                    e3.printStackTrace();
                    break;
                }
            // Any other action, such as cancel (3), lands here and loads from the normal asset
            // path.
            default:
                try {
                    OtherPayLostPersonalMessage.getAlipayImage(this.message).setBackgroundDrawable(SdkViews.asset(OtherPayLostPersonalMessage.getContext(this.message), "unicom_extend/pic_alipay.png", "pic_alipay_press.png"));
                    break;
                } catch (IOException e4) {
                    e4.printStackTrace();
                    break;
                }
        }
        // Returning true consumes every event, so the view's own onTouchEvent, including click
        // handling, never runs for these touches.
        return true;
    }
}
