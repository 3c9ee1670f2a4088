/*
 * Handles the back button of the ShenzhouFu dialog. Down and move show the pressed image, and
 * outside and other actions restore the normal image. Release restores the normal image, disables
 * the button, sends ShenzhouFuDialog.BACK with a null second argument to the dialog's listener and
 * dismisses the dialog. Images are loaded through SdkViews.asset with the dialog's context. The
 * release branch catches any exception from its image load, so the back action still runs, and
 * every event is consumed.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

class ShenzhouFuBackTouchListener implements View.OnTouchListener {
    final ShenzhouFuDialog dialog;
    final Button button;

    ShenzhouFuBackTouchListener(ShenzhouFuDialog shenzhouFuDialog, Button button) {
        this.dialog = shenzhouFuDialog;
        this.button = button;
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case 0:
            case 2:
                try {
                    this.button.setBackgroundDrawable(SdkViews.asset(ShenzhouFuDialog.getContext(this.dialog), "unicom_extend/back_press.png", "back_press.png"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    this.button.setBackgroundDrawable(SdkViews.asset(ShenzhouFuDialog.getContext(this.dialog), "unicom_extend/back.png", "back.png"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The button is disabled before the listener is called and before the dialog is
                // dismissed.
                this.button.setEnabled(false);
                ShenzhouFuDialog.getListener(this.dialog).opearation(ShenzhouFuDialog.BACK, null);
                this.dialog.dismiss();
                break;
            // ACTION_OUTSIDE (4) gets the normal image, the same as the default branch.
            case 4:
                try {
                    this.button.setBackgroundDrawable(SdkViews.asset(ShenzhouFuDialog.getContext(this.dialog), "unicom_extend/back.png", "back.png"));
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                break;
            default:
                try {
                    this.button.setBackgroundDrawable(SdkViews.asset(ShenzhouFuDialog.getContext(this.dialog), "unicom_extend/back.png", "back.png"));
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                break;
        }
        return true;
    }
}
