package com.tencent.ktcp.vipsdk;

import android.webkit.WebView;

/**
 * Registered on the page as "WebSocketFactory"; it keeps the web view until closeSocket.
 */
public class WebSocketFactory {
    private WebView webView;

    public WebSocketFactory(WebView webView) {
        this.webView = webView;
    }

    /**
     * Only drops the held view; nothing else is released here.
     */
    public void closeSocket() {
        webView = null;
    }
}
