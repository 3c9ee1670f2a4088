/*
 * Parses a JSON reply whose TagCode string is the result code and, on code 0, stores orderId and
 * callback in public fields for the caller to read after parse returns.
 */
package com.galmeto.meshow.task2.response;

import com.galmeto.meshow.response.BaseParser;

import org.json.JSONObject;

public final class UnicomInfoParser extends BaseParser
{
    public String orderId;
    
    public String callback;

    @Override
    public final int parse(String jsonString)
    {
        // Stays -1 when TagCode is absent or the text is not JSON.
        int rc = -1;
        
        try
        {
            json = new JSONObject(jsonString);

            if (json.has("TagCode"))
            {
                String tag = json.getString("TagCode");
                if (tag != null)
                    rc = Integer.parseInt(tag);
                
                // orderId and callback are null when absent, even when TagCode is 0.
                if (rc == 0)
                {
                    orderId = getString("orderId");
                    callback = getString("callback");
                }
            }
        }
        catch (Exception e)
        {
            // A non-numeric TagCode lands here with rc still -1, because parseInt throws before rc
            // is assigned.
            e.printStackTrace();
        }

        return rc;
    }

    public final void clear()
    {
        json = null;
    }
}
