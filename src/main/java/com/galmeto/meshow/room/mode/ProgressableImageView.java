/*
 * An ImageView whose size comes from its content rather than from layout, and which darkens the
 * part of the image not yet uploaded. onMeasure reports viewWidth and viewHeight. setImageBitmap
 * sets them to the bitmap's pixel size, while the placeholder and resource setters reset them to
 * 75 by 57 density-scaled units. onDraw then covers the top with an overlay whose height shrinks
 * as setProgress rises to 100.
 */
package com.galmeto.meshow.room.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmeto.meshow.AppConfig;

public class ProgressableImageView extends ImageView {
	private static float defaultWidth = 75;
	private static float defaultHeight = 57;
	private static final int placeholderColor = Color.parseColor("#B0B0B0");
	/**
	 * Captured once when the class loads; initSizes replaces it with the display density if it was
	 * 0 at that time.
	 */
	private static float density = AppConfig.density;
	private static final int overlayColor = Color.parseColor("#80000000");

	private float viewHeight;
	private float viewWidth;
	private double progress = 100;
    private final Drawable placeholderDrawable = new ColorDrawable(placeholderColor);
    private Paint paint = new Paint();

	public ProgressableImageView(Context context) {
		super(context);
		viewWidth = defaultWidth * density;
		viewHeight = defaultHeight * density;
        paint.setColor(overlayColor);
		initSizes();
	}

	public ProgressableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewWidth = defaultWidth * density;
		viewHeight = defaultHeight * density;
        paint.setColor(overlayColor);
		initSizes();
	}

	private void initSizes() {
		// fall back to the display density when the app density isn't known yet
		if (density == 0 || viewWidth == 0 || viewHeight == 0) {
			density = getResources().getDisplayMetrics().density;
			viewWidth = defaultWidth * density;
			viewHeight = defaultHeight * density;
		}
	}
	
	/**
	 * Invalidating only on a change avoids redraws for repeated values; postInvalidate can be
	 * called from a non-UI thread.
	 */
	final void setProgress(int progress) {
		if (this.progress != progress) {
			this.progress = progress;
			this.postInvalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        // Example: height 114 and progress 30 give top 34, so the band from 0 to 80 is covered;
        // progress 100 draws nothing.
        int top = (int) (viewHeight * progress / 100);
        canvas.drawRect(0, 0, viewWidth, viewHeight - top, paint);
	}
	
	@Override
	protected void onMeasure(int arg0, int arg1) {
		// The parent's measure specs are ignored; the view always takes viewWidth by viewHeight.
		setMeasuredDimension((int) viewWidth, (int) viewHeight);
	}
	
	public void setDefaultImage() {
        viewWidth = defaultWidth * density;
        viewHeight = defaultHeight * density;
        ProgressableImageView.super.setImageDrawable(placeholderDrawable);
    }
	
	@Override
	public void setImageResource(int resId) {
		viewWidth = defaultWidth * density;
		viewHeight = defaultHeight * density;
		ProgressableImageView.super.setImageResource(resId);
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			viewWidth = bitmap.getWidth();
			viewHeight = bitmap.getHeight();
			ProgressableImageView.super.setImageBitmap(bitmap);
		}
	}
}
