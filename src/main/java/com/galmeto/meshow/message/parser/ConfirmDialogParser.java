/*
 * Copies the optional desc, title, confirm and confirmJump strings of a dialog message into public
 * fields when parse() runs.
 */
package com.galmeto.meshow.message.parser;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfirmDialogParser extends BaseParser {

    public String desc;
    public String title;
    public String confirm;
    public String confirmJump;

    public ConfirmDialogParser(JSONObject json) {
        super(json);
    }

    public final void parse() {

        // One try covers all four reads, so a failing read leaves that field and every later one
        // unset. json is used directly here, so a null json throws from has() instead of being
        // skipped.
        try {
            // 描述信息
            if (json.has("desc"))
                desc = json.getString("desc");

            // 标题
            if (json.has("title"))
                title = json.getString("title");

            if (json.has("confirm"))
                confirm = json.getString("confirm");

            // 跳转地址
            if (json.has("confirmJump"))
                confirmJump = json.getString("confirmJump");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
