package com.galmeto.meshow.room.videoplayer;

import android.view.SurfaceView;

/**
 * Device stand-in for the rtmp player of the native libraries: it keeps the source and the play
 * state of the surface it was given, and renders nothing.
 */
public class VideoPlayer {
	private SurfaceView surface;
	private String source;
	private boolean playing;

	public VideoPlayer(SurfaceView surface) {
		this.surface = surface;
	}

	/**
	 * A new source starts playing at once.
	 */
	public void setVideoSource(String source) {
		this.source = source;
		startPlayIfStoped();
	}

	public String getVideoSource() {
		return source;
	}

	public void startPlayIfStoped() {
		if (source != null && surface != null)
			playing = true;
	}

	/**
	 * Only the picture stops; the sound goes on. The stand-in shows no picture anyway.
	 */
	public void disableVideo() {
	}

	public void stop() {
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void onDestroy() {
		stop();
		surface = null;
	}
}
