/*
 * Finishes the context on any dialog button press, whatever the value of which. A null or
 * non-Activity context makes the click do nothing.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    private Context context;

    public FinishOnClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if ((this.context != null) && ((this.context instanceof Activity))) {
            ((Activity) this.context).finish();
        }
    }
}
