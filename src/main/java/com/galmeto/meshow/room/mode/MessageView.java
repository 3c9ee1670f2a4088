/*
 * A list row for one chat message: bind fills it and getView returns it.
 */
package com.galmeto.meshow.room.mode;

import android.graphics.Bitmap;
import android.view.View;

public interface MessageView {

	void bind(ChatMessage message, long lastTime);

	View getView();

	void setBitmap(Bitmap bm);

}
