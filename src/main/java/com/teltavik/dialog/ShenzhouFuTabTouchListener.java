/*
 * Touch handler for the first of three tabs in a ShenzhouFuDialog. On press it restyles all three
 * tab buttons and shows the first panel while hiding the other two. On release it sets the title
 * text and stores card type "1" in the dialog's params bean. Every image comes from SdkViews.asset
 * with the dialog's context.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

class ShenzhouFuTabTouchListener
  implements View.OnTouchListener
{
  final ShenzhouFuDialog dialog;
  final Button firstButton;
  final Button secondButton;
  final Button thirdButton;
  final ImageView firstPanel;
  final ImageView secondPanel;
  final ImageView thirdPanel;
  final TextView titleText;

  ShenzhouFuTabTouchListener(ShenzhouFuDialog dialog, Button firstButton, Button secondButton, Button thirdButton, ImageView firstPanel, ImageView secondPanel, ImageView thirdPanel, TextView titleText)
  {
    this.dialog = dialog;//拿到了对应的ShenzhouFuDialog
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.firstPanel = firstPanel;
    this.secondPanel = secondPanel;
    this.thirdPanel = thirdPanel;
    this.titleText = titleText;
  }

  public boolean onTouch(View v, MotionEvent event)
  {
    switch (event.getAction())
    {
    // ACTION_DOWN: the three loads and the visibility changes share one try block. If any asset
    // load throws, the panel switch after it is skipped, and the earlier buttons keep their new
    // images.
    case 0:
      try {
		this.firstButton.setBackgroundDrawable(SdkViews.asset(ShenzhouFuDialog.getContext(this.dialog), "unicom_extend/bt_info.png", "bt_info_unclick.png"));
		this.secondButton.setBackgroundDrawable(SdkViews.asset(ShenzhouFuDialog.getContext(this.dialog), "unicom_extend/bt_info_unclick.png", "bt_info.png"));
		this.thirdButton.setBackgroundDrawable(SdkViews.asset(ShenzhouFuDialog.getContext(this.dialog), "unicom_extend/bt_info_unclick.png", "bt_info_unclick.png"));
		this.firstPanel.setVisibility(View.VISIBLE);
		this.secondPanel.setVisibility(View.INVISIBLE);
		this.thirdPanel.setVisibility(View.INVISIBLE);
		} catch (IOException e) {
			e.printStackTrace();
		}
      break;
    // ACTION_UP: the title and card type are set before the image load, so a failed load cannot
    // stop them from being recorded.
    case 1:
    	this.titleText.setText("联通充值卡用户,");
    	ShenzhouFuDialog.getParamsBean(this.dialog).setCardType("1");
    	try {
    		this.firstButton.setBackgroundDrawable(SdkViews.asset(ShenzhouFuDialog.getContext(this.dialog), "unicom_extend/bt_info.png", "bt_info.png"));
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
      break;
    // ACTION_MOVE, cancel, outside and any other action only refresh the first button's image;
    // panels and card type stay as they were.
    case 2:
    default:
      try {
		this.firstButton.setBackgroundDrawable(SdkViews.asset(ShenzhouFuDialog.getContext(this.dialog), "unicom_extend/bt_info.png", "bt_info.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    // Consuming every event keeps the button's own click handling from running; tab selection
    // happens entirely in this listener.
    return true;
  }
}
