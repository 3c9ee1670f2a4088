/*
 * Switches ServerServiceCenter between its loading state and its page as page progress changes,
 * and records each progress value on the center.
 */
package com.galmeto.meshow.room;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient for ServerServiceCenter
 * */
final class ServerProgressChromeClient extends WebChromeClient {

    private ServerServiceCenter center;

    ServerProgressChromeClient(ServerServiceCenter center) {
        this.center = center;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        center.progress = newProgress;
        // At 74 or more, the progress bar and errorInfo are hidden and the page is shown. Below
        // 74, for example at 50, the page is made INVISIBLE, which keeps its layout space, and
        // both indicators are shown.
        if (newProgress >= 74) {
            // The isShown checks avoid redundant setVisibility calls on every progress update.
            if (center.progressBar.isShown())
                center.progressBar.setVisibility(View.GONE);
            if (center.errorInfo.isShown())
                center.errorInfo.setVisibility(View.GONE);
            if (!center.webView.isShown())
                center.webView.setVisibility(View.VISIBLE);
        } else {
            if (center.webView.isShown())
                center.webView.setVisibility(View.INVISIBLE);
            if (!center.progressBar.isShown())
                center.progressBar.setVisibility(View.VISIBLE);
            if (!center.errorInfo.isShown())
                center.errorInfo.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
    }
}
