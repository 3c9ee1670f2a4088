/*
 * Cancel listener for the low-balance dialog. It keeps nothing from its parent and does nothing
 * when called.
 */
package com.galmeto.meshow.room;

import android.content.DialogInterface;

final class SongChoiceCancelListener implements DialogInterface.OnCancelListener {

    SongChoiceCancelListener(SongChoiceHandler parent) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
