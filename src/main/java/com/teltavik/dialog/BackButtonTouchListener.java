/*
 * Drives the back button of the ShenzhouFu money selection dialog. It shows the pressed artwork
 * while a finger is down or moving and the normal artwork otherwise. On release it calls
 * SeletedMoney with 2 and an empty string, then dismisses the dialog. loadDrawable resolves every
 * asset against the dialog's context, so each branch passes only the path and name; load errors
 * are printed and leave the current background.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

class BackButtonTouchListener implements View.OnTouchListener {
    final Button back_btn;
    final ShenzhouFuMoneySeletedDialog dialog;

    BackButtonTouchListener(ShenzhouFuMoneySeletedDialog shenzhouFuMoneySeletedDialog, Button button) {
        this.dialog = shenzhouFuMoneySeletedDialog;
        this.back_btn = button;
    }

    /**
     * Lets IOException from SdkViews.asset pass to the caller; each branch catches it, so a
     * missing asset never stops the touch handling.
     */
    private Drawable loadDrawable(String path, String name) throws IOException {
        return SdkViews.asset(ShenzhouFuMoneySeletedDialog.getContext(this.dialog), path, name);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case 0:
            case 2:
                try {
                    this.back_btn.setBackgroundDrawable(loadDrawable("unicom_extend/back_press.png", "back_press.png"));
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            // Release runs in a fixed order: normal artwork, disable the button, notify the
            // listener, then dismiss, so the listener runs before the dialog closes.
            case 1:
                try {
                    this.back_btn.setBackgroundDrawable(loadDrawable("unicom_extend/back.png", "back.png"));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                this.back_btn.setEnabled(false);
                ShenzhouFuMoneySeletedDialog.getListener(this.dialog).SeletedMoney(2, "");
                this.dialog.dismiss();
                break;
            // Outside (4) and any other action, such as cancel, go back to the normal artwork.
            case 4:
                try {
                    this.back_btn.setBackgroundDrawable(loadDrawable("unicom_extend/back.png", "back.png"));
                    break;
                } catch (IOException e3) {
                    e3.printStackTrace();
                    break;
                }
            default:
                try {
                    this.back_btn.setBackgroundDrawable(loadDrawable("unicom_extend/back.png", "back.png"));
                    break;
                } catch (Exception e4) {
                    e4.printStackTrace();
                    break;
                }
        }
        // Returning true consumes the event, so the button's own onTouchEvent and click handling
        // are skipped.
        return true;
    }
}
