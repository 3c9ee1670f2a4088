/*
 * Runs when the user cancels the loading dialog created by ChatRoomLoginManager, for example with
 * the back key, and finishes the manager's Activity, so a cancelled login leaves the screen.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
import android.content.DialogInterface;

final class LoginCancelListener implements DialogInterface.OnCancelListener {

    private ChatRoomLoginManager owner;

    LoginCancelListener(ChatRoomLoginManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (owner.context != null && owner.context instanceof Activity) {
            ((Activity) owner.context).finish();
        }
    }
}
