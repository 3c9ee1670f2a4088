/*
 * Reads the room's stored JSON rows on a background-priority thread and turns each into a message
 * by its "t" type. The list goes to the helper's listener on this thread, not the caller's. This
 * happens even when the database is missing, or after a failure with whatever was read before it.
 */
package com.galmeto.meshow.room.mode;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final class MessageLoadThread extends Thread {
		
		private MessageDbHelper dbHelper;
		MessageLoadThread(MessageDbHelper dbHelper) {
			this.dbHelper = dbHelper;
		}
		
		@Override
		public final void run() {
			final ArrayList  localMsgList = new ArrayList();
			try{
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				long start = System.currentTimeMillis();
				final SQLiteDatabase db = dbHelper.getReadableDatabase();
				if (db == null) {
					if (dbHelper.listener != null) {
						dbHelper.listener.onMessagesLoaded(localMsgList);
					}
					return;
				}
				final Cursor cursor = db.rawQuery(" SELECT * FROM chat_message WHERE room_id = "
						+ dbHelper.roomId, null);
				ChatMessage msg;
	    		String content;
	    		if (cursor.moveToFirst()) {
	    			do {
	    				// Column 1 is content, the second column of the table definition; rows
	    				// that do not parse are skipped.
	    				content = cursor.getString(1);
	    				msg = parseMessage(content);
	    				if (msg != null) {
	    					localMsgList.add(msg);
	    				}
	    			} while (cursor.moveToNext());
	    		}
	    		cursor.close();
	    		// The helper hands both threads the same database, so a save in progress ends
	    		// before it is closed.
	    		synchronized (dbHelper) {
	    			db.close();
	    		}
			} catch(Exception e){
				e.printStackTrace();
			}
			// Reached both after success and after a caught exception.
			if (dbHelper.listener != null) {
				dbHelper.listener.onMessagesLoaded(localMsgList);
			}
		}

		// Builds a message from its stored JSON by the type in "t"; null for unknown types or bad JSON.
		private ChatMessage parseMessage(String text) {
			ChatMessage msg = null;
			if (text != null) {
				try {
					JSONObject jsonObject = new JSONObject(text);
					if (jsonObject.has("t")) {
						int mType = jsonObject.getInt("t");
						switch (mType) {
						case 1:
							msg = new MsgTxtData(jsonObject);
							break;
						case 2:
							msg = new PicMsg(jsonObject);
							break;
						case 3:
							msg = new AudioMsg(jsonObject);
							break;
						case 4:
							msg = new OnlineTimeMsg(jsonObject, dbHelper.context);
							break;
						default:
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return msg;
		}
	}
