/*
 * Applies the same progress switching as ServerProgressChromeClient to UserServiceCenter, whose
 * webView is a static field rather than an instance member.
 */
package com.galmeto.meshow.room;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient for UserServiceCenter
 * */
final class UserProgressChromeClient extends WebChromeClient {

    private UserServiceCenter center;

    UserProgressChromeClient(UserServiceCenter center) {
        this.center = center;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        center.progress = newProgress;
        // At 74 or more, the indicators are hidden and the page is shown. Below 74, for example at
        // 40, the page becomes INVISIBLE and the progress bar and errorInfo are shown.
        if (newProgress >= 74) {
            if (center.progressBar.isShown())
                center.progressBar.setVisibility(View.GONE);
            if (center.errorInfo.isShown())
                center.errorInfo.setVisibility(View.GONE);
            if (!UserServiceCenter.webView.isShown())
                UserServiceCenter.webView.setVisibility(View.VISIBLE);
        } else {
            if (UserServiceCenter.webView.isShown())
                UserServiceCenter.webView.setVisibility(View.INVISIBLE);
            if (!center.progressBar.isShown())
                center.progressBar.setVisibility(View.VISIBLE);
            if (!center.errorInfo.isShown())
                center.errorInfo.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
    }
}
