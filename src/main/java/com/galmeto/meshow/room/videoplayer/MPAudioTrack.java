package com.galmeto.meshow.room.videoplayer;

/**
 * Device stand-in for the player's audio output: it only keeps the mute switch.
 */
public class MPAudioTrack {
	private static boolean disabled;

	public static void disableAudio(boolean disable) {
		disabled = disable;
	}

	public static boolean isAudioDisabled() {
		return disabled;
	}
}
