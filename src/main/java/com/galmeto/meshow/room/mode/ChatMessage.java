/*
 * Common contract for room chat messages: JSON content, time, time-tag flag, upload and release.
 * Lists of them are sorted through Comparable.
 */
package com.galmeto.meshow.room.mode;

import com.galmeto.meshow.socket.RoomSocketManager;

public interface ChatMessage  extends Comparable {

	int getType();

	String getContent();

	void copyFrom(ChatMessage msg);

	long getTime();

	void setShowTime(boolean showTime);

	boolean upload(RoomSocketManager request);

	boolean isShowTime();
	
	void release();
}
