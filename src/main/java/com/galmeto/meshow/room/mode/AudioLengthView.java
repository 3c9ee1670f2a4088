/*
 * Gives a view a width that grows with an audio duration. setAudioDuration stores a width between
 * MIN_WIDTH and MAX_WIDTH, and onMeasure reports it with a fixed 38 dp height, replacing whatever
 * super.onMeasure chose. The width bounds are static: the first constructor computes them once
 * from screen width and density, and every instance shares them.
 */
package com.galmeto.meshow.room.mode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.galmeto.meshow.AppConfig;

public class AudioLengthView extends RelativeLayout {

	private static final String TAG = AudioLengthView.class.getSimpleName();
	private static int MIN_WIDTH;//最小宽度，屏幕宽度的0.1625
	private static int MAX_WIDTH;//最大宽度，屏幕宽度减去86dp
	private static int screenWidth = AppConfig.screenWidth;
	private static float density = AppConfig.density;
	private int VIEW_WIDTH;//控件当前宽度
	private static int viewHeight = (int) (38 * density);
	

	public AudioLengthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if(screenWidth > 0 && density > 0){
		}else{
			DisplayMetrics display = getResources().getDisplayMetrics();
			screenWidth = display.widthPixels;
			density = display.density;
		}
		
		
		if(MIN_WIDTH > 0){
			
		}else{
			MIN_WIDTH = (int) (0.1625 * screenWidth);
		}
		
		if(MAX_WIDTH > 0){
			
		}else{
			MAX_WIDTH = (int) (screenWidth - 86*density);
		}
		
	
		if(viewHeight > 0){
			
		}else{
			viewHeight = (int) (38 * density);
		}
	
	}
	
	final void setAudioDuration(long length) {
		VIEW_WIDTH = calculateViewWidth(length);
	}
	
    //为语音动画设置宽度
	private int calculateViewWidth(long len) {
		int result = 0;

		// 前10秒占可变宽度的60%，其余部分按比例增长到120秒
		int m = 60 * (MAX_WIDTH - MIN_WIDTH) / 100;
		// Example with MIN_WIDTH 100 and MAX_WIDTH 600: m is 300, len 5 gives 250, and len 65
		// gives 100 + 300 + 200*55/110 = 500.
		if (len < 10) {
			result = MIN_WIDTH + (int) (m * len / 10);
		} else if (len >= 120) {
			result = MAX_WIDTH;
		} else {
			result = MIN_WIDTH + m + (int) ((MAX_WIDTH - MIN_WIDTH - m) * (len - 10) / 110);
		}

		return result;
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// VIEW_WIDTH stays 0 until setAudioDuration runs.
		setMeasuredDimension(VIEW_WIDTH, viewHeight);
	}
}
