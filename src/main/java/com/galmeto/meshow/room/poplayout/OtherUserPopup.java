/*
 * Reuses the own-card menu layout, relabels the first button as report and hides the second.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galmeto.meshow.R;

/**
 * The name card's bottom menu for another user's card: report, cancel.
 */
public final class OtherUserPopup extends PopupMenuView {

	public OtherUserPopup(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		if (view == null) {
			// super.getView inflates the layout, wires all three buttons and assigns view, so the
			// changes below run only on the first call.
			super.getView();
			((TextView) view.findViewById(R.id.functionone)).setText(R.string.kk_report);
			view.findViewById(R.id.functiontwo).setVisibility(View.GONE);
		}
		return view;
	}
}
