/*
 * ChatRoomLoginManager sends what 1 through dispatchMessage, which calls handleMessage
 * synchronously, to dismiss its loading dialog.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * Dismisses the loading dialog of {@link ChatRoomLoginManager}
 * */
final class LoginMessageHandler extends Handler {

    private ChatRoomLoginManager owner;

    LoginMessageHandler(ChatRoomLoginManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // A finishing Activity gets no dismiss, and any what other than 1 is ignored.
        if (!((Activity) owner.context).isFinishing()) {
            switch (msg.what) {
                case 1:
                    if (owner.loadingDialog != null)
                        owner.loadingDialog.dismiss();
                    break;
            }
        }
    }
}
