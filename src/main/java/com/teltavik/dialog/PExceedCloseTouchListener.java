/*
 * Drives the close button of the exceed dialog. Down and move show the pressed image, and other
 * actions restore the normal one. Release restores the normal image, disables the button, reports
 * result code 4 to the dialog's listener and dismisses the dialog.
 */
package com.teltavik.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class PExceedCloseTouchListener implements View.OnTouchListener {
    final PExceedDialog dialog;
    final Button button;

    PExceedCloseTouchListener(PExceedDialog dialog, Button button) {
        this.dialog = dialog;
        this.button = button;
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case 0:
            case 2:
                try {
                    this.button.setBackgroundDrawable(SdkViews.asset(PExceedDialog.getContext(this.dialog), "unicom_base/close_press.png", "close_press.png"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    this.button.setBackgroundDrawable(SdkViews.asset(PExceedDialog.getContext(this.dialog), "unicom_base/close.png", "close.png"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.button.setEnabled(false);
                // The listener is told before dismiss, while the dialog is still showing.
                PExceedDialog.getListener(this.dialog).result(4);
                this.dialog.dismiss();
                break;
            default:
                try {
                    this.button.setBackgroundDrawable(SdkViews.asset(PExceedDialog.getContext(this.dialog), "unicom_base/close.png", "close.png"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Returns false for every event, so the touched view's own touch handling runs after this
        // listener each time.
        return false;
    }
}
