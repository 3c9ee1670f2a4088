/*
 * Cancel button of the registration-failure alert built by ChatRoomLoginManager; it finishes the
 * manager's context when that context is an Activity, which abandons the login.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
import android.content.DialogInterface;

final class CancelLoginClickListener implements DialogInterface.OnClickListener {

    private ChatRoomLoginManager owner;

    CancelLoginClickListener(ChatRoomLoginManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (owner.context instanceof Activity) {
            ((Activity) owner.context).finish();
        }
    }
}
