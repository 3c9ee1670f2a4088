package com.galmeto.meshow.task2.response;

import com.galmeto.meshow.response.BaseParser;

import android.text.TextUtils;

import com.galmeto.meshow.model.CardItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds one itemList of CardItem objects from three nested sections of an inventory reply: props,
 * then cars, then tickets, appended in that order. The props and cars sections carry their own
 * TagCode and run inside their own try blocks, so a failure there keeps earlier items and lets the
 * rest continue. The tickets section has no such guard, and its failures reach the outer catch.
 * Only a top-level status of 0 creates the list; the method returns that status, or -1 after any
 * outer failure.
 */
public final class MyPropsParser extends BaseParser
{
    /**
     * Replaced by a new list on each successful status. On other results it keeps whatever the
     * previous call left.
     */
    public ArrayList itemList;

    @Override
    public final int parse(String jsonString)
    {
        int rc = -1;
        try
        {
            this.json = new JSONObject(jsonString);
            // Stays 0 when the cars section lacks ucId. Then only a car whose own ucId is 0 gets
            // status 1.
            int ucId = 0;

            if (this.json.has("TagCode"))
            {
                String tagString = json.getString("TagCode");
                if (tagString != null)
                    rc = Integer.parseInt(tagString);

                if (rc == 0)
                {
                    itemList = new ArrayList();

                    // props is a JSON string with its own TagCode. An empty value skips the
                    // section.
                    String propsList = getString("props");
                    if (!TextUtils.isEmpty(propsList)) {
                        try {
                            JSONObject propObj = new JSONObject(propsList);
                            if (propObj.has("TagCode")) {
                                tagString = propObj.getString("TagCode");
                                int _rc;
                                if (tagString != null)
                                    _rc = Integer.parseInt(tagString);
                                else
                                    _rc = -1;

                                if (_rc == 0) {
                                    if (propObj.has("userPropList")) {
                                        propsList = propObj.getString("userPropList");
                                        JSONArray array = new JSONArray(propsList);
                                        JSONObject item;
                                        CardItem props;
                                        int size = array.length();
                                        int i = 0;
                                        while (i < size) {
                                            // A non-object element throws ClassCastException. The
                                            // inner catch then drops the rest of the props but
                                            // keeps those already added.
                                            item = (JSONObject) array.get(i);
                                            props = new CardItem();
                                            if (item.has("propName"))
                                                item.getString("propName"); // Not used
                                            if (item.has("propFileName"))
                                                props.iconUrl = item.getString("propFileName");
                                            // leftTime is copied as given for props. Tickets
                                            // derive it from endTime instead.
                                            if (item.has("leftTime"))
                                                props.leftTime = item.getLong("leftTime");

                                            itemList.add(props);
                                            i++;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    String carList = getString("cars");
                    // Unlike props, only null is checked here, so an empty string reaches the
                    // JSONObject constructor and is caught below.
                    if (carList != null) {
                        try {
                            JSONObject carObj = new JSONObject(carList);
                            int _rc;
                            if (carObj.has("TagCode")) {
                                tagString = carObj.getString("TagCode");
                                if (tagString != null) {
                                    _rc = Integer.parseInt(tagString);
                                } else {
                                    _rc = -1;
                                }
                            }
                            else
                                _rc = -1;

                            // The section's own TagCode must be 0, and a missing TagCode counts as
                            // -1. The top-level ucId marks which car is in use.
                            if (_rc == 0) {
                                if (carObj.has("ucId"))
                                    ucId = carObj.getInt("ucId");
                                if (carObj.has("CarList")) {
                                    carList = carObj.getString("CarList");
                                    JSONArray array = new JSONArray(carList);
                                    JSONObject item;
                                    CardItem car;
                                    int size = array.length();
                                    int i = 0;
                                    while (i < size) {
                                        item = (JSONObject) array.get(i);
                                        car = new CardItem();
                                        if (item.has("name"))
                                            item.getString("name"); // Not used
                                        if (item.has("photo"))
                                            car.iconUrl = item.getString("photo");
                                        if (item.has("nowPrice"))
                                            car.price = item.getInt("nowPrice");
                                        if (item.has("leftTime"))
                                            car.leftTime = item.getLong("leftTime");
                                        if (item.has("ucId")) {
                                            // One value fills id, carId and propId. Cars without
                                            // ucId keep the CardItem defaults for these fields and
                                            // for type and status.
                                            car.id = car.carId = car.propId = item.getInt("ucId");
                                            // type 2: a card the owner can put in use
                                            car.type = 2;
                                            // 1 for the car currently in use, 2 otherwise
                                            if (ucId == item.getInt("ucId"))
                                                car.status = 1;
                                            else
                                                car.status = 2;
                                        }

                                        itemList.add(car);
                                        i++;
                                    }
                                }
                            }
                            else {
                                String logMsg = "carRc = " + _rc;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    String ticketObj = getString("tickets");
                    if (!TextUtils.isEmpty(ticketObj)) {
                        // This section is outside any inner try. A malformed tickets value goes to
                        // the outer catch, which returns -1 while itemList keeps the props and
                        // cars already added.
                        JSONObject ticket = new JSONObject(ticketObj);
                        if (ticket.has("ticketList")) {
                            JSONArray array = new JSONArray(ticket.getString("ticketList"));
                            JSONObject item;
                            CardItem card;
                            int size = array.length();
                            for (int i = 0; i < size; i++) {
                                item = (JSONObject) array.get(i);
                                card = new CardItem();
                                if (item.has("ticketId"))
                                    card.ticketType = item.getInt("ticketId");
                                if (item.has("icon"))
                                    card.iconUrl = item.getString("icon");
                                if (item.has("price"))
                                    card.price = item.getInt("price");
                                if (item.has("startTime"))
                                    card.startTime = item.getLong("startTime");
                                if (item.has("endTime"))
                                    card.leftTime = Math.max(item.getLong("endTime") - System.currentTimeMillis(), 0); // For leftTime
                                itemList.add(card);
                            }
                        }
                    }

                    if (itemList != null) {
                        String logMsg = "get props size=>" + itemList.size();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // This overrides a 0 status that was parsed earlier, so a failure after the list began
            // still reports -1.
            rc = -1;
        }

        return rc;
    }

    public final void clear()
    {
        json = null;
    }

}
