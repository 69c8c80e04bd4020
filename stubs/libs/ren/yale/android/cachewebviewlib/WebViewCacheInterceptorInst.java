/* Stand-in for CacheWebView's WebViewCacheInterceptorInst (not served): the page the web view loads, and its cache to clear. */
package ren.yale.android.cachewebviewlib;

import java.util.HashMap;
import java.util.Map;

public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();
    private final Map<String, String> userAgentByPage = new HashMap<>();

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    /** Notes the page and the user agent its resource requests go out with. */
    public synchronized void loadUrl(String url, String userAgent) {
        userAgentByPage.put(url, userAgent);
    }

    public synchronized void clearCache() {
        userAgentByPage.clear();
    }
}
