/*
 * Click listener for a room dialog button that dismisses the dialog and then picks one action from
 * text and actionType; the context must be an Activity, because it is cast without a check.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

/**
 * Dismisses the dialog, then opens the url, the login screen or finishes the activity
 * */
public final class RoomDialogClickListener implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    private CharSequence text;
    private int roomId;
    private int actionType;

    public RoomDialogClickListener(Dialog dlg, Context ctx, CharSequence txt,
            int rid, int t) {

        dialog = dlg;
        context = ctx;
        text = txt;
        roomId = rid;
        actionType = t;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        Activity a = (Activity) context;
        // A non-empty text wins over actionType: it opens RoomActivities with the text as url and
        // the room id, using request code 4, and returns without finishing.
        if (!TextUtils.isEmpty(text)) {
            Intent i = new Intent(context, RoomActivities.class);
            i.putExtra("url", text);
            i.putExtra("roomid", roomId);
            a.startActivityForResult(i, 4);
            return;
        }
        // Type 19 starts a login activity found by class name at runtime, passing a back target
        // and the room id. If that class is absent, the stack trace is printed and only the finish
        // happens. Any other type just finishes.
        if (actionType == 19) {
            try {
                Class<?> loginClass = Class
                        .forName("com.ralvifen.mala.ui.Login");

                Intent login = new Intent(context, loginClass);
                login.putExtra("backClass", "meshow.chatroom");
                login.putExtra("roomId", roomId);
                a.startActivity(login);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            a.finish();
        } else {
            a.finish();
        }
    }
}
