package com.teltavik.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class UniPayEnSureOtherPayTouchListener implements View.OnTouchListener {
	UniPayEnSureOtherPayTouchListener(UniPayEnSureDialog enSureDialog, Button btnSure) {
        this.enSureDialog = enSureDialog;
        this.btnSure = btnSure;
    }

    final UniPayEnSureDialog enSureDialog;

    final Button btnSure;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			try {
				btnSure.setBackgroundDrawable(SdkViews.asset(UniPayEnSureDialog.getOwnerContext(enSureDialog), "unicom_base/btn_an_click.png", "btn_an_click.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			try {
				btnSure.setBackgroundDrawable(SdkViews.asset(UniPayEnSureDialog.getOwnerContext(enSureDialog), "unicom_base/btn_an.png", "btn_an.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_UP:
			try {
				btnSure.setBackgroundDrawable(SdkViews.asset(UniPayEnSureDialog.getOwnerContext(enSureDialog), "unicom_base/btn_an.png", "btn_an.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			btnSure.setEnabled(false);
			UniPayEnSureDialog.getListener(enSureDialog).UniPayEnSureResult(3);
			enSureDialog.dismiss();
			break;
		case MotionEvent.ACTION_OUTSIDE:
			try {
				btnSure.setBackgroundDrawable(SdkViews.asset(UniPayEnSureDialog.getOwnerContext(enSureDialog), "unicom_base/btn_an.png", "btn_an.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			try {
				btnSure.setBackgroundDrawable(SdkViews.asset(UniPayEnSureDialog.getOwnerContext(enSureDialog), "unicom_base/btn_an.png", "btn_an.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return false;
	}
}
