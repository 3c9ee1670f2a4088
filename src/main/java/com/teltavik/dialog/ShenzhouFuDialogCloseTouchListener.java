/*
 * Handles the close button of ShenzhouFuDialog. It shows the pressed artwork on down and move and
 * the normal artwork for any other action. On release it sends a CANCEL operation with null data
 * to the dialog's listener and then dismisses the dialog. Images come from SdkViews.asset with the
 * dialog's context, and an IOException is printed so touch handling carries on.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

class ShenzhouFuDialogCloseTouchListener implements View.OnTouchListener {
    final Button closeButton;
    final ShenzhouFuDialog dialog;

    ShenzhouFuDialogCloseTouchListener(ShenzhouFuDialog shenzhouFuDialog, Button button) {
        this.dialog = shenzhouFuDialog;
        this.closeButton = button;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                try {
                    this.closeButton.setBackgroundDrawable(SdkViews.asset(ShenzhouFuDialog.getContext(this.dialog), "unicom_base/close_press.png", "close_press.png"));
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            // Release runs in a fixed order: reset the artwork, disable the button, send CANCEL to
            // the listener, then dismiss, so the listener is called while the dialog is still
            // showing.
            case MotionEvent.ACTION_UP:
                try {
                    this.closeButton.setBackgroundDrawable(SdkViews.asset(ShenzhouFuDialog.getContext(this.dialog), "unicom_base/close.png", "close.png"));
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                this.closeButton.setEnabled(false);
                ShenzhouFuDialog.getListener(this.dialog).opearation(ShenzhouFuDialog.CANCEL, null);
                this.dialog.dismiss();
                break;
            // Outside and default repeat the normal-artwork reset, so an abandoned gesture such as
            // cancel (3) drops the pressed look.
            case MotionEvent.ACTION_OUTSIDE:
                try {
                    this.closeButton.setBackgroundDrawable(SdkViews.asset(ShenzhouFuDialog.getContext(this.dialog), "unicom_base/close.png", "close.png"));
                    break;
                } catch (IOException e3) {
                    e3.printStackTrace();
                    break;
                }
            default:
                try {
                    this.closeButton.setBackgroundDrawable(SdkViews.asset(ShenzhouFuDialog.getContext(this.dialog), "unicom_base/close.png", "close.png"));
                    break;
                } catch (IOException e4) {
                    e4.printStackTrace();
                    break;
                }
        }
        // Consuming every event means the button's own onTouchEvent and click handling never run.
        return true;
    }
}
