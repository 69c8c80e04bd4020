package com.solbetia.topholdlib.ui.widget.jsbrigde;

/**
 * Handles one call from the page. The default handler answers calls no named handler takes.
 */
public class JsBridgeHandler implements BridgeWebView.Handler {

    @Override
    public void handle(String data, JsCallback callback) {
        // Always answers, so the page's callback still runs for names no handler takes.
        callback.respond("no handler for this call");
    }
}
