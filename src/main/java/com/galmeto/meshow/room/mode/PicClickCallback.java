/*
 * Receives the PicMsg whose picture area was tapped in a MsgPicView.
 */
package com.galmeto.meshow.room.mode;

public interface PicClickCallback {
    void onImageClick(PicMsg msg);
}
