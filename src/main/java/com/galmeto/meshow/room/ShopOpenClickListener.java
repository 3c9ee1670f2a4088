package com.galmeto.meshow.room;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galmeto.meshow.shop.Shop;

/**
 * Dismisses the dialog and opens the shop for roomId with request code 2; a context that is not an
 * Activity only gets the dismiss.
 */
public final class ShopOpenClickListener implements View.OnClickListener {
    private Dialog dialog;
    private Context context;
    private int roomId;

    public ShopOpenClickListener(Dialog paramDialog, Context paramContext, int paramInt) {
        this.dialog = paramDialog;
        this.context = paramContext;
        this.roomId = paramInt;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        Intent localIntent = new Intent(this.context, Shop.class);
        localIntent.putExtra("roomId", this.roomId);
        if ((this.context != null) && ((this.context instanceof Activity))) {
            ((Activity) this.context).startActivityForResult(localIntent, 2);
        }
    }
}
