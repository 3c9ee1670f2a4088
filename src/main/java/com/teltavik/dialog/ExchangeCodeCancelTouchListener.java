/*
 * Reaches the context and listener through static accessors on ExchangeCodeDialog, and loadAsset
 * joins the context to each asset lookup. On release the listener gets OneSure(2, 0) and then the
 * dialog is dismissed. Asset load failures are only printed.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import java.io.IOException;

/**
 * Touch handler for the cancel button of ExchangeCodeDialog. It shows the pressed image on down,
 * and the normal image plus the callback on release.
 */
class ExchangeCodeCancelTouchListener implements View.OnTouchListener {
    final Button cancelButton;
    final ExchangeCodeDialog dialog;

    ExchangeCodeCancelTouchListener(ExchangeCodeDialog exchangeCodeDialog, Button button) {
        this.dialog = exchangeCodeDialog;
        this.cancelButton = button;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Only action 0 shows the pressed image; move (2) falls to the default branch and
            // shows the normal one.
            case 0:
                try {
                    this.cancelButton.setBackgroundDrawable(loadAsset("unicom_base/exchanageCode_click.png", "exchanageCode_click.png"));
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 1:
                // Release makes the button unclickable, resets its image, calls OneSure and
                // dismisses, in that order.
                this.cancelButton.setClickable(false);
                try {
                    this.cancelButton.setBackgroundDrawable(loadAsset("unicom_base/exchanageCode.png", "exchanageCode.png"));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                ExchangeCodeDialog.getListener(this.dialog).OneSure(2, 0);
                this.dialog.dismiss();
            // The release case has no break, so after dismiss it carries on here and loads the
            // normal image a second time. This branch also handles move, cancel and outside.
            default:
                try {
                    this.cancelButton.setBackgroundDrawable(loadAsset("unicom_base/exchanageCode.png", "exchanageCode.png"));
                } catch (Exception e3) {
                    e3.printStackTrace();
                    break;
                }
        }
        // Returning false leaves the event unconsumed, so the button's own onTouchEvent, click
        // handling included, still runs after this listener.
        return false;
    }

    /**
     * Resolves the asset against the dialog's context; each branch catches the IOException itself.
     */
    private Drawable loadAsset(String path, String name) throws IOException {
        return SdkViews.asset(ExchangeCodeDialog.getContext(this.dialog), path, name);
    }
}
