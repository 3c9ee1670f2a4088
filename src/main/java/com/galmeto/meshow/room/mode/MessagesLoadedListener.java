/*
 * Receives a room's stored messages; MessageLoadThread calls it on its own thread.
 */
package com.galmeto.meshow.room.mode;

import java.util.List;

public interface MessagesLoadedListener {

	void onMessagesLoaded(List<ChatMessage> localMessages);
	
}
