/*
 * attachWebView prepares a WebView once; registerData then loads an HTML string into it.
 */
package com.sl.speed.app.http;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the product's Description HTML in a WebView.
 */
public class WebViewUtil {

    public static void attachWebView(WebView webView) {
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient());
    }

    public static void registerData(WebView webView, String html) {
        // A null base URL makes relative links resolve against about:blank; the HTML is read as
        // UTF-8.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
