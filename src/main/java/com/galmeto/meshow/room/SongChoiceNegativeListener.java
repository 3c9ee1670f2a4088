/*
 * Cancel-button handler of the song confirmation dialog. It keeps nothing from its parent and adds
 * nothing to the dialog's own dismissal.
 */
package com.galmeto.meshow.room;

import android.content.DialogInterface;

final class SongChoiceNegativeListener implements DialogInterface.OnClickListener {

    SongChoiceNegativeListener(SongChoiceHandler parent) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
