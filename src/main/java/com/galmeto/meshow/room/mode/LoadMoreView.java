/*
 * A fixed list row inflated once from a layout. bind and setBitmap do nothing, so it looks the
 * same whatever message it is given.
 */
package com.galmeto.meshow.room.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.meshow.R;

public class LoadMoreView implements MessageView {

	private static final String TAG = LoadMoreView.class.getSimpleName();
	private View view;
	
	LoadMoreView(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.kk_room_mode_msg_loadmore, null);
	}
	
	@Override
	public final void bind(ChatMessage message, long lastTime) {
	}

	@Override
	public final View getView() {
		return view;
	}

	@Override
	public final void setBitmap(Bitmap bm) {
	}

}
