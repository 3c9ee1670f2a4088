// Stand-in for the UnionPay plugin helper (com.unionpay.UPPayAssistEx): startPay opens a stand-in plugin screen that answers "cancel", never paid.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

	/** 0: the plugin screen was started */
	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, 10);
		return 0;
	}

	/** there is no plugin package to install here */
	public static void installUPPayPlugin(Context context) {
	}
}
