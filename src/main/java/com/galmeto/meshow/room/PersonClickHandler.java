package com.galmeto.meshow.room;

import android.os.Handler;
import android.os.Message;

import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.room.webkit.RoomMember;

/**
 * A name tapped in a chat view: the member becomes the chat target, private (arg1 1) when tapped
 * in the private view; your own name opens your card.
 */
final class PersonClickHandler extends Handler {
	private ChatRoom room;

	PersonClickHandler(ChatRoom room) {
		this.room = room;
	}

	@Override
	public final void handleMessage(Message msg) {
		RoomMember member = (RoomMember) msg.obj;
		if (member.userId == UserSession.getInstance().getUserId()) {
			ChatRoom.openNameCard(room, member.userId);
			return;
		}
		if (!room.memberList.contains(member))
			room.memberList.add(member);
		room.chatBar.selectMember(member, msg.arg1);
	}
}
