/*
 * Copies the tapped grid option's text into the activity's custom amount field, clearing the
 * field's focus first.
 */
package com.galmeto.meshow.fillmoney;

import android.view.View;
import android.widget.AdapterView;

final class AlipayItemClickListener implements AdapterView.OnItemClickListener {
	
	private AlipayActivity activity;
	private String[] options;
	
	AlipayItemClickListener(AlipayActivity activity, String[] options) {
		this.activity = activity;
		this.options = options;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int index,
			long id) {
		// 将输入框失焦，隐藏键盘
		activity.customMoneyEdit.clearFocus();
		// index goes straight into options, so the array must have an entry for every grid
		// position.
		activity.customMoneyEdit.setText(options[index]);
	}

}
