/*
 * Closes the room screen, hiding the soft keyboard first when the input method is active.
 */
package com.galmeto.meshow.room;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class CloseRoomClickListener implements View.OnClickListener {
    private RoomActivities activity;

    CloseRoomClickListener(RoomActivities roomActivities) {
        this.activity = roomActivities;
    }

    @Override
    public final void onClick(View v) {
        InputMethodManager imm = ((InputMethodManager) this.activity.getSystemService("input_method"));
        if (imm.isActive()) {
            View focus = this.activity.getCurrentFocus();
            // Uses the focused view's window token and falls back to the clicked view's. Flag 2 is
            // HIDE_NOT_ALWAYS.
            imm.hideSoftInputFromWindow((focus != null ? focus : v).getWindowToken(), 2);
        }
        this.activity.finish();
    }
}
