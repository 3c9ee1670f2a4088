/*
 * Chains the opening sequence by starting the view's stored rotation once the fade-in ends.
 */
package com.teltavik.dialog;

import android.view.animation.Animation;

class OpeningFadeInListener implements Animation.AnimationListener {
	final OpeningAnimationView view;

	OpeningFadeInListener(OpeningAnimationView view) {
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Uses the shared rotation instance, which carries the end listener.
		this.view.startAnimation(OpeningAnimationView.getRotateAnimation(this.view));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
