/*
 * Handles taps on a member row's action buttons. Under the layout lock it reads the action code
 * and row position from the button's tags, collapses the open row, asks the handler for a list
 * refresh, and forwards the action and member to the layout's listener.
 */
package com.galmeto.meshow.room;

import android.view.View;

import com.galmeto.meshow.R;
import com.galmeto.meshow.room.webkit.RoomMember;

final class RoomMemActionClickListener implements View.OnClickListener {
	
	private RoomMemAdapter adapter;

	RoomMemActionClickListener(RoomMemAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		synchronized (adapter.layout.lock) {
			if (v.getTag() != null && v.getTag() instanceof Integer){
				int action =  (Integer) v.getTag();
				int selectedPosition = (Integer) v.getTag(R.string.kk_room_men_pos_tag);
				adapter.selectedMember = null;
				adapter.layout.handler.sendEmptyMessage(1);
				if (adapter.layout.iconClickListener != null) {
					adapter.layout.iconClickListener.onMemberAction(action, (RoomMember) adapter.members.get(selectedPosition));
				}
			}
		}
	}
}
