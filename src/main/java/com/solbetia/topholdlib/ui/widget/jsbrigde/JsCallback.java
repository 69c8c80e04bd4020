package com.solbetia.topholdlib.ui.widget.jsbrigde;

/**
 * Sends a handler's answer back to the page's JavaScript callback.
 */
public interface JsCallback {
    /**
     * data reaches the page as a string, whatever it holds.
     */
    void respond(String data);
}
