/*
 * Retry button of the registration-failure alert: it closes the alert, resubmits the user info
 * through submitLogin, then shows the loading dialog for the pending reply.
 */
package com.galmeto.meshow.room;

import android.content.DialogInterface;

final class RetryRegisterClickListener implements
        DialogInterface.OnClickListener {

    private ChatRoomLoginManager owner;

    RetryRegisterClickListener(ChatRoomLoginManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.submitLogin();
        owner.loadingDialog.show();
    }
}
