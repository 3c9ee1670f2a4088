/*
 * Callback that receives a member-list action code together with the member it targets.
 */
package com.galmeto.meshow.room;

import com.galmeto.meshow.room.webkit.RoomMember;

interface OnMemberActionListener {
	
	/**
	 * 成员列表中执行操作
	 */
	void onMemberAction(int actionFlag, RoomMember member);
	
}
