/*
 * Shows a web page in a WebView, with the start url and the title passed as intent extras. Links
 * open inside the same view, and back walks its history before leaving the screen. While a page
 * loads, the title bar shows a progress bar and a loading text; the passed title comes back at 100
 * percent. The right button reloads the page currently shown.
 */
package com.ralvifen.mala.ui.group;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.BaseActivity;

public class GroupSurroundingLuntan extends BaseActivity implements
		View.OnClickListener {

	WebView webView;
	Button left_tv, right_tv;
	String url;
	String title;
	String cururl;
	ProgressBar pbar;//加载旋转图标
	TextView title_tv;//标题
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("", this, R.layout.group_surrounding_luntan_title,
				R.layout.group_surrounding_luntan);
		
		Bundle bd=getIntent().getExtras();
		// The intent must carry extras; url and title are read from them without a check.
		url=bd.getString("url");
		title=bd.getString("title");
		
		pbar=(ProgressBar)findViewById(R.id.progressBar1);
		title_tv=(TextView)findViewById(R.id.title);
		title_tv.setText(title);

		left_tv = (Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		left_tv.setText("关闭");

		right_tv = (Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("刷新");

		webView = (WebView) findViewById(R.id.browser);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
            	pbar.setProgress(newProgress);
                // At 100 the bar is hidden and reset and the passed title returns at size 20; any
                // lower value shows the bar and a loading text at size 15.
                if(newProgress==100){
                	pbar.setVisibility(View.GONE);
                	title_tv.setText(title);
                	title_tv.setTextSize(20);
                	pbar.setProgress(0);
                }else{
                	pbar.setVisibility(View.VISIBLE);
                	title_tv.setText("加载中...");
                	title_tv.setTextSize(15);
                	pbar.setProgress(newProgress);
                }
            }
        });
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				pbar.setVisibility(View.VISIBLE);
				view.loadUrl(url);
				// Every link loads in this WebView, and the last one is kept.
				cururl=url;
				// Returning true tells the WebView that this load was handled here.
				return true;
			}
		});
		webView.loadUrl(url);
	}

	/**
	 * 点击返回键,则退回到上次浏览的网页,而不是直接退出浏览器
	 * */
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean ret;
		// Back steps through WebView history first; once there is none, the default handling
		// closes the page.
		if (webView.canGoBack() && keyCoder == KeyEvent.KEYCODE_BACK) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			ret = true;
		} else {
			ret = super.onKeyDown(keyCoder, event);
		}
		return ret;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right://刷新
			// The page on screen is reloaded; if the WebView has no url yet, the start url is loaded.
			webView.loadUrl(webView.getUrl() != null ? webView.getUrl() : url);
			break;
		}
	}
}
