/*
 * Shows a forum page in a WebView with JavaScript on, opening the url and title from the start
 * extras. Each link tapped inside the page loads in the same view and is saved in cururl, which
 * the right button reloads. The pre and next buttons step through the WebView history. A
 * WebChromeClient drives the progress bar and the title: while a page loads, the title shows a
 * loading text at size 15, and at 100 it returns to fixed text at size 20 and the bar is hidden.
 */
package com.ralvifen.mala.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvifen.mala.R;

public class Luntan_browser extends BaseActivity implements View.OnClickListener {
	String title,cururl;
	TextView title_tv;
	Button right_tv,prebt,nextbt;
	WebView webView;
	ProgressBar pbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("示例社区", this, R.layout.luntan_browser_title, R.layout.luntan_browser);
		Bundle bd=getIntent().getExtras();
		String url=bd.getString("url");
		cururl=url;// 未点链接时刷新起始页
		title=bd.getString("title");
		pbar=(ProgressBar) findViewById(R.id.progressBar1);
		title_tv=(TextView) findViewById(R.id.title);
		title_tv.setText(title);
		right_tv=(Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		prebt=(Button) findViewById(R.id.pre);
		prebt.setOnClickListener(this);
		nextbt=(Button) findViewById(R.id.next);
		nextbt.setOnClickListener(this);
		webView=(WebView) findViewById(R.id.browser);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient(){               
			@Override
			public void onProgressChanged(WebView view, int newProgress) {				
				pbar.setProgress(newProgress);
				if(newProgress==100){
				pbar.setVisibility(View.GONE);
				// Once loading finishes, the title shows a fixed string, not the title passed in
				// the extras.
				title_tv.setText("示例社区");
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
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				pbar.setVisibility(View.VISIBLE);
				view.loadUrl(url);
				cururl=url;
				// Returning true stops the WebView from loading the url itself, so the loadUrl
				// call above is the only load.
				return true;
			}
		});	
		webView.loadUrl(url);	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			// This reloads the last tapped link, or the starting url if no link has been tapped
			// yet.
			webView.loadUrl(cururl);
			break;
		case R.id.pre:
			webView.goBack();
			break;
		case R.id.next:
			webView.goForward();
			break;
		default:
			break;
		}
	}
}
