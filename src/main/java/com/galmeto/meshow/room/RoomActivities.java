/*
 * Shows a room's activity web page in a WebView, passing the signed-in user and the room as query
 * parameters. The page can call back through a JavaScript object named "android". When the
 * activity is paused without finishing, it dispatches message 2000 to the app's message
 * dispatcher.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;

public class RoomActivities extends Activity implements MessageListener {
	private static final String TAG = RoomActivities.class.getSimpleName();
	private WebView webView;
	private String url;
	private int roomId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_room_activities);
		webView = (WebView) findViewById(R.id.webview);

		findViewById(R.id.left_bt).setOnClickListener(new CloseRoomClickListener(this));
		Intent intent = getIntent();
		// Defaults to -1 when no extra is present, and that value is still sent as referrerId.
		roomId = intent.getIntExtra("roomid", -1);
		// The base URL comes from the "url" extra and must not already contain a query string,
		// since "?" is appended. Only the nickname is URL-encoded.
		url = intent.getStringExtra("url") + "?userId="
				+ UserSession.getInstance().getUserId() + "&nickname="
				+ Uri.encode(UserSession.getInstance().getNickName()) + "&token="
				+ UserSession.getInstance().getToken() + "&referrerId=" + roomId;
		String urlLog = "url = " + url;
		String roomIdLog = "roomId = " + roomId;
		// JavaScript is enabled after the interface is added but before loadUrl, so the page can
		// use "android" as soon as it loads.
		webView.addJavascriptInterface(new RoomActivityCtorToken(this, (byte) 0), "android");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Message 2000 is sent only when the activity is covered by something else, not when it is
		// closing.
		if (!isFinishing()) {
			AppMessage msg2 = new AppMessage(2000, 0, 0,
					null, null, null);
			MessageDispatcher.getInstance().dispatch(msg2);
		}
	}

	@Override
	public final void onMessage(AppMessage msg) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
