/*
 * Handles a tap on an adventure item. It first refuses when the target is the current user.
 * Otherwise it works out a cost from the target's level and compares that cost with the session's
 * money. When the money falls short, and showFirstPayment does not handle it, a top-up dialog
 * opens. When there is enough money, a confirmation dialog states the cost, and its OK button
 * passes the content to SendTextListener.
 */
package com.galmeto.meshow.room;

import android.app.AlertDialog;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.util.MeshowUtils;

final class AdventureClickHandler implements AdventureCallback {
    final AdventureActivity activity;

    AdventureClickHandler(AdventureActivity adventureActivity) {
        this.activity = adventureActivity;
    }

    @Override
    public final void onItemClick(String content) {
        // A tap on oneself is turned away with a toast before any cost is worked out.
        if (this.activity.targetUserId == UserSession.getInstance().getUserId()) {
            MeshowUtils.showToast(this.activity, R.string.kk_crazy_adventure_myself);
            return;
        }
        // Cost tiers by target level: up to 6 costs 10000, above 6 up to 11 costs 15000, and
        // anything higher costs 20000. For example, level 9 gives 15000.
        long l = 20000;
        if (this.activity.targetLevel <= 6) {
            l = 10000;
        } else if (this.activity.targetLevel <= 11) {
            l = 15000;
        }

        // When the cost exceeds getMoney(), the top-up dialog shows only if showFirstPayment
        // returns false.
        if (l > UserSession.getInstance().getMoney()) {
            if (!this.activity.showFirstPayment()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setTitle(this.activity.getString(R.string.app_name))
                        .setMessage(this.activity.getString(R.string.kk_not_enough_money)).setPositiveButton(R.string.kk_give_money, new PaymentMethodsListener(this)).setNegativeButton(R.string.kk_cancel, null);

                builder.setCancelable(false);
                builder.setOnCancelListener(new PaymentCancelListener(this));

                builder.create().show();
            }
        } else {
            final long money = l;
            // Confirmation dialog, e.g. cost text + 10000 + money label. Cancel is wired to
            // PaymentNoOpListener, and back-key cancelling is turned off below.
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(this.activity.getString(R.string.app_name))
                    .setMessage(this.activity.getString(R.string.kk_crazy_adventure_cost) + money + this.activity.getString(R.string.kk_money))
                    .setPositiveButton(R.string.kk_ok, new SendTextListener(this, content)).setNegativeButton(R.string.kk_cancel, new PaymentNoOpListener(this));
            builder.setCancelable(false);
            builder.setOnCancelListener(new PaymentDismissListener(this));
            builder.create().show();
        }
    }
}
