/*
 * Toggles the expanded action bar of a tapped member row. Under the layout lock it looks up the
 * member, ignores synthetic rows and the viewer's own row, and sets or clears the adapter's
 * selection. It then posts message 1 so the handler refreshes the list.
 */
package com.galmeto.meshow.room;

import android.view.View;
import android.widget.AdapterView;

import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.room.webkit.RoomMember;

final class RoomMemItemClickListener implements AdapterView.OnItemClickListener {

	private RoomMemAdapter adapter;
	
	RoomMemItemClickListener(RoomMemAdapter adapter, RoomMemLayout layout) {
		this.adapter = adapter;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		RoomMember member = null;
	    synchronized(adapter.layout.lock) {
	    	if (position >= 0 && position < adapter.members.size()) {
				member = adapter.layout.adapter.getMember(position);
			}
	
	    	if (null != member && member.userId != UserSession.getInstance().getUserId()) {
			    if (!member.equals(adapter.selectedMember)) {
			        adapter.selectedMember = member;
			    } else if(member.equals(adapter.selectedMember)) {
			        adapter.selectedMember = null;
			    }
			    
			    adapter.layout.handler.sendEmptyMessage(1);
	    	}
	    }
	}

}
