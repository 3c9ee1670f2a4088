/*
 * View click listener that dismisses the dialog passed to its constructor, used for
 * WeeklyGiftStartView.
 */
package com.galmeto.meshow.room;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {

    private Dialog dialog;

    DialogDismissClickListener(WeeklyGiftStartView parent, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
