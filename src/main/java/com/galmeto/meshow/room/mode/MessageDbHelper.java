/*
 * Owns the SQLite file room_chat.db, with one table holding a room id and message JSON per row. It
 * starts the threads that save and load one room's messages; those threads read roomId, context
 * and listener from this object and synchronize on it.
 */
package com.galmeto.meshow.room.mode;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class MessageDbHelper  extends SQLiteOpenHelper {

	static final String TAG = MessageDbHelper.class.getSimpleName();
	
	MessagesLoadedListener listener;
	int roomId;
	Context context;
	public MessageDbHelper(Context context, int roomId) {
		super(context, "room_chat.db", null, 1);
		this.roomId = roomId;
		this.context = context;
	}
	
	public final void saveMessages(List messages) {
		new MessageSaveThread(this, messages).start();
	}
	
	public final void loadLocalMessages(MessagesLoadedListener listener) {
		// With a null listener nothing is loaded, since the result would have nowhere to go.
		if (listener != null) {
			this.listener = listener;
			new MessageLoadThread(this).start();
		}
	}
	
	@Override
	public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS chat_message (room_id INTEGER,"
              +"content TEXT);");
        db.execSQL("CREATE INDEX roomid_idx ON chat_message(room_id)");
	}
	
	@Override
	public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
