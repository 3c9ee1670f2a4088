/*
 * Routes ServerServiceCenter's navigation. Urls accepted by parseRoomId are left to the center,
 * phone links go out as an ACTION_VIEW intent, and everything else loads in the same WebView.
 */
package com.galmeto.meshow.room;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient for ServerServiceCenter
 * */
final class ServerWebViewClient extends WebViewClient {

    private ServerServiceCenter center;

    ServerWebViewClient(ServerServiceCenter center) {
        this.center = center;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // When parseRoomId returns true, the default page-start handling is skipped.
        if (!center.parseRoomId(url)) {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!center.parseRoomId(url)) {
            if (url.indexOf("tel:") >= 0) {
                url = url.replaceAll("//", "");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                center.startActivity(intent);
            } else {
                view.loadUrl(url);
            }
        }
        return true;
    }
}
