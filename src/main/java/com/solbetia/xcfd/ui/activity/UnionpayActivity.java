/*
 * Shows a UnionPay payment page from an HTML string passed in the intent, inside a Tencent X5
 * WebView. Every backslash is stripped from the markup before it is loaded with JavaScript and DOM
 * storage enabled. Links open inside the same view. Resource loads are watched for known payment
 * action URLs: most are only logged, but a "callback.action" load closes the screen, returning the
 * user to the caller.
 */
package com.solbetia.xcfd.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.solbetia.app.R;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.IntentExtras;
import com.solbetia.xcfd.util.Logger;
import org.apache.commons.lang3.StringUtils;

/**
 * 银联 H5页面渲染
 */

public class UnionpayActivity extends BaseActivity {

  /**
   * Intent extra key shared by startWithHtml (writer) and loadHtml (reader).
   */
  public static String htmlExtraKey = "html";

  /**
   * 打开并加载 H5页面
   */
  public static void startWithHtml(Context context, String html) {
    Intent intent = new Intent(context,UnionpayActivity.class);
    intent.putExtra(htmlExtraKey,html);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.html_activity);
    loadHtml();
  }


  @SuppressLint("SetJavaScriptEnabled")
  private void loadHtml() {
    // The back listener is bound before the extra is checked, so the user can still leave when
    // loading fails.
    findViewById(R.id.ibtn_back).setOnClickListener(this::onBackClick);
    String html = IntentExtras.getStringExtra(getIntent(), htmlExtraKey);
    // A null or empty extra shows "加载出错" (load error) and leaves the WebView blank.
    if (TextUtils.isEmpty(html)) {
      StaticToast.showShort("加载出错");
      return;
    }
    // The regex "\\\\" matches one literal backslash, so every backslash is removed; for example
    // the markup \"a\" becomes "a".
    html = html.replaceAll("\\\\","");
    WebView mWebView = (WebView) findViewById(R.id.web_view);
    WebSettings mWebSettings = mWebView.getSettings();
    mWebSettings.setJavaScriptEnabled(true);
    mWebSettings.setDomStorageEnabled(true);

    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loads the link in this same WebView and returns true, so navigation never leaves for an
        // external browser.
        view.loadUrl(url);
        return true;
      }

      @Override
      public void onLoadResource(WebView webView, String s) {
        // The checks are substring matches in this order, so a URL containing
        // "cardPayResult.action" is logged as a result callback; it does not also contain
        // "cardPay.action".
        if (StringUtils.contains(s, "sendSMS.action")) {
          Logger.logDebug("UnionpayActivity","onLoadResource: 发送短信");
        }else if (StringUtils.contains(s, "cardPay.action")){
          Logger.logDebug("UnionpayActivity","onLoadResource: 点击支付");
        }else if (StringUtils.contains(s, "cardPayResult.action")){
          Logger.logDebug("UnionpayActivity","onLoadResource: 结果回调");
        }else if (StringUtils.contains(s, "callback.action")){
          Logger.logDebug("UnionpayActivity","onLoadResource: 返回商户 关闭页面");
          finish();
        }
        super.onLoadResource(webView, s);
      }
    });

    try {
      // Null base URL and history URL; relative links in the markup are not resolved against any
      // site.
      mWebView.loadDataWithBaseURL(null,html, "text/html", "utf-8", null);
    } catch (Exception e) {
    }
  }

  private void onBackClick(View view) {
    finish();
  }
}
