/*
 * Background image view of the chat window that reads a height drop as the input method opening,
 * then sets ChatWindow.pappaotobottom and sends ChatWindow.RECORDBT through the handler given to
 * setmHandler. setOrientation has to be called before the resize a rotation causes.
 */
package com.ralvifen.attrs;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvifen.mala.ui.ChatWindow;

/**
 * 铺满聊天窗口的背景图, 窗口随输入法缩放时用它的尺寸变化得知输入法弹出
 */
public class ImageViewCareIME extends ImageView {
	private Handler mHandler;
	private int orientation;
	private int lastOrientation;

	public ImageViewCareIME(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmHandler(Handler handler) {
		mHandler = handler;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 横竖屏切换带来的尺寸变化不算输入法
		if (orientation != lastOrientation) {
			// Only one size change is skipped per orientation update; the next one compares
			// heights again.
			lastOrientation = orientation;
			return;
		}
		// 高度变小: 输入法弹出, 聊天列表滚到最后一条
		if (oldh > 0 && h < oldh && mHandler != null) {
			ChatWindow.pappaotobottom = true;
			mHandler.sendEmptyMessage(ChatWindow.RECORDBT);
		}
	}
}
