/*
 * Reads the "content" string into content, which stays null when json or the key is missing.
 */
package com.galmeto.meshow.message.parser;

import org.json.JSONObject;

public final class ContentParser extends BaseParser {

    public String content;

    public ContentParser(JSONObject json) {
        super(json);
    }

    public final void parse() {
        content = readString("content");
    }

}
