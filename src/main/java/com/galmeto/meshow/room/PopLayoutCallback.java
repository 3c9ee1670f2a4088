/*
 * Hides the room's pop layout, if one is showing, and then opens the name card for the user id
 * held in the room's info.
 */
package com.galmeto.meshow.room;

import com.galmeto.meshow.room.poplayout.PopLayoutActionListener;

final class PopLayoutCallback implements PopLayoutActionListener {
    private ChatRoom room;

    PopLayoutCallback(ChatRoom room) {
        super();
        this.room = room;
    }

    @Override
    public final void onPopLayoutAction() {
        if (room.popLayout != null) {
            room.popLayout.hide();
        }
        ChatRoom.openNameCard(room, room.roomInfo.getUserId());
    }
}
