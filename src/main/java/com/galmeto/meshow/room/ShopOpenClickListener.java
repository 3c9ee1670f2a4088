/*
 * Click handler that closes the dialog and opens the Shop screen with the room id in the roomId
 * extra, expecting a result with request code 2. The dialog is dismissed even when the context is
 * null or not an Activity; in that case nothing starts.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galmeto.meshow.shop.Shop;

public final class ShopOpenClickListener implements View.OnClickListener {
    private Dialog dialog;
    private Context context;
    private int roomId;

    public ShopOpenClickListener(Dialog dialog, Context context, int roomId) {
        this.dialog = dialog;
        this.context = context;
        this.roomId = roomId;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        // The intent is built before the Activity check, so only the launch depends on the context
        // type.
        Intent intent = new Intent(this.context, Shop.class);
        intent.putExtra("roomId", this.roomId);
        if ((this.context != null) && ((this.context instanceof Activity))) {
            ((Activity) this.context).startActivityForResult(intent, 2);
        }
    }
}
