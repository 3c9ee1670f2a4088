package com.galmeto.meshow.room;

import android.os.Message;

import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.room.webkit.RoomMember;
import com.galmeto.meshow.task2.HttpService;

/**
 * The member list's actions: 1 chat, 2 gift, 3 kick, 4 shut up, 5 report, 6 name card.
 */
final class MemberIconClickListener implements OnMemberActionListener {

	private ChatRoom room;

	MemberIconClickListener(ChatRoom room) {
		this.room = room;
	}

	@Override
	public final void onMemberAction(int actionFlag, RoomMember member) {
		switch (actionFlag) {
		case 1:
			// the member joins the chat targets and is picked on the public tab
			if (!room.memberList.contains(member))
				room.memberList.add(new RoomMember(member));
			Message tab = room.uiHandler.obtainMessage(53);
			tab.arg1 = 0;
			room.uiHandler.sendMessage(tab);
			room.uiHandler.sendMessage(room.uiHandler.obtainMessage(257, member));
			break;
		case 2:
			// the gift pop-up preselects its first target
			room.guestList.remove(member);
			room.guestList.add(0, new RoomMember(member));
			room.uiHandler.sendEmptyMessage(144);
			break;
		case 3:
			ChatRoom.showKickConfirmDialog(room, member.userName, ApiRequests.getUserMessage10010223(member.userId));
			break;
		case 4:
			room.socketManager.sendMessage(ApiRequests.getUserMessage10010224(member.userId));
			break;
		case 5:
			HttpService.getInstance().requestReport(member.userId, room.roomId);
			break;
		case 6:
			ChatRoom.openNameCard(room, member.userId);
			break;
		}
	}
}
