/*
 * Opens the photo viewer for a tapped picture message, building the intent from the adapter's
 * message manager while holding the room lock.
 */
package com.galmeto.meshow.room.mode;

import android.content.Intent;
import android.util.Log;

final class ImageClickHandler implements PicClickCallback {
  private RoomMessageAdapter room;

  ImageClickHandler(RoomMessageAdapter room) {
    this.room = room;
  }

  @Override
  public final void onImageClick(PicMsg msg) {
    Log.d(MulChatView.TAG, "onImgClick = " + msg);
    if (msg != null) {
      synchronized (room.room.lock) {
        Intent intent = room.messageList.createPhotoViewerIntent(room.context, msg);
        room.context.startActivity(intent);
      }
    }
  }
}
