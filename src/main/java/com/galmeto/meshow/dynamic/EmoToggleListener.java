/*
 * Toggles the activity's emoticon panel on each click, hiding it when shown and showing it
 * otherwise.
 */
package com.galmeto.meshow.dynamic;

import android.view.View;

final class EmoToggleListener implements View.OnClickListener {

	private MessageDetailed activity;

	EmoToggleListener(final MessageDetailed activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		if (activity.emoView.isShown()) {
			activity.emoView.hide();
		} else {
			activity.emoView.show();
		}
	}
}
