/*
 * Shows the service help page in a WebView, with the base address taken from the meshow.rooms
 * system property or a default. Links opened from the page go through enterRoom: a link that
 * parses to a positive room id starts ChatRoom and finishes this activity, and the WebView loads
 * any other link. The chrome client records load progress for onResume and hides the spinner and
 * error text once progress reaches 74.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;

public class ServerServiceCenter extends Activity{
	
	private static final String TAG = ServerServiceCenter.class.getSimpleName();
	ProgressBar progressBar;
	TextView errorInfo;  
	/**
	 * Last progress value reported, from 0 to 100; below 74, onResume shows the spinner and error
	 * text again.
	 */
	int progress = 0;
	WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_service_webview);
		progressBar = (ProgressBar) findViewById(R.id.progress_center);
		errorInfo = (TextView) findViewById(R.id.error_info);
		
		webView = (WebView) findViewById(R.id.webview);
		webView.setVisibility(View.INVISIBLE);
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setClickable(true);
		
		webView = (WebView) findViewById(R.id.webview);
		
		webView.setVisibility(View.INVISIBLE);
		WebSettings setting = webView.getSettings();
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		setting.setBuiltInZoomControls(false);
		setting.setSupportZoom(true);
		webView.setWebViewClient(new ServerWebViewClient());
		webView.setWebChromeClient(new ServerProgressChromeClient());
		webView.loadUrl(System.getProperty("meshow.rooms", "http://rooms.example") + "/m/help/serviceAndroid.html");
	}
	
	@Override
	protected void onPause() {
		// Hidden while the activity is away; onResume brings them back only if loading stopped
		// below 74.
		progressBar.setVisibility(View.GONE);
		errorInfo.setVisibility(View.GONE);
		super.onPause();
	}


	@Override
	protected void onResume() {
		if (progress < 74) { 
			progressBar.setVisibility(View.VISIBLE);
			errorInfo.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	/**
	 * url指向房间时进入该房间
	 */
	private boolean enterRoom(String url){
		int roomId = parseRoomId(url);
		// Ids of zero or below, including the 0 that parseRoomId returns for non-room links, are
		// left to the WebView.
		if(roomId > 0){
			// AppConfig.spareInt is compared with the id and then set to it. The same id reorders
			// the existing ChatRoom to the front; a different id first finishes
			// ChatRoom.currentActivity and then starts a new one.
			if(AppConfig.spareInt == roomId){
				Intent intent = new Intent(this, ChatRoom.class);
				intent.putExtra("roomId", roomId);
				AppConfig.spareInt = roomId;
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}else if(AppConfig.spareInt != roomId){
				if(ChatRoom.currentActivity != null){
					ChatRoom.currentActivity.finish();
					ChatRoom.currentActivity = null;
				}
				Intent intent = new Intent(this, ChatRoom.class);
				intent.putExtra("roomId", roomId);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				AppConfig.spareInt = roomId;
				startActivity(intent);
				finish();
			}
			return true;
		}
		return false;
	}

	private class ServerWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
			// True for room links keeps the WebView from loading them; false lets it load the
			// link.
			return enterRoom(url);
		}
	}

	final int parseRoomId(String url){
		if(TextUtils.isEmpty(url)){
			String logMsg = "url error ==>" + url;
			finish();
		}
		
		// Stays 0 when the URL matches neither prefix. A link to another help page under the base
		// leaves a rest that starts with "m/help/", which throws NumberFormatException and also
		// gives 0.
		int roomId = 0;
		try {
			// The rest of the string after either prefix is the id. For example "...?roomid=123"
			// gives 123. The longer prefix is tested first because it also starts with the shorter
			// one. A non-numeric rest gives 0, meaning not a room.
			String rooms = System.getProperty("meshow.rooms", "http://rooms.example") + "/";
			if(url.startsWith(rooms + "m/?roomid=")){// 普通房间
				roomId = Integer.valueOf(url.substring((rooms + "m/?roomid=").length()));
			}else if(url.startsWith(rooms)){
				roomId = Integer.valueOf(url.substring(rooms.length()));
			}
		} catch (NumberFormatException e) {
			// 不是房间地址
		}
		
		String logMsg = "roomId=" + roomId;
		return roomId;
	}
	
	private class ServerProgressChromeClient extends WebChromeClient {
		public void onProgressChanged(final WebView view, final int newProgress) { // 进度回调刷新
			progress = newProgress;
			// At 74 and above the spinner and error text are hidden and the page is shown; below
			// 74 the error text is shown. The background colour changes in four bands, 20–33,
			// 34–53, 54–73 and 74–96, and keeps the last colour outside them, such as below 20 or
			// from 97 up.
			if(newProgress == 100) {
				progressBar.setVisibility(View.GONE);
				errorInfo.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
			progressBar.setProgress(newProgress);
			
			if (newProgress < 74) {
				errorInfo.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
				errorInfo.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
			if (newProgress >= 20 && newProgress < 34) {
				progressBar.setBackgroundColor(0xffff9900);
				
			} else if (newProgress >= 34 && newProgress < 54) {
				progressBar.setBackgroundColor(0xffa009a0);
			} else if (newProgress >= 54 && newProgress < 74) {
				progressBar.setBackgroundColor(0xfffaaaa0);
			} else if(newProgress < 97 && newProgress >= 74){
				progressBar.setBackgroundColor(0xfffa0af0);
			}
		}
	}
	

}
