/*
 * Handles a song pick inside ChoiceSong. A pick in one's own room is refused. Otherwise a price is
 * set from the performer's level, and the user's balance decides between a top-up prompt and a
 * confirmation dialog whose OK sends the song request. Both dialogs are marked not cancelable.
 */
package com.galmeto.meshow.room;

import android.app.AlertDialog;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.util.MeshowUtils;

final class SongChoiceHandler implements AdventureCallback {
    final ChoiceSong choiceSong;

    SongChoiceHandler(ChoiceSong song) {
        choiceSong = song;
    }

    @Override
    public final void onItemClick(String songText) {
        // Choosing a song in one's own room is refused with a toast; roomId is compared against
        // getUserId.
        if (choiceSong.roomId == UserSession.getInstance().getUserId()) {
            MeshowUtils.showToast(choiceSong, R.string.kk_choice_song_myself);

        } else {
            // 主播的价格等级
            long sellPrice = 15000;
            // Tiers: level 6 or lower costs 5000, levels 7 to 11 cost 10000, and higher levels
            // cost 15000. For example, level 9 gives 10000, and a balance of 8000 then leads to
            // the top-up path.
            if (choiceSong.actorLevel <= 6) {
                sellPrice = 5000;
            } else if (choiceSong.actorLevel <= 11) {
                sellPrice = 10000;
            } else {
                sellPrice = 15000;
            }
            // A balance below the tier price leads to the top-up prompt, and only when
            // showFirstPayment returns false.
            if (UserSession.getInstance().getMoney() < sellPrice) {
                if (!choiceSong.showFirstPayment()) {
                    AlertDialog.Builder askDialog = new AlertDialog.Builder(choiceSong);
                    askDialog.setTitle(choiceSong.getString(R.string.app_name))
                            .setMessage(
                                    choiceSong
                                            .getString(R.string.kk_not_enough_money))
                            .setPositiveButton(R.string.kk_give_money,
                                    new PaymentClickListener(this))
                            .setNegativeButton(R.string.kk_cancel,
                                    null);
                    askDialog.setCancelable(false);
                    askDialog.setOnCancelListener(new SongChoiceCancelListener(this));
                    askDialog.create().show();
                }
            } else {
                AlertDialog.Builder askDialog = new AlertDialog.Builder(choiceSong);
                // The message is the confirm text, then the price, then the currency word, for
                // example confirm text + "10000" + currency word.
                askDialog.setTitle(choiceSong.getString(R.string.app_name))
                        .setMessage(
                                choiceSong
                                        .getString(R.string.kk_song_choice_conform)
                                        + (sellPrice)
                                        + choiceSong
                                        .getString(R.string.kk_money))
                        .setPositiveButton(R.string.kk_ok,
                                new SongSendListener(this, songText))
                        .setNegativeButton(R.string.kk_cancel,
                                new SongChoiceNegativeListener(this));
                askDialog.setCancelable(false);
                askDialog.setOnCancelListener(new DialogCancelListener(this));
                askDialog.create().show();
            }
        }
    }
}
