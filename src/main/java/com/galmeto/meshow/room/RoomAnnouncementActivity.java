/*
 * Lets the user edit a room's announcement of up to 50 characters, with a counter of characters
 * left. A room id must be passed in the intent. On confirm, the text is sent through the current
 * chat room's socket only if it differs from the original, and the screen then closes with the
 * keyboard hidden.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.util.MeshowUtils;

public class RoomAnnouncementActivity extends Activity {
    TextView counterView;
    private int roomId;
    private String announcement;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_room_announcement);
        roomId = getIntent().getIntExtra("com.galmeto.meshow.room.RoomAannouncementActivity.roomId", -1);
        // A missing room id arrives as -1 and stops the activity by throwing.
        if (roomId < 0) {
            throw new NullPointerException("please give roomid");
        }
        announcement = getIntent().getStringExtra("com.galmeto.meshow.room.RoomAannouncementActivity.roomAnnouncement");
        editText = (EditText) findViewById(R.id.edittext);
        counterView = (TextView) findViewById(R.id.left_text);
        int left = 50;
        if (!TextUtils.isEmpty(announcement)) {
            editText.setText(announcement);
            editText.setSelection(announcement.length());
            // A longer existing text shows 0 left rather than a negative count, e.g. 60 characters
            // gives 0.
            left = 50 - announcement.length();
            if (left < 0) left = 0;
        }
        counterView.setText(getString(R.string.kk_room_notice_str_left, left));
        // The watcher updates the counter as the user types.
        editText.addTextChangedListener(new AnnouncementTextWatcher(this));
    }

    public void onBackClick(View view) {
        close();
    }

    public void modifyAnnouncement(View view) {
        final String newAnnouncement = editText.getText().toString();
        // if both empty or unchanged, nothing is sent
        if ((TextUtils.isEmpty(announcement) && TextUtils.isEmpty(newAnnouncement)) ||
                (!TextUtils.isEmpty(announcement) && !TextUtils.isEmpty(newAnnouncement) && announcement.equals(newAnnouncement))) {
        } else {
            // ChatRoom.currentActivity must be a ChatRoom here, or the cast throws.
            String msg = ApiRequests.getNoticeMessage(newAnnouncement);
            ((ChatRoom) ChatRoom.currentActivity).getSocketManager().sendMessage(msg);
        }
        // The screen closes whether or not anything was sent.
        close();
    }

    private void close() {
        MeshowUtils.hideKeyboard(this, editText);
        finish();
    }
}
