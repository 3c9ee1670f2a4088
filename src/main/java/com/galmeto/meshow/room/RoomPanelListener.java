/*
 * Callbacks for a room panel: an incoming message as an action code with a JSON body and a boolean
 * result, plus open, close and refresh events.
 */
package com.galmeto.meshow.room;

import org.json.JSONObject;

public interface RoomPanelListener {
    boolean onMessage(int act, JSONObject jsonObject);

    void onOpen();

    void onClose();

    void onRefresh();
}
