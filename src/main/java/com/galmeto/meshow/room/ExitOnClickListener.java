/*
 * Cancel button of ChatRoomLoginManager's login-failure alert; it finishes the manager's context
 * when that is an Activity, leaving the login flow without entering the room.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
import android.content.DialogInterface;

final class ExitOnClickListener implements DialogInterface.OnClickListener {

    private ChatRoomLoginManager owner;

    ExitOnClickListener(ChatRoomLoginManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (owner.context instanceof Activity) {
            ((Activity) owner.context).finish();
        }
    }
}
