/*
 * Positive-button handler of the low-balance dialog. It opens the payment screen for the room the
 * song is being chosen in.
 */
package com.galmeto.meshow.room;

import android.content.DialogInterface;
import android.content.Intent;

final class PaymentClickListener implements DialogInterface.OnClickListener {
    private SongChoiceHandler parent;

    PaymentClickListener(SongChoiceHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //进入购买页面
        try {
            Intent intent = new Intent(parent.choiceSong,
                    Class.forName("com.galmeto.meshow.fillmoney.PaymentMethods"));
            intent.putExtra("PaymentMethods.roomid", parent.choiceSong.roomId);
            parent.choiceSong.startActivity(intent);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
