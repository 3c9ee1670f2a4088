/*
 * Request listener for the Tencent open API: onComplete logs the JSON response and then hands it
 * to doComplete, which is empty here, so subclasses override it to handle results. The IO, JSON
 * and malformed-URL failures are logged at error level, and the other failure callbacks do
 * nothing.
 */
package com.ralvifen.kk;

import android.util.Log;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseApiListener implements IRequestListener {

    @Override
    public void onConnectTimeoutException(ConnectTimeoutException e,
            Object state) {

    }

    @Override
    public void onHttpStatusException(HttpStatusException e, Object state) {

    }

    @Override
    public void onIOException(IOException e, Object state) {
        // String.valueOf turns a null exception message into the text "null".
        Log.e("IRequestListener.onIOException:", String.valueOf(e.getMessage()));

    }

    @Override
    public void onJSONException(JSONException e, Object state) {
        Log.e("IRequestListener.onJSONException:", e.getMessage());
    }

    @Override
    public void onMalformedURLException(MalformedURLException e, Object state) {
        Log.e("IRequestListener.onMalformedURLException", e.toString());
    }

    @Override
    public void onNetworkUnavailableException(
            NetworkUnavailableException e, Object state) {

    }

    @Override
    public void onSocketTimeoutException(SocketTimeoutException e,
            Object state) {

    }

    @Override
    public void onUnknowException(Exception e, Object state) {

    }

    @Override
    public void onComplete(JSONObject resp, Object state) {
        // Logs every successful response at error level before doComplete runs.
        Log.e("IRequestListener.onComplete:", resp.toString());
        doComplete(resp, state);
    }

    /**
     * Called with the same response and state passed to onComplete, after it is logged.
     */
    protected void doComplete(JSONObject values, Object state) {

    }

}
