/*
 * A bridge WebView that tags its user agent with an app marker at construction. Every URL it loads
 * is also handed, with that user agent, to the cache interceptor singleton.
 */
package com.solbetia.xcfd.ui.widget.def;

import android.content.Context;
import android.util.AttributeSet;

import com.solbetia.topholdlib.ui.widget.jsbrigde.BridgeWebView;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class DefWebview extends BridgeWebView {
    public DefWebview(Context context) {
        this(context, null);
    }

    public DefWebview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        appendUserAgent();
    }

    /**
     * 在原来的userAgent后增加App标识
     */
    private void appendUserAgent() {
        // Appends to whatever agent the WebView already has, so the platform identifiers are kept.
        String userAgent = getSettings().getUserAgentString();
        // The leading space keeps the marker apart, e.g. "<existing agent> AndroidSolbetia".
        getSettings().setUserAgentString(userAgent + " AndroidSolbetia");
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        // Called after the WebView's own load, passing the user agent that now includes the app
        // marker.
        WebViewCacheInterceptorInst.getInstance().loadUrl(url,getSettings().getUserAgentString());
    }
}
