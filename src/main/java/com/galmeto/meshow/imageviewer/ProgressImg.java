/*
 * ImageView that fills the lower part of its area with a faint black band while progress is
 * strictly between 0 and 100. The band is drawn before super.onDraw, so it sits beneath the image.
 * setProgress only stores the value and does not redraw.
 */
package com.galmeto.meshow.imageviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProgressImg extends ImageView {
	private int progress;

	public ProgressImg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		progress = 0;
	}

	public ProgressImg(Context context, AttributeSet attrs) {
		super(context, attrs);
		progress = 0;
	}

	public ProgressImg(Context context) {
		super(context);
		progress = 0;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (progress > 0 && progress < 100) {
			final int h = getHeight();
			final Rect rect = new Rect();
			rect.left = 0;
			rect.right = getWidth();
			// With a height of 200 and progress 25, the band runs from y 50 to 200.
			rect.top = h * progress / 100;
			rect.bottom = h;

			final Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setAlpha(30);
			canvas.drawRect(rect, paint);
		}
		super.onDraw(canvas);
	}
}
