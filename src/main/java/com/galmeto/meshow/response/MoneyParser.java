/*
 * Reads the money value as a string, returning 0 when the key is present and -1 when it is absent
 * or the input isn't valid JSON.
 */
package com.galmeto.meshow.response;

import org.json.JSONObject;

public final class MoneyParser extends BaseParser {
    public String money;

    /**
     * 解析结果
     */
    @Override
    public final int parse(String jsonString) {
        int rc = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("money")) {
                money = getString("money");
                rc = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rc;
    }

    public final void clear() {
        json = null;
    }
}
