/*
 * Gives the help dialog's back button a pressed look during down and move. On release it restores
 * the normal image, disables the button and dismisses the dialog. Images are loaded with
 * SdkViews.asset from the dialog's host context, and a failed load is printed and skipped. Outside
 * touches and every other action restore the normal image, and every event is consumed.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

class HelpDialogBackTouchListener implements View.OnTouchListener {
    final HelpDialog dialog;
    final Button button;

    HelpDialogBackTouchListener(HelpDialog dialog, Button button) {
        this.dialog = dialog;
        this.button = button;
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case 0:
            case 2:
                try {
                    this.button.setBackgroundDrawable(SdkViews.asset(HelpDialog.getHostContext(this.dialog), "unicom_extend/back_press.png", "back_press.png"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    this.button.setBackgroundDrawable(SdkViews.asset(HelpDialog.getHostContext(this.dialog), "unicom_extend/back.png", "back.png"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // No listener is notified on this path; release only closes the dialog, with the
                // button left disabled.
                this.button.setEnabled(false);
                this.dialog.dismiss();
                break;
            // ACTION_OUTSIDE (4) behaves like the default branch and puts the normal image back.
            case 4:
                try {
                    this.button.setBackgroundDrawable(SdkViews.asset(HelpDialog.getHostContext(this.dialog), "unicom_extend/back.png", "back.png"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                try {
                    this.button.setBackgroundDrawable(SdkViews.asset(HelpDialog.getHostContext(this.dialog), "unicom_extend/back.png", "back.png"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return true;
    }
}
