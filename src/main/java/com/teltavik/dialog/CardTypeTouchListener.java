/*
 * Handles touches on the card-type info button. Pressing it marks that button as chosen, sets the
 * other two type buttons to their unclicked image, shows the first card-type image and hides the
 * other two. Releasing it sets the label text and stores card type "2" in the dialog's params
 * bean. Every image is loaded from the dialog's assets through loadAsset.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

class CardTypeTouchListener implements View.OnTouchListener {
	CardTypeTouchListener(ShenzhouFuDialog shenzhouDialog,
			Button btnCardTypeInfo, Button fistTypeButton,
			Button secondTypeButton, ImageView cardTypeImage0,
			ImageView cardTypeImage1, ImageView cardTypeImage2,
			TextView btnCardTypeText) {
        this.shenzhouDialog = shenzhouDialog;
		this.btnCardTypeInfo = btnCardTypeInfo;
		this.fistTypeButton = fistTypeButton;
		this.secondTypeButton = secondTypeButton;
		this.cardTypeImage0 = cardTypeImage0;
		this.cardTypeImage1 = cardTypeImage1;
		this.cardTypeImage2 = cardTypeImage2;
		this.btnCardTypeText = btnCardTypeText;
	}

    final ShenzhouFuDialog shenzhouDialog;

	final Button btnCardTypeInfo;

    final Button fistTypeButton;

    final Button secondTypeButton;

	final ImageView cardTypeImage0;

	final ImageView cardTypeImage1;

	final ImageView cardTypeImage2;

	final TextView btnCardTypeText;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			try {
				btnCardTypeInfo
						.setBackgroundDrawable(loadAsset("unicom_extend/bt_info.png",
								"bt_info.png"));
				fistTypeButton
						.setBackgroundDrawable(loadAsset("unicom_extend/bt_info_unclick.png",
									"bt_info_unclick.png"));
				secondTypeButton
						.setBackgroundDrawable(loadAsset("unicom_extend/bt_info_unclick.png",
								"bt_info_unclick.png"));
				// The visibility changes sit inside the same try as the image loads. If any of the
				// three loads throws IOException, all three images keep their previous visibility.
				cardTypeImage0.setVisibility(View.VISIBLE);
				cardTypeImage1.setVisibility(View.INVISIBLE);
				cardTypeImage2.setVisibility(View.INVISIBLE);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;

		case MotionEvent.ACTION_UP:
			// The DOWN branch has already switched the images, so UP only updates the label,
			// stores the card type as the string "2" and reapplies the info button's image.
			btnCardTypeText.setText("电信充值卡用户,");
			ShenzhouFuDialog.getParamsBean(shenzhouDialog).setCardType("2");
			try {
				btnCardTypeInfo
						.setBackgroundDrawable(loadAsset("unicom_extend/bt_info.png",
								"bt_info.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default:
			try {
				btnCardTypeInfo
						.setBackgroundDrawable(loadAsset("unicom_extend/bt_info.png",
								"bt_info.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Resolves a background through SdkViews.asset using the dialog's context. IOException
	 * propagates, so each caller's catch decides what happens when an image cannot be loaded.
	 */
	private Drawable loadAsset(String path, String name) throws IOException {
		return SdkViews.asset(ShenzhouFuDialog.getContext(shenzhouDialog), path, name);
	}
}
