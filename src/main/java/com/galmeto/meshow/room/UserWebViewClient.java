/*
 * Keeps UserServiceCenter's navigation inside its WebView by loading every clicked url itself and
 * returning true.
 */
package com.galmeto.meshow.room;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient for UserServiceCenter
 * */
final class UserWebViewClient extends WebViewClient {

    UserWebViewClient(UserServiceCenter center) {
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
