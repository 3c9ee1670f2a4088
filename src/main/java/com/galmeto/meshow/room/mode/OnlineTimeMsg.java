/*
 * Represents an online-duration chat message parsed from JSON. Keys s and e give start and end
 * times in milliseconds, l gives the platform type, and i gives the message time used for
 * ordering. getOnlineTimeText turns the span into a localized hours-and-minutes label. equals
 * compares only start, end and type, so messages with different i values can still be equal.
 */
package com.galmeto.meshow.room.mode;

import android.content.Context;

import com.galmeto.meshow.R;
import com.galmeto.meshow.socket.RoomSocketManager;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineTimeMsg implements ChatMessage {

	private static final String TAG = OnlineTimeMsg.class.getSimpleName();

	private long startTime;

	private long endTime;

	private int onlineType;

	private long time;

	private boolean checked;

	private String content;
	
	private Context context;

	@Override
	public int compareTo(Object another) {
		ChatMessage o = (ChatMessage) another;
		// Ordering is by message time alone; the cast throws ClassCastException for an argument
		// that is not a ChatMessage.
		return RoomMessageUtils.compareMessageTime(time, o.getTime());
	}
	
	OnlineTimeMsg(JSONObject json, Context context) {
		// A null json leaves every field at its default, and context stays unset.
		if (json != null) {
			this.context = context;
			content = json.toString();
			// Each key is read only if present; a value of the wrong type is logged and skipped,
			// so the field keeps 0.
			if (json.has("s")) {
				try {
					startTime = json.getLong("s");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("e")) {
				try {
					endTime = json.getLong("e");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("l")) {
				try {
					onlineType = json.getInt("l");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("i")) {
				try {
					time = json.getLong("i");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public int getType() {
		return 4;
	}

	public final String getOnlineTimeText() {
		// The gap is clamped at 0 and, under an hour, minutes at 1, so 30 s shows as 1 minute.
		int gabSecond = Math.max(0, (int) ((endTime - startTime) / 1000));
		// Example: a 5430 s gap gives hour 1 and minute 30, and a 3600 s gap gives 1 hour and 0
		// minutes, because the minute floor of 1 applies only below an hour.
		int hour = gabSecond / 3600;
		int minute = (gabSecond % 3600) / 60;
		minute = hour > 0 ? minute : Math.max(minute, 1);
		Context context = this.context;
		StringBuilder result;
		// Type 2 selects the mobile label; 1 and any other value use the PC label.
		switch (onlineType) {
		case 1:
			result = new StringBuilder(context.getString(R.string.kk_room_play_on_pc));
			break;
		case 2:
			result = new StringBuilder(context.getString(R.string.kk_room_play_on_mobile));
			break;
		default:
			result = new StringBuilder(context.getString(R.string.kk_room_play_on_pc));
		}
		if (hour > 0) {
			result.append(hour + context.getString(R.string.kk_room_chat_online_time_h));
		}
		result.append(minute + context.getString(R.string.kk_room_chat_online_time_m));
		return result.toString();
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public long getTime() {
		return time;
	}

	@Override
	public void setShowTime(boolean shown) {
		checked = shown;
	}

	@Override
	public boolean isShowTime() {
		return checked;
	}

	@Override
	public String toString() {
		return "MsgOnlineData:[type = " + onlineType + ",time=" + time + "]";
	}

	@Override
	public boolean upload(RoomSocketManager service) {
		// Never starts an upload and always reports false.
		return false;
	}

	@Override
	public void release() {
		// nothing to do
	}

	@Override
	public void copyFrom(ChatMessage o) {
		// Sources of another type are ignored; context and the show-time flag keep this instance's
		// values.
		if (o instanceof OnlineTimeMsg) {
			OnlineTimeMsg another = (OnlineTimeMsg) o;
			this.startTime = another.startTime;
			this.endTime = another.endTime;
			this.onlineType = another.onlineType;
			this.time = another.time;
			this.content = another.content;
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof OnlineTimeMsg) {
			OnlineTimeMsg another = (OnlineTimeMsg) o;
			if (this.startTime == another.startTime && this.endTime == another.endTime
				&& this.onlineType == another.onlineType) {
				result = true;
			}
		}
		return result;
	}
}
