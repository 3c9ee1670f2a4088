/*
 * Reads one page of the car shop into Car objects appended to carList and returns TagCode,
 * recording pageTotal on status 0. A JSONException returns -1. Other exceptions, such as a
 * non-numeric TagCode or a non-object array element, leave parse and reach the caller.
 */
package com.galmeto.meshow.task2.response;

import com.galmeto.meshow.response.BaseParser;

import com.galmeto.meshow.shop.Car;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShopCarsParser extends BaseParser
{
    public ArrayList carList;
    
    public int pageTotal;

    public ShopCarsParser()
    {
        // Created once; parse appends, so loading further pages with the same parser adds to
        // earlier ones.
        carList = new ArrayList();
    }

    /**
     * 解析结果
     * 
     * @param jsonString 待处理的字符串
     */
    @Override
    public final int parse(String jsonString)
    {
        int rc = -1;

        String parseMsg = "jsonStr->" + jsonString;
        try
        {
            json = new JSONObject(jsonString);

            if (json.has("TagCode"))
            {
                String tagString = json.getString("TagCode");
                if (tagString != null)
                    rc = Integer.parseInt(tagString);

                if (rc == 0)
                {
                    pageTotal = getInt("pageTotal");
                    // CarList is a JSON string that is parsed again as an array. Null skips the
                    // list.
                    String carListStr = getString("CarList");
                    if (carListStr != null)
                    {
                        JSONArray carArray = new JSONArray(carListStr);
                        JSONObject carJson;
                        Car car;
                        int size = carArray.length();
                        for (int i = 0; i < size; i++)
                        {
                            // A non-object element throws ClassCastException. The JSONException
                            // catch does not handle it, so it leaves parse.
                            carJson = (JSONObject) carArray.get(i);
                            car = new Car();
                            if (carJson.has("name"))
                                car.name = carJson.getString("name");
                            if (carJson.has("id"))
                                car.id = carJson.getInt("id");
                            if (carJson.has("photo"))
                                car.thumb = carJson.getString("photo");
                            if (carJson.has("icon"))
                                car.iconUrl = carJson.getString("icon");
                            // nowprice goes to nowPrice and origprice to price. ifLimit is read
                            // only to check that it is an integer.
                            if (carJson.has("nowprice"))
                                car.nowPrice = carJson.getLong("nowprice");
                            if (carJson.has("ifLimit"))
                                carJson.getInt("ifLimit");
                            if (carJson.has("origprice"))
                                car.price = carJson.getLong("origprice");

                            carList.add(car);
                        }
                        String logMsg = "parsed cars->" + carList.size();
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            rc = -1;
        }
        return rc;

    }

    public final void clear()
    {
        json = null;
    }

}
