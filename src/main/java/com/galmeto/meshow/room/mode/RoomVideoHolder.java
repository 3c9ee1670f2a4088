/*
 * Drives the room's live video surface as a panel listener. The constructor shows the surface,
 * keeps the screen on and binds a VideoPlayer to it. startVideo hands the player a source, and the
 * open, close and refresh callbacks resume, pause or tear the player down. onMessage handles
 * nothing and always returns false.
 */
package com.galmeto.meshow.room.mode;

import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.galmeto.meshow.R;
import com.galmeto.meshow.room.RoomPanelListener;
import com.galmeto.meshow.room.videoplayer.VideoPlayer;

import org.json.JSONObject;

public class RoomVideoHolder implements RoomPanelListener {
  private final static String TAG = RoomVideoHolder.class.getSimpleName();

  private SurfaceView surfaceView;
  private VideoPlayer videoPlayer;
  private boolean videoDisableWhenPaused;

  RoomVideoHolder(RoomVideoChatLayout chatLayout) {
    surfaceView = (SurfaceView) chatLayout.findViewById(R.id.surfaceview);
    surfaceView.setVisibility(View.VISIBLE);
    // Keeps the screen on while the surface is shown.
    surfaceView.getHolder().setKeepScreenOn(true);
    videoPlayer = new VideoPlayer(surfaceView);
  }

  public final void setVideoDisableWhenPaused(boolean videoDisableWhenPaused) {
    this.videoDisableWhenPaused = videoDisableWhenPaused;
    Log.i(TAG, "============setVideoDisableWhenPaused: " + videoDisableWhenPaused);
  }

  @Override
  public final void onOpen() {
    Log.i(TAG, "===============onResume: " + videoDisableWhenPaused);
    if (videoPlayer != null) {
      videoPlayer.startPlayIfStoped();
    }
  }

  /**
   * 暂停音视频播放
   */
  @Override
  public final void onClose() {
    Log.i(TAG, "=================onPaused : " + videoDisableWhenPaused);
    if (videoPlayer != null) {
      // The flag set by setVideoDisableWhenPaused chooses between disabling only the video and
      // stopping the player entirely.
      if(videoDisableWhenPaused) {
        videoPlayer.disableVideo();
      } else {
        videoPlayer.stop();
      }
    }
  }

  @Override
  public final void onRefresh() {
    Log.i(TAG, "setRefreshing: ");
    // Destroys the player and hides the surface without clearing either field.
    if (videoPlayer != null) videoPlayer.onDestroy();
    if (surfaceView != null) surfaceView.setVisibility(View.INVISIBLE);
  }

  /**
   * 直播音视频播放
   *
   * @param source 播放地址
   */
  public final void startVideo(String source) {
    Log.i(TAG, "startVideo:" + source);
    if (videoPlayer != null) videoPlayer.setVideoSource(source);
  }

  @Override
  public final boolean onMessage(final int what, final JSONObject payload) {
    Log.i(TAG, "onMsgHandled : " + payload);
    return false;
  }

}
