/*
 * Drives the bt_sz card-type button in the ShenzhouFu dialog together with its two sibling buttons
 * and three marker images. On down, bt_sz gets the info artwork, both siblings get the unclicked
 * artwork, and only the bt_sz marker stays visible. On release the how-to text changes and the
 * dialog's params bean gets card type "0". Every other action just reapplies the bt_sz artwork.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

class PaymentTypeTouchListener implements View.OnTouchListener {
    final Button bt_sz;
    final Button bt_sz_liantong;
    final Button bt_sz_yidong;
    final ImageView iv_message_sz;
    final ImageView iv_message_sz_liantong;
    final ImageView iv_message_sz_yidong;
    final TextView tv_sz_how_to;
    final ShenzhouFuDialog dialog;

    /**
     * The argument order differs from the field order: button2 becomes the yidong button and
     * button3 the liantong one, and imageView2 and imageView3 map the same way.
     */
    PaymentTypeTouchListener(ShenzhouFuDialog shenzhouFuDialog, Button button, Button button2, Button button3, ImageView imageView, ImageView imageView2, ImageView imageView3, TextView textView) {
        this.dialog = shenzhouFuDialog;
        this.bt_sz = button;
        this.bt_sz_yidong = button2;
        this.bt_sz_liantong = button3;
        this.iv_message_sz = imageView;
        this.iv_message_sz_yidong = imageView2;
        this.iv_message_sz_liantong = imageView3;
        this.tv_sz_how_to = textView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // All six view updates share one try, so if the first asset load fails, the siblings'
            // artwork and the marker visibility stay as they were for this touch.
            case 0:
                try {
                    this.bt_sz.setBackgroundDrawable(SdkViews.asset(ShenzhouFuDialog.getContext(this.dialog), "unicom_extend/bt_info.png", "bt_info.png"));
                    this.bt_sz_yidong.setBackgroundDrawable(SdkViews.asset(ShenzhouFuDialog.getContext(this.dialog), "unicom_extend/bt_info_unclick.png", "bt_info_unclick.png"));
                    this.bt_sz_liantong.setBackgroundDrawable(SdkViews.asset(ShenzhouFuDialog.getContext(this.dialog), "unicom_extend/bt_info_unclick.png", "bt_info_unclick.png"));
                    this.iv_message_sz.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the hidden markers' space in the layout, so the surrounding
                    // views do not shift.
                    this.iv_message_sz_yidong.setVisibility(View.INVISIBLE);
                    this.iv_message_sz_liantong.setVisibility(View.INVISIBLE);
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            // Release changes only the how-to text, the params bean's card type and the bt_sz
            // artwork; the siblings and markers keep the state set on down.
            case 1:
                this.tv_sz_how_to.setText("移动充值卡用户,");
                ShenzhouFuDialog.getParamsBean(this.dialog).setCardType("0");
                try {
                    this.bt_sz.setBackgroundDrawable(SdkViews.asset(ShenzhouFuDialog.getContext(this.dialog), "unicom_extend/bt_info.png", "bt_info.png"));
                    break;
                } catch (IOException e2) {
                    e2.printStackTrace();
                    break;
                }
            default:
                try {
                    this.bt_sz.setBackgroundDrawable(SdkViews.asset(ShenzhouFuDialog.getContext(this.dialog), "unicom_extend/bt_info.png", "bt_info.png"));
                    break;
                } catch (IOException e3) {
                    e3.printStackTrace();
                    break;
                }
        }
        // Consuming every event keeps the button's own click handling from running.
        return true;
    }
}
