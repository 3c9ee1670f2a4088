/*
 * Runs UI updates on an AdventureActivity from messages. Message 1 asks the activity to refresh
 * its list. Message 2 replaces the loading and card views with the hint text.
 */
package com.galmeto.meshow.room;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class AdventureHandler extends Handler {
    private AdventureActivity activity;

    AdventureHandler(AdventureActivity adventureActivity) {
        activity = adventureActivity;
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.refreshList();
                break;
            case 2:
                if (activity.loadingView != null) {
                    activity.loadingView.setVisibility(View.GONE);
                    activity.cardView.setVisibility(View.GONE);
                    activity.hintText.setVisibility(View.VISIBLE);
                    // arg1 goes to setText(int), so the sender must put a string resource id in
                    // it, not a number to display.
                    activity.hintText.setText(msg.arg1);
                }
                break;
            default:
                break;
        }
    }
}
