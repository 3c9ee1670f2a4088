/*
 * Reads an upload response whose rc field is the result code; on rc 0, the body field, itself a
 * JSON string, is parsed and its filePath kept.
 */
package com.galmeto.meshow.response;

import android.text.TextUtils;

import org.json.JSONObject;

public final class UploadParser extends BaseParser {
    public String filePath;

    /**
     * 解析结果
     *
     * @param jsonString result string
     * @return 结果代码
     */
    @Override
    public final int parse(String jsonString) {
        int rc = -1;

        try {
            json = new JSONObject(jsonString);
            // Without an rc key the result is -1 and filePath is untouched. A non-zero rc is
            // returned as it is, and a malformed body sets the result to -1.
            if (json.has("rc")) {
                rc = json.getInt("rc");
                if (rc == 0) {
                    String bodyStr = getString("body");
                    if (!TextUtils.isEmpty(bodyStr)) {
                        JSONObject bodyJson = new JSONObject(bodyStr);
                        if (bodyJson.has("filePath")) {
                            filePath = bodyJson.getString("filePath");
                        }
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            rc = -1;
        }

        return rc;
    }

}
