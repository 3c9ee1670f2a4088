/*
 * Holds a text chat message parsed from a room JSON packet and can send a new one through
 * RoomSocketManager. The keys n, c and i carry name, text and time when reading; n and c are also
 * used when writing. The raw packet string is kept and returned by getContent. Ordering goes by
 * time through RoomMessageUtils, and equality compares name, text and time only.
 */
package com.galmeto.meshow.room.mode;

import android.text.TextUtils;

import com.galmeto.meshow.socket.RoomSocketManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgTxtData implements ChatMessage {
    private static final String TAG = MsgTxtData.class.getSimpleName();

    private String name;
    private String text;
    private long time;

    /**
     * Backs the ChatMessage show-time flag; it is never parsed, copied or compared.
     */
    private boolean checked;

    private String rawJson;

    @Override
    public int compareTo(Object obj) {
        // Throws ClassCastException for an object that is not a ChatMessage.
        ChatMessage that = (ChatMessage) obj;
        return RoomMessageUtils.compareMessageTime(this.time, that.getTime());
    }

    MsgTxtData(JSONObject json) {
        // With a null json every field stays null or 0, so text is null; a parsed packet always
        // gets at least an empty text.
        if (json != null) {
            rawJson = json.toString();
            if (json.has("n")) {
                try {
                    this.name = json.getString("n");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (json.has("c")) {
                try {
                    this.text = json.getString("c");
                } catch (JSONException e) {
                    this.text = "";
                    e.printStackTrace();
                }
            } else {
                this.text = "";
            }
            // Without i, or when i is not a number, time stays 0.
            if (json.has("i")) {
                try {
                    this.time = json.getLong("i");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public MsgTxtData() {

    }

    public final String getName() {
        return this.name;
    }

    public final String getText() {
        return this.text;
    }

    @Override
    public final long getTime() {
        return this.time;
    }

    public final void setName(String string) {
        this.name = string;
    }

    public final void setText(String str) {
        this.text = str;
    }

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public String toString() {
        return "[MsgTxtData:txt=" + text + ",name=" + name + ",time=" + time + "]";
    }

	/*
     * @see ChatMessage#upload(RoomSocketManager)
	 */
    @Override
    public final boolean upload(RoomSocketManager manager) {
        JSONObject json = new JSONObject();
        try {
            json.put("MsgTag", 10010249);
            json.put("platform", 2);
            json.put("t", 1);
            // A null or empty name is left out of the packet rather than sent as an empty n.
            if (!TextUtils.isEmpty(name)) {
                json.put("n", name);
            }
            json.put("c", text);

            // If building the packet throws JSONException, nothing is sent; the returned value
            // does not depend on whether sending happened.
            manager.sendMessage(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

	/*
     * @see ChatMessage#release()
	 */
    @Override
    public final void release() {

    }

	/*
     * @see ChatMessage#copyFrom(ChatMessage)
	 */
    @Override
    public final void copyFrom(ChatMessage message) {
        // Null or any other type is ignored, and the show-time flag is left as it was.
        if (message != null && message instanceof MsgTxtData) {
            MsgTxtData msg = (MsgTxtData) message;
            this.name = msg.name;
            this.text = msg.text;
            this.time = msg.time;

            this.rawJson = msg.rawJson;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof MsgTxtData)) {
            return false;
        }

        MsgTxtData m = (MsgTxtData) o;
        boolean equalName = ((this.name == null && m.name == null) ||
                (this.name != null && this.name.equals(m.name)));
        boolean equalText = ((this.text == null && m.text == null) ||
                (this.text != null && this.text.equals(m.text)));
        // Time must match exactly, so the same text from the same name at a different time counts
        // as a different message.
        boolean equalTime = (this.time == m.time);
        return equalName && equalText && equalTime;
    }

    @Override
    public final void setShowTime(boolean show) {
        this.checked = show;
    }

    @Override
    public final boolean isShowTime() {
        return this.checked;
    }

    @Override
    public final String getContent() {
        return rawJson;
    }
}
