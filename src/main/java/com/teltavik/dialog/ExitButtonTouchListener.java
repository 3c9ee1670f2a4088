/*
 * Gives the exit dialog's confirm button a pressed image on ACTION_DOWN and the normal image on
 * every other event. On release it confirms the exit to the dialog's listener and dismisses the
 * dialog. Images load through SdkViews.asset with the dialog's context, and any load failure is
 * only printed.
 */
package com.teltavik.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class ExitButtonTouchListener implements View.OnTouchListener{
	ExitButtonTouchListener(CuccExitPortraitDialog exitDialog, Button btnConnectYes) {
		this.exitDialog = exitDialog;
		this.btnConnectYes = btnConnectYes;
	}

	final CuccExitPortraitDialog exitDialog;

	final Button btnConnectYes;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			try {
				btnConnectYes.setBackgroundDrawable(SdkViews.asset(CuccExitPortraitDialog.getContext(exitDialog), "unicom_base/exit_button_down.png", "exit_button_down.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
			try {
				btnConnectYes.setBackgroundDrawable(SdkViews.asset(CuccExitPortraitDialog.getContext(exitDialog), "unicom_base/exit_button.png", "exit_button.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Outside touches, cancels and moves all restore the normal image, so the pressed look
		// disappears as soon as the finger moves.
		case MotionEvent.ACTION_OUTSIDE:
			try {
				btnConnectYes.setBackgroundDrawable(SdkViews.asset(CuccExitPortraitDialog.getContext(exitDialog), "unicom_base/exit_button.png", "exit_button.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_UP:
			try {
				btnConnectYes.setBackgroundDrawable(SdkViews.asset(CuccExitPortraitDialog.getContext(exitDialog), "unicom_base/exit_button.png", "exit_button.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			btnConnectYes.setClickable(false);
			// The listener may be absent; the dialog is then still dismissed, just without the
			// exit callback.
			if(CuccExitPortraitDialog.getListener(exitDialog)!=null){
				CuccExitPortraitDialog.getListener(exitDialog).onConfirmExit();
			}
			exitDialog.dismiss();
			break;
		default:
			try {
				btnConnectYes.setBackgroundDrawable(SdkViews.asset(CuccExitPortraitDialog.getContext(exitDialog), "unicom_base/exit_button.png", "exit_button.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		// Returning true consumes every event, so the button's onTouchEvent and any click listener
		// never see these touches.
		return true;
	}
}
