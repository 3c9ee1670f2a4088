/*
 * Gives the help dialog's close button a pressed look during down and move and restores the normal
 * look for any other action. On release it disables the button and dismisses the dialog without
 * calling any listener. Images come from SdkViews.asset with the dialog's host context. An
 * IOException is printed and the old background stays.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

class HelpPortraitCloseTouchListener implements View.OnTouchListener {
    final Button closeButton;
    final HelpDialog dialog;

    HelpPortraitCloseTouchListener(HelpDialog helpDialog, Button button) {
        this.dialog = helpDialog;
        this.closeButton = button;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                try {
                    this.closeButton.setBackgroundDrawable(SdkViews.asset(HelpDialog.getHostContext(this.dialog), "unicom_base/close_press.png", "close_press.png"));
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            // Release resets the image before disabling the button, so the closing dialog shows
            // the normal artwork rather than the pressed one.
            case MotionEvent.ACTION_UP:
                try {
                    this.closeButton.setBackgroundDrawable(SdkViews.asset(HelpDialog.getHostContext(this.dialog), "unicom_base/close.png", "close.png"));
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                this.closeButton.setEnabled(false);
                this.dialog.dismiss();
                break;
            // Outside and the default branch do the same reset; cancel (3) falls into default, so
            // a gesture that is taken away drops the pressed look.
            case MotionEvent.ACTION_OUTSIDE:
                try {
                    this.closeButton.setBackgroundDrawable(SdkViews.asset(HelpDialog.getHostContext(this.dialog), "unicom_base/close.png", "close.png"));
                    break;
                } catch (IOException e3) {
                    e3.printStackTrace();
                    break;
                }
            default:
                try {
                    this.closeButton.setBackgroundDrawable(SdkViews.asset(HelpDialog.getHostContext(this.dialog), "unicom_base/close.png", "close.png"));
                    break;
                } catch (IOException e4) {
                    e4.printStackTrace();
                    break;
                }
        }
        // Every event is consumed, so the button's own onTouchEvent, and any click listener it
        // drives, is not reached.
        return true;
    }
}
