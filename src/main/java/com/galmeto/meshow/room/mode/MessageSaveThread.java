/*
 * Replaces a room's stored rows with its latest messages, in one transaction on a
 * background-priority thread.
 */
package com.galmeto.meshow.room.mode;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

final class MessageSaveThread extends Thread {
	
	private MessageDbHelper dbHelper;
	private ArrayList messages;
	
	MessageSaveThread(MessageDbHelper dbHelper, List msgList) {
		this.dbHelper = dbHelper;
		// The copy is taken in the constructor, on the caller's thread, so the caller may clear
		// its list right away. For 25 messages, subList(5, 25) keeps the last 20.
		if (msgList != null) {
			// only the latest 20 messages are stored
			final int sz1 = msgList.size();
			final int sz2 = 20;
			if (sz1 > sz2) {
				messages = new ArrayList(msgList.subList(sz1 - sz2, sz1));
			} else {
				messages = new ArrayList(msgList);
			}
		}
	}
	
	@Override
	public final void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		// Held while saving, so the loading thread does not close the database mid-save.
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db == null) {
				return;
			}
			db.beginTransaction();
			try {
				String where = "room_id=?";
				String whereArgs[] = {String.valueOf(dbHelper.roomId)};
				// Old rows go first; if an insert throws, endTransaction without
				// setTransactionSuccessful rolls back the delete as well.
				db.delete("chat_message", where, whereArgs);
				ContentValues values;
				for (ChatMessage msg : (ArrayList<ChatMessage>) messages) {
					values = new ContentValues();
					values.put("room_id", dbHelper.roomId);
					values.put("content", msg.getContent());
					db.insert("chat_message", null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				messages.clear();
			}
		}
	}
}
