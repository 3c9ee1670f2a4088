/*
 * Opens RoomAnnouncementActivity from the chat panel's activity, passing the room id and the
 * room's current notice text as extras.
 */
package com.galmeto.meshow.room;

import android.content.Intent;
import android.view.View;

final class AnnouncementClickListener implements View.OnClickListener {
    private ChatInputPanel panel;

    AnnouncementClickListener(ChatInputPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(panel.room,
                RoomAnnouncementActivity.class);
        // These extra keys are plain strings, so the receiving activity has to read exactly the
        // same keys.
        intent.putExtra(
                "com.galmeto.meshow.room.RoomAannouncementActivity.roomId",
                panel.roomId);
        intent.putExtra("com.galmeto.meshow.room.RoomAannouncementActivity.roomAnnouncement",
                panel.room.getRoomNotice());
        panel.room.startActivity(intent);
    }
}
