/*
 * Closes the given UserDynamicList screen when the attached view is clicked.
 */
package com.galmeto.meshow.dynamic;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {

	private UserDynamicList list;

	FinishClickListener(UserDynamicList list) {
		this.list = list;
	}

	@Override
	public final void onClick(View v) {
		list.finish();
	}

}
