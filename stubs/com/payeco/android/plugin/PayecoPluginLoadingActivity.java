// Stand-in for the Payeco pay plugin: answers every request (extra upPay.Req) with an unpaid UpPay.Rsp broadcast, never "0000".
package com.payeco.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the broadcast action from the request's broadcastAction tag and sends the answer there
 * as the extra upPay.Rsp: &lt;pomp application="UpPay.Rsp"&gt; with resultCode and resultDesc.
 */
public class PayecoPluginLoadingActivity extends Activity {

	/** requests received */
	public static final List<String> requests = new ArrayList<String>();
	/** the answer; only a test may change it */
	public static String resultCode = "W101";
	public static String resultDesc = "用户未支付";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String req = getIntent().getStringExtra("upPay.Req");
		requests.add(req);
		Matcher m = Pattern.compile("<broadcastAction>([^<]*)</broadcastAction>").matcher(req == null ? "" : req);
		if (m.find()) {
			String rsp = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><pomp application=\"UpPay.Rsp\"><resultCode>" + resultCode
					+ "</resultCode><resultDesc>" + resultDesc + "</resultDesc></pomp>";
			sendBroadcast(new Intent(m.group(1)).putExtra("upPay.Rsp", rsp));
		}
		finish();
	}
}
