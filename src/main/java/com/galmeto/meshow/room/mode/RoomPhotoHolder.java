package com.galmeto.meshow.room.mode;

import android.view.View;

import com.galmeto.meshow.R;
import com.galmeto.meshow.room.PlaySurface;
import com.galmeto.meshow.room.RoomPanelListener;
import com.galmeto.meshow.util.MessageDispatcher;

import org.json.JSONObject;

/**
 * Room mode 2: the owner's photos as a slideshow on a PlaySurface, which takes the photo list and
 * the downloads from the MessageDispatcher.
 */
public class RoomPhotoHolder implements RoomPanelListener {
	private RoomVideoChatLayout layout;
	private PlaySurface surface;
	private String token;

	RoomPhotoHolder(RoomVideoChatLayout layout) {
		this.layout = layout;
		layout.findViewById(R.id.surfaceview).setVisibility(View.GONE);
		surface = new PlaySurface(layout.getContext());
		layout.addView(surface, 0);
		token = MessageDispatcher.getInstance().register(surface);
	}

	@Override
	public final boolean onMessage(int tag, JSONObject json) {
		return false;
	}

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onRefresh() {
		MessageDispatcher.getInstance().unregister(token);
		layout.removeView(surface);
	}
}
