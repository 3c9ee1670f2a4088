/*
 * Shows the logo from assets in the center and plays an 800 ms fade-in as soon as it is built.
 * OpeningFadeInListener starts the 800 ms rotation when the fade ends, so the sequence lasts about
 * 1600 ms. The rotation's listener gets this view and can reach the player through getPlayer.
 */
package com.teltavik.dialog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * 开场动画：标志淡入，再旋转一周，结束后回调
 */
public class OpeningAnimationView extends ImageView {

	public interface AnimationPlayer {
		public void onPlayCallBack();
	}

	private AnimationPlayer player;
	private Animation rotateAnimation;

	public OpeningAnimationView(Context context, AnimationPlayer player) {
		super(context);
		this.player = player;
		// If the asset cannot be read or decoded, the error is only logged and the animations
		// still play on an empty image.
		try {
			InputStream in = context.getAssets().open("unicom_base/chinaunicom.png");
			setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setScaleType(ScaleType.CENTER);
		// Pivots at 0.5 of the view's own width and height, so the full turn is around the center.
		rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(800);
		// The rotation is created before the fade starts, so getRotateAnimation is never null when
		// the fade ends.
		rotateAnimation.setAnimationListener(new OpeningAnimationListener(this));
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(800);
		fadeIn.setAnimationListener(new OpeningFadeInListener(this));
		startAnimation(fadeIn);
	}

	static AnimationPlayer getPlayer(OpeningAnimationView view) {
		return view.player;
	}

	static Animation getRotateAnimation(OpeningAnimationView view) {
		return view.rotateAnimation;
	}
}
