package tv.amm.app.ui.web

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.vm.NULL
import tv.amm.app.router.Router
import tv.amm.app.widget.TitleWebView

/**
 * An in-app web page. Reads the Serializable extras "url" and "title", and "moduleName" and
 * "reportObject", which the page can read back through the AndroidJs bridge (report pages).
 * Back steps through the page's history first; close leaves at once.
 */
class WebActivity : BaseActivity<NULL>() {
    private lateinit var webView: WebView

    override fun getLayout(): Int = R.layout.activity_web

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun initView() {
        val url = intent.getSerializableExtra("url")?.toString() ?: ""
        val title = intent.getSerializableExtra("title")?.toString()
        val moduleName = intent.getSerializableExtra("moduleName")?.toString() ?: ""
        val reportObject = intent.getSerializableExtra("reportObject")?.toString() ?: ""
        val titleBar = findViewById<TitleWebView>(R.id.titleWeb)
        webView = findViewById(R.id.webView)
        titleBar.setTitle(title)
        titleBar.setBackClick { onBackPressed() }
        titleBar.setTvCloseClick { finish() }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.addJavascriptInterface(AndroidJs(this, moduleName, reportObject), JS_NAME)
        val startHost = Uri.parse(url).host
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                // In-app links open their screen
                if (url.startsWith("amm://")) {
                    Router.go(url, this@WebActivity)
                    return true
                }
                // Pages from other sites open outside, so they never reach the bridge
                val target = Uri.parse(url)
                if (!target.host.equals(startHost, ignoreCase = true)) {
                    try {
                        this@WebActivity.startActivity(Intent(Intent.ACTION_VIEW, target))
                    } catch (e: ActivityNotFoundException) {
                    }
                    return true
                }
                return false
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, pageTitle: String?) {
                // The page's own title shows only when the caller gave none.
                if (title.isNullOrBlank()) titleBar.setTitle(pageTitle)
            }
        }
        webView.loadUrl(url)
    }

    override fun liveData() {
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }

    companion object {
        /** The name pages call the bridge by: window.android.getUserInfo(...) */
        const val JS_NAME = "android"
    }
}
