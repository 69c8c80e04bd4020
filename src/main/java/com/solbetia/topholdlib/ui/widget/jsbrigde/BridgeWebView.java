/*
 * Connects page script to registered Java handlers. The constructor turns on JavaScript, exposes
 * this object as AndroidBridge and injects BRIDGE_JS whenever a page finishes loading. The script
 * numbers each call and keeps its callback; call then posts the work to the main thread, picks the
 * handler and sends the answer back through _respond with the same number. release undoes the
 * registration and drops pending work.
 */
package com.solbetia.topholdlib.ui.widget.jsbrigde;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Web view with a JavaScript bridge: after each page loads it defines
 * window.WebViewJavascriptBridge.callHandler(name, data, callback); a call reaches the handler
 * registered under that name (or the default handler) on the main thread, and the handler's
 * answer is passed to the page's callback.
 */
public class BridgeWebView extends WebView {
    /**
     * The guard keeps a second injection on the same page from resetting the callback table;
     * _respond deletes a callback before invoking it, so each answer is delivered once.
     */
    private static final String BRIDGE_JS = "javascript:(function(){if(window.WebViewJavascriptBridge)return;"
            + "var cbs={},n=0;window.WebViewJavascriptBridge={callHandler:function(name,data,cb){var id=++n;cbs[id]=cb;"
            + "AndroidBridge.call(name,typeof data==='string'?data:JSON.stringify(data),id);},"
            + "_respond:function(id,data){var cb=cbs[id];delete cbs[id];if(cb)cb(data);}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})()";

    private final Map<String, Handler> handlers = new HashMap<>();
    private final android.os.Handler mainThread = new android.os.Handler(Looper.getMainLooper());
    private Handler defaultHandler = new JsBridgeHandler();

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getSettings().setJavaScriptEnabled(true);
        // This name has to match the one the script calls and the one release removes.
        addJavascriptInterface(this, "AndroidBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A newly loaded page starts without the bridge object, so it is injected after
                // every load.
                loadUrl(BRIDGE_JS);
            }
        });
    }

    public void registerHandler(String name, Handler handler) {
        handlers.put(name, handler);
    }

    public void setDefaultHandler(Handler handler) {
        defaultHandler = handler;
    }

    @JavascriptInterface
    public void call(String name, String data, int callbackId) {
        // Posted to the main looper, so the handler map and evaluateJavascript are used from the
        // main thread.
        mainThread.post(() -> {
            // Unregistered names go to the default handler; after release that is null and the
            // call is dropped.
            Handler handler = handlers.containsKey(name) ? handlers.get(name) : defaultHandler;
            if (handler != null) {
                // JSONObject.quote turns the answer into a quoted, escaped JavaScript string
                // literal.
                handler.handle(data, response -> evaluateJavascript("WebViewJavascriptBridge._respond(" + callbackId
                        + "," + JSONObject.quote(response) + ")", null));
            }
        });
    }

    /** Drops the handlers and any pending calls. */
    public void release() {
        handlers.clear();
        defaultHandler = null;
        // Removes calls that were posted but have not run yet.
        mainThread.removeCallbacksAndMessages(null);
        removeJavascriptInterface("AndroidBridge");
    }

    public interface Handler {
        void handle(String data, JsCallback callback);
    }
}
