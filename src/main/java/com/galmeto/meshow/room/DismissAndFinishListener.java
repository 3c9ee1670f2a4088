/*
 * Click handler that dismisses the given dialog and then finishes the context if it is an
 * Activity. With any other context, including null, only the dialog closes.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

public final class DismissAndFinishListener implements View.OnClickListener {
    private Dialog dialog;
    private Context context;

    public DismissAndFinishListener(Dialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        // dialog must not be null; only context is checked.
        this.dialog.dismiss();
        if ((this.context != null) && ((this.context instanceof Activity))) {
            ((Activity)this.context).finish();
        }
    }
}
