/*
 * Click handler that finishes the owning ChoiceSong screen when its close view is tapped.
 */
package com.galmeto.meshow.room;

import android.view.View;

final class ChoiceSongCloseListener implements View.OnClickListener{
	private ChoiceSong owner;
	
	ChoiceSongCloseListener(ChoiceSong owner){
		this.owner = owner;
	}
	@Override
	public final void onClick(View v) {
		owner.finish();
	}
}
