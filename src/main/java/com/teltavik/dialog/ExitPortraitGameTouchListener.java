/*
 * Turns an image in CuccExitPortraitDialog into a link. DOWN and MOVE show the pressed bitmap and
 * other actions show the normal one. On release it tries to launch an installed app by package
 * name, falls back to opening a web page with a VIEW intent, and then dismisses the dialog.
 */
package com.teltavik.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class ExitPortraitGameTouchListener implements View.OnTouchListener {
	final CuccExitPortraitDialog dialog;
	final ImageView imageView;

	ExitPortraitGameTouchListener(CuccExitPortraitDialog dialog, ImageView imageView) {
		this.dialog = dialog;
		this.imageView = imageView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			try {
				imageView.setImageBitmap(this.dialog.getBitMapDrawable("client_link.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A missing package yields a null launch intent. Any exception from starting it is
			// what sends control to the web-page fallback.
			PackageManager pm = CuccExitPortraitDialog.getContext(this.dialog).getPackageManager();
			try {
				Intent intent = pm.getLaunchIntentForPackage("com.unicom.android.game");
				CuccExitPortraitDialog.getContext(this.dialog).startActivity(intent);
			} catch (Exception e) {
				// game client not installed: open the store page instead
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse("http://wostore.cn/game");
					intent.setData(content_url);
					CuccExitPortraitDialog.getContext(this.dialog).startActivity(intent);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			// The dialog is dismissed whether a start succeeded or both attempts failed.
			this.dialog.dismiss();
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			try {
				imageView.setImageBitmap(this.dialog.getBitMapDrawable("client_link_down.png"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		default:
			try {
				imageView.setImageBitmap(this.dialog.getBitMapDrawable("client_link.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		// Consuming the event makes UP the only path that opens anything.
		return true;
	}
}
