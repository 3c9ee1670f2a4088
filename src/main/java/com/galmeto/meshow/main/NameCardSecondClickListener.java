/*
 * Click handler that passes straight through to the name card's openNameCardEdit method.
 */
package com.galmeto.meshow.main;

import android.view.View;

final class NameCardSecondClickListener implements View.OnClickListener {

	private NameCard nameCard;

	NameCardSecondClickListener(NameCard nameCard) {
		this.nameCard = nameCard;
	}

	@Override
	public final void onClick(View v) {

		nameCard.openNameCardEdit();
	}

}
