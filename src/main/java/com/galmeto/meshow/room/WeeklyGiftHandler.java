/*
 * Shows or hides the star icon of a WeeklyGiftStartView on the thread whose Looper created this
 * handler. what 1 makes it visible with the star drawable, what 2 hides it with GONE, and other
 * codes are ignored.
 */
package com.galmeto.meshow.room;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galmeto.meshow.R;

/**
 * Handler for {@link WeeklyGiftStartView}
 * */
final class WeeklyGiftHandler extends Handler {

    private WeeklyGiftStartView view;

    WeeklyGiftHandler(WeeklyGiftStartView view) {
        super();
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // show the star
            view.setVisibility(View.VISIBLE);
            view.setImageResource(R.drawable.kk_gift_star_icon);
            break;
        case 2:
            // hide the star
            view.setVisibility(View.GONE);
            break;
        }
    }
}
