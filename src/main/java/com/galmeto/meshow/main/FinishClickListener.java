/*
 * Click handler that finishes the name card activity, whichever view it is attached to.
 */
package com.galmeto.meshow.main;

import android.view.View;

/**
 * 关闭名片页面
 */
final class FinishClickListener implements View.OnClickListener {

	private NameCard	nameCard;

	FinishClickListener(NameCard nameCard) {
		this.nameCard = nameCard;
	}

	@Override
	public final void onClick(View v) {
		this.nameCard.finish();
	}

}
