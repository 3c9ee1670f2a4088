/*
 * Dismisses the dialog given at construction when the attached view is clicked. The panel argument
 * is not kept.
 */
package com.galmeto.meshow.room;

import android.app.Dialog;
import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
    private Dialog dialog;

    DismissDialogClickListener(ChatInputPanel panel, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
