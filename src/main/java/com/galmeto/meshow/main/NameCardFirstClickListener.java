/*
 * Click handler that passes straight through to the name card's enterChatRoom method.
 */
package com.galmeto.meshow.main;

import android.view.View;

final class NameCardFirstClickListener implements View.OnClickListener {

	private NameCard nameCard;

	NameCardFirstClickListener(NameCard nameCard) {
		this.nameCard = nameCard;
	}

	@Override
	public final void onClick(View v) {
		nameCard.enterChatRoom();
	}
	
}
