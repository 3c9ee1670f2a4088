/*
 * Marks female as chosen: the female icon switches to its pressed image, the male icon to its
 * normal one, and the edit screen's draft sex becomes 0.
 */
package com.galmeto.meshow.main.mynamecard;

import android.view.View;
import android.widget.ImageView;

import com.galmeto.meshow.R;

final class FemaleClickListener implements View.OnClickListener {
	private ImageView femaleView;
	private ImageView maleView;

	private MyNameCardEdit edit;

	FemaleClickListener(MyNameCardEdit edit, ImageView femaleView,
			ImageView maleView) {

		this.edit = edit;
		this.femaleView = femaleView;
		this.maleView = maleView;
	}

	@Override
	public void onClick(View v) {
		femaleView.setImageResource(R.drawable.kk_enroll_sex_woman_pressed);
		maleView.setImageResource(R.drawable.kk_enroll_sex_man_normal);
		// 0 = female
		edit.draftSex = 0;
	}
}
