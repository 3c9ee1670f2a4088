/*
 * Mirror of the female listener: shows the male icon pressed and the female icon normal, and sets
 * draftSex to 1. Its constructor takes maleView before femaleView.
 */
package com.galmeto.meshow.main.mynamecard;

import android.view.View;
import android.widget.ImageView;

import com.galmeto.meshow.R;

final class MaleClickListener implements View.OnClickListener {
	private ImageView femaleView;
	private ImageView maleView;

	private MyNameCardEdit edit;

	MaleClickListener(MyNameCardEdit edit, ImageView maleView,
			ImageView femaleView) {

		this.edit = edit;
		this.maleView = maleView;
		this.femaleView = femaleView;
	}

	@Override
	public void onClick(View v) {
		maleView.setImageResource(R.drawable.kk_enroll_sex_man_pressed);
		femaleView.setImageResource(R.drawable.kk_enroll_sex_woman_normal);
		// 1 = male
		edit.draftSex = 1;
	}
}
