/*
 * Checks whether the payment service package is installed and, if it is missing, shows a dialog
 * that cannot be cancelled. detectMobile_sp returns true when the package manager finds the
 * package; otherwise it shows the dialog with this object handling both buttons and returns false.
 * onClick opens the store page on the install button and then reports the choice to the
 * DialogListener.
 */
package com.teltavik.Alipay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 检查支付宝安全支付服务是否已安装，没有时提示安装(1)或取消(2)
 */
public class MobileSecurePayHelper implements DialogInterface.OnClickListener {

	public interface DialogListener {
		public void buttonSelected(int index);
	}

	static final String PLUGIN = "com.alipay.android.app";
	private Context context;
	private DialogListener listener;

	public MobileSecurePayHelper(Context context, DialogListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public boolean detectMobile_sp() {
		try {
			context.getPackageManager().getPackageInfo(PLUGIN, 0);
			return true;
		} catch (Exception e) {
			new AlertDialog.Builder(context).setTitle("提示").setMessage("需要先安装支付宝安全支付服务")
					.setPositiveButton("安装", this).setNegativeButton("取消", this).setCancelable(false).show();
			return false;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PLUGIN)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The listener gets 1 even when starting the store activity failed, so 1 means only that
		// install was pressed.
		listener.buttonSelected(which == DialogInterface.BUTTON_POSITIVE ? 1 : 2);
	}
}
