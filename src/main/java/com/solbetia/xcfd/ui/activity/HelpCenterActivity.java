/*
 * Hosts a help page in a bridge web view, loaded from the "url" extra with JavaScript and DOM
 * storage on. The page can call three registered handlers: back4Android closes the screen,
 * onlineService4Android opens ServiceListActivity and guideId4Android opens GuideActivity with the
 * data it sent. Each handler logs the data and replies with a fixed string. The back key walks the
 * web history before leaving, and an umengType of 1 records a help-center event.
 */
package com.solbetia.xcfd.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.solbetia.topholdlib.ui.widget.jsbrigde.BridgeWebView;
import com.solbetia.topholdlib.ui.widget.jsbrigde.JsBridgeHandler;
import com.solbetia.topholdlib.ui.widget.jsbrigde.JsCallback;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.im.ui.activity.kt.ServiceListActivity;
import com.solbetia.xcfd.util.EventTracker;

public class HelpCenterActivity extends ExtendBaseActivity {
    private BridgeWebView webView;
    private String url;
    private int umengType = -1;

    /**
     * Pass umengType 1 to have the visit tracked; any other value skips it.
     */
    public static void start(Context context, String url,int umengType) {
        Intent intent = new Intent(context, HelpCenterActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("UMENGTYPE", umengType);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an intent there is no URL to load, so the screen closes at once.
        if(getIntent() == null){
            finish();
            return;
        }


        url = getIntent().getStringExtra("url");
        // -1 is the default when the extra is missing, so no event is tracked.
        umengType = getIntent().getIntExtra("UMENGTYPE", -1);
        setContentView(R.layout.activity_help_center);

        // initWebView must run first because it assigns webView, which setupWebView uses.
        initWebView();
        setupWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
        // Unregistered bridge messages go to this default handler.
        webView.setDefaultHandler(new JsBridgeHandler());

        webView.registerHandler("back4Android", this::handleBack4Android);
        webView.registerHandler("onlineService4Android", this::handleOnlineService4Android);
        webView.registerHandler("guideId4Android", this::handleGuideId4Android);
    }

    private void handleBack4Android(String data, JsCallback callBackFunction) {
        Log.d(TAG, "js返回过来的内容1：" + data);
        callBackFunction.respond("我是获取js内容后反馈给js的信息1");
        // The animation is set before finish so the closing screen uses the back slide.
        overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
        finish();
    }
    private void handleOnlineService4Android(String data, JsCallback callBackFunction) {
        Log.d(TAG, "js返回过来的内容1：" + data);
        callBackFunction.respond("我是获取js内容后反馈给js的信息1");
        go(ServiceListActivity.class);
    }
    private void handleGuideId4Android(String data, JsCallback callBackFunction) {
        Log.d(TAG, "js返回过来的内容1：" + data);
        callBackFunction.respond("我是获取js内容后反馈给js的信息1");
        // The raw string from the page is passed to GuideActivity as its guide value, with 1 as
        // the last argument.
        GuideActivity.start(mContext, data, 1);
    }


    private void initWebView() {
        webView = (BridgeWebView) findViewById(R.id.webView);
        //友盟统计
        if (umengType == 1) EventTracker.trackHelpCenter(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous web page while there is one; only then does the normal key
        // handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
