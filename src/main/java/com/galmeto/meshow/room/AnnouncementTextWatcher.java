/*
 * Keeps the announcement editor's counter showing how many of 50 characters remain, and refreshes
 * it after every edit.
 */
package com.galmeto.meshow.room;

import android.text.Editable;
import android.text.TextWatcher;

import com.galmeto.meshow.R;

final class AnnouncementTextWatcher
        implements TextWatcher {
    private RoomAnnouncementActivity activity;

    AnnouncementTextWatcher(RoomAnnouncementActivity roomAnnouncementActivity) {
        this.activity = roomAnnouncementActivity;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (editable != null) {
            // The remaining count is 50 minus the current length, e.g. 12 typed characters show
            // 38. Text longer than 50 gives a negative count.
            int len = 50 - editable.length();
            this.activity.counterView.setText(this.activity.getString(R.string.kk_room_notice_str_left, new Object[]{Integer.valueOf(len)}));
        }
    }
}
