/*
 * Page starts and every loaded resource both reach the client's onLoadStarted, so one page load
 * may call it many times.
 */
package org.xwalk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for Crosswalk's web view, on Android's own WebView. The resource client's load-started
 * and URL-override callbacks are fed from a WebViewClient; onDestroy destroys the WebView.
 */
public class XWalkView extends WebView {
    public XWalkView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public void setResourceClient(final XWalkResourceClient client) {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onLoadStarted(XWalkView.this, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                client.onLoadStarted(XWalkView.this, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return client.shouldOverrideUrlLoading(XWalkView.this, request.getUrl().toString());
            }
        });
    }

    public void onDestroy() {
        destroy();
    }
}
