/*
 * Handler for ChoiceSong. Message 1 asks the owner to refresh its list. Message 2 hides the list
 * and spinner and shows an info text whose string resource id arrives in arg1. Any other what
 * value is ignored.
 */
package com.galmeto.meshow.room;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ChoiceSongHandler extends Handler{
	
	private ChoiceSong owner;
	ChoiceSongHandler(ChoiceSong owner){
		this.owner = owner;
	}
	
	@Override
	public final void dispatchMessage(Message msg) {
		
		switch (msg.what) {
		
		case 1:
			owner.refreshList();
			break;
			
		case 2:
			if(owner.songListView != null){
				owner.songListView.setVisibility(View.GONE);
				owner.loadingProgress.setVisibility(View.GONE);
				owner.loadingInfo.setVisibility(View.VISIBLE);
				owner.loadingInfo.setText(msg.arg1);
			}
			break;
			
		default:
			break;
		}
	}
}
