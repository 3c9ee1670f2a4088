/*
 * Adds item queueing, clearing, texture invalidation and an event listener to a GL renderer.
 */
package com.galmeto.meshow.room.gift;

import android.opengl.GLSurfaceView;

public interface MarqueeController extends GLSurfaceView.Renderer {

    void appendItem(MarqueeItem item);
    void setListener(MarqueeEventListener listener);
    void clear();
    void invalidateItems();
}
