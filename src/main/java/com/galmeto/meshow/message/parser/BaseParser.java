/*
 * Wraps one JSON message for subclasses, which read it through readInt and readString; each
 * returns a fallback (-1 or null) instead of throwing when json is null or the key is absent, and
 * prints the stack trace when the read fails.
 */
package com.galmeto.meshow.message.parser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser {
    protected JSONObject json;

    public BaseParser(JSONObject json) {
        this.json = json;
    }

    /**
     * Reads MsgTag as text and parses it. A missing key or null json gives -1, but a non-numeric
     * tag makes Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    public static int getMsgTag(JSONObject json) {
        int msgTag = -1;
        if (json != null && json.has("MsgTag")) {
            String tag = null;
            try {
                tag = json.getString("MsgTag");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (tag != null) {
                msgTag = Integer.parseInt(tag);
            }
        }
        return msgTag;
    }

    /**
     * -1 stands for both "absent" and "unreadable", so a caller cannot tell these apart from a
     * real value of -1.
     */
    protected final int readInt(String key) {
        int result = -1;
        if (json != null && json.has(key)) {
            try {
                result = json.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    protected final String readString(String key) {
        String result = null;
        if (json != null && json.has(key)) {
            try {
                result = json.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
