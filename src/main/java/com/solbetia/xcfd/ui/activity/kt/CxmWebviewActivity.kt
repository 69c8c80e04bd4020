/*
 * Opens a page in the SDK WebView in one of two ways. With only a URL, it loads the page with
 * loadUrl. When a post string is also passed, it builds an HTML form from the parsed fields and
 * loads that form, which submits itself by POST to the URL. onCreate depends on url and postData
 * already having been set by getBundleExtras.
 */
package com.solbetia.xcfd.ui.activity.kt

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.solbetia.app.R
import com.solbetia.xcfd.model.inter.InterDepositPost
import com.solbetia.xcfd.ui.activity.ExtendBaseActivity

class CxmWebviewActivity : ExtendBaseActivity() {

    companion object CxmWebviewLauncher {
        /**
         * A null post means the page is loaded with a plain loadUrl.
         */
        fun start(context: Context, url: String, post: String?) {
            val intent = Intent(context, CxmWebviewActivity::class.java)
            intent.putExtra("KEY_URL", url)
            intent.putExtra("KEY_POST", post)
            context.startActivity(intent)
        }
    }
    
    private var url: String? = null
    private var postData: InterDepositPost? = null

    override fun getBundleExtras(bundle: Bundle?) {
        super.getBundleExtras(bundle)
        var url: String? = bundle?.getString("KEY_URL")

        val post:String? = bundle?.getString("KEY_POST")
        // Without a URL the screen closes; return skips both assignments.
        if(url==null){
            toast("缺少参数")
            finish()
            return
        }
        this.url = url
        // The post string is turned into an InterDepositPost, whose map supplies the form fields.
        postData = if(post!=null) InterDepositPost.getIns(url, post) else null
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cxm_webview)
        findViewById<WebView>(R.id.acw_wv_webview).settings.apply {
            // 设置支持插件
            pluginsEnabled = true
            useWideViewPort = false
            // 支持缩放
            setSupportZoom(true)
            // 支持缩放控制
            builtInZoomControls = true
            // 允许JS自动打开窗口
            javaScriptCanOpenWindowsAutomatically = true
            // 支持JS网页跳转
            javaScriptEnabled = true
            // 支持DOM存储
            domStorageEnabled = true
        }
        findViewById<WebView>(R.id.acw_wv_webview).webViewClient = CxmWebviewClient()

		// Built on every launch but used only when postData exists; it is empty when url or the
		// map is null.
		val interTemp2Html = buildHtmlForm(url, postData?.map)
        Log.d(TAG, "onCreate: URL：$url")
        if(postData!=null){
            // No base URL is needed here, since the form's action already holds the target
            // address.
            findViewById<WebView>(R.id.acw_wv_webview).loadDataWithBaseURL(null, interTemp2Html, "text/html", "utf-8", null)
        } else{
        // 加载一个网页
            findViewById<WebView>(R.id.acw_wv_webview).loadUrl(url)
        }
    }

    /**
     * Each map entry becomes a hidden input whose name and value are HTML-escaped, and the action
     * URL is escaped too. For example, {amount=100} gives name='amount' value='100'. The script
     * submits the form with id "payment" as soon as the page loads. The result is an empty string
     * if either argument is null.
     */
    fun buildHtmlForm(url: String?, map: Map<String, Any>?): String {
        if(url==null) return ""
        if (map == null) return ""
        var inputStr = ""
        map.forEach {
            inputStr += "<input type='text' name='${TextUtils.htmlEncode("${it.key}")}' value='${TextUtils.htmlEncode("${it.value}")}' style='display:none'><br>"
        }
        return """
            <!DOCTYPE html>
                <html>
                <body>
                    加载中,请稍后...
                
                  <form action="${TextUtils.htmlEncode(url)}" method='post' id="payment" style="display:none">
                    $inputStr
                    <input type="submit" value="Submit" style="display:none">
                  </form>
                  <script type="text/javascript">document.getElementById("payment").submit()</script>
                
                </body>
                </html>
            
        """
    }

    class CxmWebviewClient : WebViewClient() {
        /**
         * Defers every URL to the default client behaviour.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return super.shouldOverrideUrlLoading(view, url)
        }

    }
}
