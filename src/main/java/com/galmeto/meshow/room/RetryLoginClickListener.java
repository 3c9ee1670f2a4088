/*
 * Retry button of the login-failure alert. It closes the alert, shows the manager's loading dialog
 * again and repeats the same login request, whose reply returns to onMessage as another login
 * result.
 */
package com.galmeto.meshow.room;

import android.content.DialogInterface;

import com.galmeto.meshow.task2.HttpService;

final class RetryLoginClickListener implements DialogInterface.OnClickListener {

    private ChatRoomLoginManager owner;

    RetryLoginClickListener(ChatRoomLoginManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        owner.loadingDialog.show();

        HttpService.getInstance().requestLogin(17, owner.uid);
    }
}
