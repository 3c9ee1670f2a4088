/*
 * Keeps a room's chat messages in one list sorted by compareTo and decides which of them show a
 * time tag. The constructor asks MessageDbHelper to load the room's stored messages in the
 * background and report them to the listener. persistAndClear hands the list to the save thread,
 * then releases and empties it. Membership tests use each message's equals, so equal messages are
 * merged rather than listed twice.
 */
package com.galmeto.meshow.room.mode;

import android.content.Context;
import android.content.Intent;

import com.galmeto.meshow.imageviewer.PhotoViewer;
import com.galmeto.meshow.model.PhotoInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatMessageManager {
	private static final String TAG = ChatMessageManager.class.getSimpleName();
	private ArrayList messages = new ArrayList();
	private MessageDbHelper dbHelper;
	
	ChatMessageManager(Context context, int roomId, MessagesLoadedListener listener) {
		dbHelper = new MessageDbHelper(context, roomId);
		dbHelper.loadLocalMessages(listener);
	}

	/**
	 * 
	 * @param messages
	 * @return is update messages from original
	 */
	public final boolean appendList(List messages) {
		// Returns true only when at least one message is new. New ones are added, then the whole
		// list is re-sorted and every time tag recomputed; null or empty input returns false.
		boolean dolunch = false;
		if (messages != null && messages.size() != 0) {
			if (this.messages.containsAll(messages)) {
				// all of them are already in the list
			} else {
				for (Object m : messages) {
					if (!this.messages.contains(m)) {
						this.messages.add(m);
					}
				}
				Collections.sort(this.messages);
				resetTimeTags();
				dolunch = true;
			}
		}
		return dolunch;
	}
	
	public final void clearMessages() {
		for (ChatMessage cm : (ArrayList<ChatMessage>) messages) {
			cm.release();
		}
		messages.clear();
	}
	
	public final void persistAndClear() {
		// The save thread copies the list in its constructor, so the clear that follows does not
		// empty what it saves.
		dbHelper.saveMessages(messages);
		clearMessages();
	}
	
	/**
	 * A message shows a time tag when it comes more than 120000 ms after the last message that
	 * showed one. For times 1000000, 1100000 and 1130000, the first shows, the second does not
	 * (100000 later) and the third does (130000 after the first).
	 */
	private void resetTimeTags() {
		long lastTime = 0;
		int sz;
		if ((sz = messages.size()) > 0) {
			boolean showTime;
			ChatMessage msg;
			for (int i = 0; i < sz; i++) {
				msg = (ChatMessage) messages.get(i);
				showTime = msg.getTime() - lastTime > 120000L;
				msg.setShowTime(showTime);
				lastTime = showTime ? msg.getTime() : lastTime;
			}
		}
	}

	/*
	 * Adds the message, or merges it into an equal one already in the list, and updates the time tags.
	 * Returns true if the message was not in the list yet.
	 */
	public final boolean appendData(ChatMessage msg) {
		boolean isNew = true;
		if (messages.contains(msg)) {
			final int indexOfI = messages.indexOf(msg);
			((ChatMessage) messages.get(indexOfI)).copyFrom(msg);
			isNew = false;
		} else {
			messages.add(msg);
		}
		Collections.sort(messages);

		if (msg.getTime() == 0) {
			// a message without time leaves the time tags as they are
		} else {
			// A message landing last only gets its own tag set; a message landing anywhere else
			// makes every tag be recomputed.
			final int sz = messages.size();
			if (sz == 1) {
				((ChatMessage) messages.get(0)).setShowTime(true);
			} else if (messages.indexOf(msg) == sz - 1) {
				final ChatMessage thelast = (ChatMessage) messages.get(sz - 1);
				ChatMessage beforelast = null;
				// search backwards, starting before the last message, for one that shows its time
				for (int i = sz - 2; beforelast == null && i >= 0; i--) {
					beforelast = ((ChatMessage) messages.get(i));
					if (!beforelast.isShowTime()) {
						beforelast = null;
					}
				}
				
				// If no earlier message shows a time, the last one shows none either.
				final boolean sT = beforelast != null
						&&( thelast.getTime() - beforelast.getTime() > 120000L);
				
				thelast.setShowTime(sT);
			} else {
				resetTimeTags();
			}
		}
		return isNew;
	}
	
	public final int size() {
		return messages.size();
	}

	public final ChatMessage getItem(int position) {
		// Out-of-range positions give null rather than an exception.
		return position >= 0 && position < messages.size() ? (ChatMessage) messages.get(position) : null;
	}
	
	public final ArrayList getMessages() {
		// The live list is returned, not a copy.
		return messages;
	}
	
	public final Intent createPhotoViewerIntent(Context context, ChatMessage msg) {
		ArrayList photos = new ArrayList();
        int idx = 0;
        for (final ChatMessage message : (ArrayList<ChatMessage>) messages) {
            if (message instanceof PicMsg) {
            	final PicMsg picMsg = (PicMsg) message;
                final PhotoInfo info = new PhotoInfo();
                info.setPhotoUrl(picMsg.getPicUrl());
                info.setThumbUrl(picMsg.getThumbUrl());
                photos.add(info);
                // Matched by identity; if msg is not a picture in the list, the viewer starts at
                // 0.
                if (message == msg) {
                    idx = photos.indexOf(info);
                }
            }
        }
        final Intent intent = new Intent(context,
                PhotoViewer.class);
        intent.putExtra("photos", photos);
        intent.putExtra("viewStart", idx);
        return intent;
	}
	
}
