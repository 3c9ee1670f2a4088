// Stand-in for the UnionPay plugin's pay screen: returns pay_result "cancel" at once (never "success").
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PayActivity extends Activity {

	/** transaction numbers handed to the plugin */
	public static final List<String> tns = new ArrayList<String>();
	/** the answer; only a test may change it */
	public static String result = "cancel";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tns.add(getIntent().getStringExtra("tn"));
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}
}
