package com.teltavik.dialog;

import android.view.animation.Animation;

class OpeningAnimationListener2 implements Animation.AnimationListener {
	final OpeningAnimationView view;

	OpeningAnimationListener2(OpeningAnimationView view) {
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.view.startAnimation(OpeningAnimationView.getRotateAnimation(this.view));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
