package com.raltanix.jita;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Opens links in the page view itself and hides its progress bar and cover once a page has loaded. */
final class PageFinishedClient extends WebViewClient {

    private WebActivity.MyWebView webView;

    PageFinishedClient(WebActivity.MyWebView webView) {
        this.webView = webView;
    }

    /**
     * Runs for every finished load, including the page shown over the strings, where overlay is
     * null.
     */
    @Override
    public final void onPageFinished(WebView view, String url) {
        webView.setProgressVisible(false);
        if (webView.overlay != null) {
            webView.overlay.setVisibility(View.GONE);
        }
    }
}
