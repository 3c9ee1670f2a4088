/*
 * Swaps the button's background between pressed and normal images loaded through SdkViews.asset as
 * touch events arrive. On release it confirms the dialog: it hands PUnipayEnsureOneDialog.ENSURE
 * to the dialog's one-sure listener, then dismisses the dialog. Every event is consumed by
 * returning true.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import java.io.IOException;

class EnsureOneButtonTouchListener implements View.OnTouchListener {
    final PUnipayEnsureOneDialog dialog;
    final Button button;

    EnsureOneButtonTouchListener(PUnipayEnsureOneDialog dialog, Button button) {
        this.dialog = dialog;
        this.button = button;
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // ACTION_DOWN (0) shows the pressed image; a failed load is only printed, and the
            // button keeps whatever background it had.
            case 0:
                try {
                    this.button.setBackgroundDrawable(loadAsset("unicom_base/btn_ac_click.png", "btn_ac_click.png"));
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            // ACTION_UP (1) disables the button, restores the normal image, notifies the listener
            // and then dismisses; the image load has its own catch, so a load failure does not
            // stop the confirmation.
            case 1:
                this.button.setEnabled(false);
                try {
                    this.button.setBackgroundDrawable(loadAsset("unicom_base/btn_ac.png", "btn_ac.png"));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                PUnipayEnsureOneDialog.getOneSureListener(this.dialog).OneSure(PUnipayEnsureOneDialog.ENSURE);
                this.dialog.dismiss();
                break;
            // Move (2), cancel (3) and every other action restore the normal image, so sliding the
            // finger after a press drops the pressed look.
            default:
                try {
                    this.button.setBackgroundDrawable(loadAsset("unicom_base/btn_ac.png", "btn_ac.png"));
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                break;
        }
        return true;
    }

    /**
     * Resolves the image with the dialog's context; both strings are passed unchanged to
     * SdkViews.asset, and its IOException goes back to the caller's catch.
     */
    private Drawable loadAsset(String path, String name) throws IOException {
        return SdkViews.asset(PUnipayEnsureOneDialog.getDialogContext(this.dialog), path, name);
    }
}
