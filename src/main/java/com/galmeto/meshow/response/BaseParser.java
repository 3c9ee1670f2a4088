/*
 * Base for the response parsers: each subclass's parse turns a JSON string into an int result code
 * and fills its own fields, keeping the parsed object in the shared json field. The typed getters
 * read from that field, so a subclass must assign json before calling them. A missing key gives 0
 * or null, not an exception.
 */
package com.galmeto.meshow.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应函数 protocol
 * 
 */
public abstract class BaseParser
{
    protected JSONObject json;

    protected BaseParser()
    {
        json = new JSONObject();
    }

    /**
     * 解析收到的字符串
     * 
     * @param src 收到的字符串
     * @return 协议响应结果
     */
    public abstract int parse(String src);

    /**
     * Returns 0 both when the key is absent and when its value can't be read as an int, so a
     * caller can't tell either case from a real 0.
     */
    protected final int getInt(String key)
    {
        int result = 0;
        if (json.has(key))
        {
            try
            {
                result = json.getInt(key);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    protected final String getString(String key)
    {
        String result = null;
        if (json.has(key))
        {
            try
            {
                result = json.getString(key);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    protected final long getLong(String key)
    {
        long result = 0;
        if (json.has(key))
        {
            try
            {
                result = json.getLong(key);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }
}
