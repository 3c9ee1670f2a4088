/*
 * Drives an image button in the portrait exit dialog. Down and move show the pressed bitmap, and
 * other non-release actions show the normal one. Release tries to open a game app by its package
 * name, using a launch intent from the package manager of the dialog's context. If starting it
 * fails, a VIEW intent for a web page is tried instead, and the dialog is dismissed either way.
 * Every event is consumed.
 */
package com.teltavik.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class GameLaunchTouchListener implements View.OnTouchListener {
    final CuccExitPortraitDialog dialog;
    final ImageView view;

    GameLaunchTouchListener(CuccExitPortraitDialog cuccExitPortraitDialog, ImageView imageView) {
        this.dialog = cuccExitPortraitDialog;
        this.view = imageView;
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case 0:
            case 2:
                try {
                    this.view.setImageBitmap(this.dialog.getBitMapDrawable("wo_game_down.png"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    this.view.setImageBitmap(this.dialog.getBitMapDrawable("wo_game.png"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // getLaunchIntentForPackage returns null when nothing launchable is installed
                // under that name; any exception raised while starting the result is caught below.
                PackageManager packageManager = CuccExitPortraitDialog.getContext(this.dialog).getPackageManager();
                try {
                    CuccExitPortraitDialog.getContext(this.dialog).startActivity(packageManager.getLaunchIntentForPackage("com.unicom.android.game"));
                } catch (Exception e2) {
                    // Game app not installed: open the store page instead
                    try {
                        Intent it = new Intent("android.intent.action.VIEW");
                        it.setData(Uri.parse("http://gamestore.example/game"));
                        CuccExitPortraitDialog.getContext(this.dialog).startActivity(it);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
                // Reached whether the launch succeeded, the fallback succeeded or neither did,
                // since both failures are caught above.
                this.dialog.dismiss();
                break;
            default:
                try {
                    this.view.setImageBitmap(this.dialog.getBitMapDrawable("wo_game.png"));
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
                break;
        }
        return true;
    }
}
