/*
 * Passes the end of the opening animation to the animation view's player through onPlayCallBack;
 * start and repeat events are ignored.
 */
package com.teltavik.dialog;

import android.view.animation.Animation;

class OpeningAnimationListener implements Animation.AnimationListener {
    final OpeningAnimationView view;

    OpeningAnimationListener(OpeningAnimationView openingAnimationView) {
        this.view = openingAnimationView;
    }

    public void onAnimationEnd(Animation animation) {
        OpeningAnimationView.getPlayer(this.view).onPlayCallBack();
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
