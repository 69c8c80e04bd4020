/*
 * Hosts a web view that loads one of two fixed pages, chosen by the pageType argument. newInstance
 * stores pageType in the arguments and onCreate reads it back. onCreateView inflates the layout,
 * configures the web view and loads the page only on its first call. Downloads the page requests
 * are handed to an ACTION_VIEW intent and the host activity is closed. back lets the host step
 * back through web history, and onRelease releases and then destroys the web view.
 */
package com.solbetia.xcfd.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.solbetia.app.R;
import com.solbetia.xcfd.ui.widget.def.DefWebview;
import org.apache.commons.lang3.StringUtils;
import com.solbetia.topholdlib.ui.widget.jsbrigde.JsBridgeHandler;

/**
 * 金十日历
 */
public class JinshiFragment extends ExtendBaseFragment {
    private static final String ARG_PARAM1 = "param1";
    /**
     * Stays 0 when the fragment was created without arguments.
     */
    private int pageType = 0;

    private View rootView;
    private DefWebview webView;

    @Override
    protected void onRelease() {
        super.onRelease();
        if (webView != null) {
            webView.release();
            webView.destroy();
        }
    }

    public static JinshiFragment newInstance(int pageType) {
        JinshiFragment fragment = new JinshiFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, pageType);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadPage() {
        // Only 0 selects the first page; any other value loads the second.
        if (pageType == 0) {
            webView.loadUrl("https://www.jin10.com/example/jin10.com.html?messageNum=50&fontSize=14px&theme=white");
        } else {
            webView.loadUrl("https://rili-d.jin10.com/open.php?fontSize=14px&theme=primary");
        }
    }

    private void initViews() {
        webView = (DefWebview) rootView.findViewById(R.id.fj_wv_jinshi);
        webView.setBackgroundColor(getColorCompat(R.color.container_bg_standard));

        initWebSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings() {
        // These settings are applied in initViews, which onCreateView calls before loadPage, so
        // the first page already loads with JavaScript and DOM storage enabled.
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setDefaultHandler(new JsBridgeHandler());
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength));
    }

    private void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Blank download URLs are ignored. Otherwise the URL goes to whichever app handles
        // ACTION_VIEW and the host activity finishes.
        if (StringUtils.isNotBlank(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            hostActivity.finish();
        }
    }

    /**
     * Returns true when it handled the back press by going one page back in web history. Returns
     * false when there is no history, leaving the press to the caller.
     */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageType = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup and the page load run once; later calls return the same view, so the page is not
        // reloaded.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_jinshi, container, false);
            initViews();
            loadPage();
        }
        return rootView;
    }

}
