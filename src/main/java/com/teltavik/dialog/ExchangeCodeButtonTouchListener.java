/*
 * Handles touches on the exchange-code confirm button: down shows the pressed image, and release
 * reads and trims the dialog's amount field. Blank input is rejected through a runnable posted to
 * the UI thread. Otherwise the text is parsed to an int, delivered to the dialog's listener, and
 * the dialog is dismissed. Images come from SdkViews.asset through the dialog's context, and a
 * failed load is only printed.
 */
package com.teltavik.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import java.io.IOException;

class ExchangeCodeButtonTouchListener implements View.OnTouchListener {
    final ExchangeCodeDialog dialog;
    final Button button;

    ExchangeCodeButtonTouchListener(ExchangeCodeDialog dialog, Button button) {
        this.dialog = dialog;
        this.button = button;
    }

    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = true;
        switch (event.getAction()) {
            case 0:
                try {
                    this.button.setBackgroundDrawable(loadAssetDrawable("unicom_base/exchanageCode_click.png", "exchanageCode_click.png"));
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 1:
                try {
                    this.button.setBackgroundDrawable(loadAssetDrawable("unicom_base/exchanageCode.png", "exchanageCode.png"));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // Clickability is turned off while the input is checked and is given back only on
                // the blank branch; the accepted branch leaves it off as the dialog closes.
                this.button.setClickable(false);
                // A field holding only spaces counts as blank, because the text is trimmed before
                // it is compared with the empty string.
                if (ExchangeCodeDialog.getAmountInput(this.dialog).getText().toString() == null || "".equals(ExchangeCodeDialog.getAmountInput(this.dialog).getText().toString().trim())) {
                    // Empty input: re-enable the button and notify on the UI thread
                    this.button.setClickable(true);
                    ((Activity) ExchangeCodeDialog.getContext(this.dialog)).runOnUiThread(new ExchangeCodeEmptyRunnable(this));
                    handled = false;
                } else {
                    // The trimmed text goes to Integer.parseInt, so it must be a decimal int: " 30
                    // " becomes 30 and is sent as OneSure(6, 30).
                    ExchangeCodeDialog.getListener(this.dialog).OneSure(6, Integer.parseInt(ExchangeCodeDialog.getAmountInput(this.dialog).getText().toString().trim()));
                    this.dialog.dismiss();
                }
                break;
            default:
                try {
                    this.button.setBackgroundDrawable(loadAssetDrawable("unicom_base/exchanageCode.png", "exchanageCode.png"));
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                break;
        }
        // Returns false only for a release on blank input, which lets the view's own touch
        // handling run for that event; every other event is consumed.
        return handled;
    }

    private Drawable loadAssetDrawable(String path, String name) throws IOException {
        return SdkViews.asset(ExchangeCodeDialog.getContext(this.dialog), path, name);
    }
}
