/*
 * Hosts a web page in a DefWebview built in code and added to the layout, under an optional title
 * bar, and answers named calls from the page's script. Callers use a start overload, which packs
 * the address, title, bar, share, type and tracking-tag options into the Intent; getBundleExtras
 * reads them back. onCreate then sets the layout, runs init and reports launch statistics. Script
 * handlers can close the screen, open sharing, store a share title and content, hand the user's
 * token to same-origin pages, or open other screens. On release, cookies are cleared and the
 * webview is destroyed.
 */
package com.solbetia.xcfd.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.solbetia.topholdlib.ui.widget.jsbrigde.JsBridgeHandler;
import com.solbetia.topholdlib.ui.widget.jsbrigde.JsCallback;
import com.solbetia.app.ApiUrls;
import com.solbetia.app.R;
import com.solbetia.xcfd.network.CmRequester;
import com.solbetia.xcfd.im.ui.activity.kt.ServiceListActivity;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.dialog.WebViewShareDialog;
import com.solbetia.xcfd.ui.widget.def.DefWebview;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.Logger;
import org.apache.commons.lang3.StringUtils;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityIntroPage extends ExtendBaseActivity implements View.OnClickListener {

    private DefWebview webView;
    private String url;

    private String pageName;
    /**
     * Both flags start as true, which matches the defaults used when the Intent lacks the extras.
     */
    private boolean showBar = true;
    private boolean showShare = true;
    /**
     * A value of 1 sends a help-centre service event on launch. The shorter start overloads pass
     * 0.
     */
    private int webType;
    private String gaTag;
    /**
     * Set by the shareTitle4Android handler. When present, these take precedence over pageName and
     * an empty description when the share dialog is filled.
     */
    private String shareTitle;
    private String shareContent;

    /**
     * Created on the first share and reused after that. Its shared flag gates both result
     * forwarding to the share SDK and the SDK's release.
     */
    private WebViewShareDialog shareDialog;


    private ImageButton backButton;
    private TextView titleView;
    private LinearLayout rootLayout;

    /**
     * Full form of start; the other two overloads delegate here. The shortest one turns bar and
     * share on, uses type 0 and sends no tag.
     */
    public static void start(Context context, String url, String name, boolean showBar, boolean showShare, int webType, String gaTag) {
        Intent intent = new Intent(context, ActivityIntroPage.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("KEY_SHOWBAR", showBar);
        intent.putExtra("KEY_SHOWSHARE", showShare);
        intent.putExtra("KEY_WEBTYPE", webType);
        intent.putExtra("KEY_GATAG", gaTag);
        context.startActivity(intent);
    }

    public static void start(Context context, String url, String name, boolean showBar, boolean showShare, String gaTag) {
        start(context, url, name, showBar, showShare, 0, gaTag);
    }


    public static void start(Context context, String url, String name) {
        start(context, url, name, true, true, 0, null);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        url = getIntent().getStringExtra("url");
        pageName = getIntent().getStringExtra("name");
        // These defaults must agree with the field initialisers, because these lines overwrite the
        // fields whether or not the extra was sent.
        showBar = getIntent().getBooleanExtra("KEY_SHOWBAR", true);
        showShare = getIntent().getBooleanExtra("KEY_SHOWSHARE", true);
        webType = getIntent().getIntExtra("KEY_WEBTYPE", 0);
        gaTag = getIntent().getStringExtra("KEY_GATAG");
    }

    /**
     * Order matters here: setupWebView uses the webView, titleView and backButton that initViews
     * creates or looks up.
     */
    private void init() {
        initViews();
        setupWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {


        // A blank name keeps whatever title the layout already holds.
        if (StringUtils.isNotBlank(pageName)) {
            titleView.setText(pageName);
        }
        WebSettings settings = webView.getSettings();
        backButton.setVisibility(View.VISIBLE);
        //开启JavaScript支持
        settings.setJavaScriptEnabled(true);

        settings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
        webView.setDefaultHandler(new JsBridgeHandler());
        // Any download the page triggers is handed to the system as a view intent for that
        // address, and this screen then closes. A blank address is ignored and the screen stays
        // open.
        webView.setDownloadListener((String url, String userAgent, String contentDisposition, String mimetype, long contentLength) ->
                {
                    if (StringUtils.isNotBlank(url)) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        finish();
                    }
                }
        );

        registerJs();
    }

    private void registerJs() {
        //退出
        webView.registerHandler("back4Android", (String text, JsCallback callback) -> {
                    Log.d(TAG, "back4Android：" + text);
                    callback.respond("我是获取js内容后反馈给js的信息1");
                    overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                    finish();
                }
        );
        //app分享
        webView.registerHandler("share4Android", (String text, JsCallback callback) -> {
                    Log.d(TAG, "share4Android：" + text);
                    callback.respond("我是获取js内容后反馈给js的信息1");
                    share(text);
                }
        );
        //app分享title
        webView.registerHandler("shareTitle4Android", (String text, JsCallback callback) -> {
                    callback.respond("我是获取js内容后反馈给js的信息1");
                    try {
                        JSONObject jsonObject = new JSONObject(text);
                        shareTitle = jsonObject.get("title").toString();
                        shareContent = jsonObject.get("content").toString();
                    } catch (JSONException e) {
                        Logger.logError(TAG, "JSONException: " + e);
                    }

                }
        );
        // The token is read once, while the handlers are registered, so a later sign-in or
        // sign-out elsewhere is not seen by this page. With no current user, the handler answers
        // null.
        UserModel userModel = getCurrentUser();
        String token4Android = null;
        if (null != userModel) token4Android = userModel.authentication_token;
        //向js返回token
        String finalToken4Android = token4Android;
        webView.registerHandler("token4Android", (String text, JsCallback callback) -> {
                    Log.d(TAG, "js返回过来的内容1：" + text);
                    // Only the app's own web pages get the token, whatever page the screen was opened on.
                    String pageUrl = webView.getUrl();
                    // The address checked is the page now shown, not the address this screen was
                    // started with, so a page reached by navigation is judged by its own origin.
                    callback.respond(isSameOrigin(pageUrl, ApiUrls.baseUrl) || isSameOrigin(pageUrl, ApiUrls.mobileH5Url) ? finalToken4Android : null);
                }
        );
        //tradevol--跳转交易历史
        webView.registerHandler("tradeVol4Android", (String text, JsCallback callback) -> {
                    Log.d(TAG, "js返回过来-----：" + text);
                    callback.respond("我是获取js内容后反馈给js的信息1");
                    TransactionRecordActivity.launch(this);
                }
        );
        //cmRefresh--刷新cm
        webView.registerHandler("cmRefresh4Android", (String text, JsCallback callback) -> {
                    Log.d(TAG, "js返回过来-----：" + text);
                    callback.respond("刷新cm");
                    CmRequester.syncCmData();
                }
        );
        //onlineService--在线客服
        webView.registerHandler("onlineService4Android", (String text, JsCallback callback) -> {
                    Log.d(TAG, "js返回过来的内容1：" + text);
                    callback.respond("我是获取js内容后反馈给js的信息1");
                    ActivityIntroPage.this.go(ServiceListActivity.class);

                }
        );

        //guideId--打开引导页
        webView.registerHandler("guideId4Android", (String text, JsCallback callback) -> {
                    Log.d(TAG, "js返回过来的内容1：" + text);
                    callback.respond("我是获取js内容后反馈给js的信息1");

                    // Passes the raw text from the script straight through as the guide argument,
                    // with 1 as the third argument.
                    GuideActivity.start(mContext, text, 1);

                }
        );

    }

    /**
     * Two addresses match only when the scheme and host agree ignoring case and the ports are
     * equal. A null address or a null page scheme or host gives false. Uri.getPort returns -1 when
     * no port is written, so an https page with an explicit 443 does not match an own address that
     * omits the port, and an http page never matches an https address on the same host.
     */
    private boolean isSameOrigin(String pageUrl, String ownUrl) {
        if (pageUrl == null || ownUrl == null) return false;
        Uri page = Uri.parse(pageUrl);
        Uri start = Uri.parse(ownUrl);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(start.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(start.getHost())
                && page.getPort() == start.getPort();
    }

    private void initViews() {
        rootLayout = findViewById(R.id.fl_root);
        // The webview is made in code and added to the root before its layout params are read. A
        // fresh view has no params until addView gives it the default params of the root
        // LinearLayout, which the cast relies on.
        webView = new DefWebview(mContext);
        webView.setBackgroundColor(getCompatColor(R.color.container_bg_standard));
        rootLayout.addView(webView);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        webView.setLayoutParams(layoutParams);

        backButton = findViewById(R.id.ib_base_top_left);
        ImageButton rightButton = findViewById(R.id.ib_top_right);
        FrameLayout barContainer = findViewById(R.id.aip_fl_barContainer);
        titleView = findViewById(R.id.tv_base_activity_title);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Hiding the bar container is the only effect showBar has in this method.
        if (!showBar) {
            barContainer.setVisibility(View.GONE);
        }
        rightButton.setVisibility(View.GONE);
    }

    @Override
    protected void onRelease() {
        super.onRelease();

        // Clears every cookie the web engine's cookie manager holds, not only this page's cookies.
        CookieManager.getInstance().removeAllCookie();
        if (webView != null) {
            webView.release();
            webView.destroy();
        }

        // The share SDK is released only when the dialog reports that a share took place.
        if (shareDialog != null && shareDialog.shared) {
            UMShareAPI.get(this).release();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_base_top_left:
                // Leaving a page whose address contains "portfolio" first requests a cm data sync.
                // The page can ask for the same call through cmRefresh4Android.
                if (null != url && url.contains("portfolio")) {
                    CmRequester.syncCmData();
                }
                finish();
                overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                break;
            case R.id.ib_top_right:
                share(url);
                break;
        }

    }

    /**
     * Does nothing for a blank address. The title falls back to pageName when no share title was
     * sent, and the description falls back to null when no share content was sent.
     */
    private void share(String url) {
        if (StringUtils.isNotBlank(url)) {
            if (null == shareDialog) {
                shareDialog = new WebViewShareDialog(this);
            }
            shareDialog.setTitle(!TextUtils.isEmpty(shareTitle) ? shareTitle : pageName);
            shareDialog.setDescription(!TextUtils.isEmpty(shareContent) ? shareContent : null);
            shareDialog.setShareUrl(url);
            shareDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (shareDialog != null && shareDialog.shared)
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks the webview's own history. Only when the webview cannot go back
        // does the key reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 上报统计数据
     */
    private void applyLaunchOptions() {
        // Runs once from onCreate, after init, so the statistics are sent only after the page has
        // been set up.
        if (webType == 1)
            EventTracker.trackHelpCenterService(mContext);
        if (gaTag != null)
            sendStaticData(gaTag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_page);
        init();
        applyLaunchOptions();
    }
}
