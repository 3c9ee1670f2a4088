/*
 * Finishes the activity when its dialog is cancelled. The context must be an Activity, because it
 * is cast without a check.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

public final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    private Context context;

    public FinishOnCancelListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        ((Activity) this.context).finish();
    }
}
