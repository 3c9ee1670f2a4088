/*
 * Shows the novice help page in a WebView that keeps every link inside itself, and the back key
 * walks the page history. The view is also kept in the static webView field, so tryGoBack can step
 * back without an instance. onDestroy clears that field only when it still points at this
 * activity's own view. Load progress drives the spinner and error text, with 74 as the threshold.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.meshow.R;

public class UserServiceCenter extends Activity{
	
	
	ProgressBar progressBar;
	TextView errorInfo;  
	int progress = 0;
	static WebView webView;
	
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
		webView.setWebViewClient(new UserWebViewClient());
		webView.setWebChromeClient(new UserProgressChromeClient());
		webView.loadUrl(System.getProperty("meshow.rooms", "http://rooms.example") + "/m/help/novice_android.html");
	}
	
	
	
	@Override
	protected void onPause() {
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

	@Override
	protected void onDestroy() {
		WebView own = (WebView) findViewById(R.id.webview);
		// A newer instance may already have stored its own view; comparing first keeps that
		// reference, and this activity's view is still destroyed.
		if (webView == own) {
			webView = null;
		}
		if (own != null) {
			own.destroy();
		}
		super.onDestroy();
	}


	private class UserWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads in this WebView, and returning true keeps the system from handling
			// it elsewhere.
			view.loadUrl(url);
			return true;
		}
	}

	private class UserProgressChromeClient extends WebChromeClient {
		public void onProgressChanged(final WebView view, final int newProgress) { // 进度回调刷新
			progress = newProgress;
			progressBar.setProgress(newProgress);
			if (newProgress < 74) {
				errorInfo.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
				errorInfo.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the WebView history first and falls to the normal handling only when
		// no page is left.
		if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public static boolean tryGoBack(){
		// Returns false when no view is stored or its history is empty, leaving the caller to
		// handle back.
		if(webView != null && webView.canGoBack()){
			webView.goBack();
			return true;
		}
		return false;
	}
}
