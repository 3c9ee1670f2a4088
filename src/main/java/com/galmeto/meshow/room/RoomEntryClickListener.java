/*
 * Makes the same choice as RoomDialogClickListener without an action type. After dismissing the
 * dialog, a non-empty text opens RoomActivities for result with request code 4, passing the text
 * as url with the room id. An empty or null text finishes the Activity.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

/**
 * Dismisses the dialog, then opens RoomActivities or finishes the activity
 * */
public final class RoomEntryClickListener implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    private CharSequence text;
    private int roomId;

    public RoomEntryClickListener(Dialog dlg, Context ctx, CharSequence txt,
            int rid) {

        dialog = dlg;
        context = ctx;
        text = txt;
        roomId = rid;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // The context must be an Activity, because the cast is unchecked.
        Activity a = (Activity) context;
        if (!TextUtils.isEmpty(text)) {
            Intent i = new Intent(context, RoomActivities.class);
            i.putExtra("url", text);
            i.putExtra("roomid", roomId);
            a.startActivityForResult(i, 4);
        } else {
            a.finish();
        }
    }
}
