/*
 * Runs Util.write2Local on a background thread with the name from Util.getWbPicName, both given
 * the first Context passed to execute.
 */
package com.ralvifen.mala.ui.task;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvifen.mala.utils.Util;

/**
* 写入微博图标
*/

public class WriteWbTask extends AsyncTask<Context, Void, Void> {

    @Override
    protected Void doInBackground(Context... params) {
        Util.write2Local(params[0], Util.getWbPicName(params[0]));
        return null;
    }

}
