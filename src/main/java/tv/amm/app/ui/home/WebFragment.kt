package tv.amm.app.ui.home

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.android.synthetic.main.fragment_web.*
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.vm.NULL
import tv.amm.app.router.Router

private const val HTTP_URL = "HTTP_URL"

class WebFragment: BaseFragment<NULL>() {
    private var url: String? = null
    override fun getLayout(): Int = R.layout.fragment_web

    companion object {

        /**
         * The URL is kept in the arguments Bundle, which the platform restores when it recreates
         * the fragment.
         */
        @JvmStatic
        fun newInstance(url: String) =
            WebFragment().apply {
                arguments = Bundle().apply {
                    putString(HTTP_URL, url)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            url = it.getString(HTTP_URL)
        }
    }

    override fun initView(view: View) {
        // Color 0 is fully transparent, so whatever lies behind the WebView shows through the page
        // background.
        webView.setBackgroundColor(0)
        webView.settings.javaScriptEnabled = true
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.webViewClient = object : WebViewClient() {
            // Returning true cancels the WebView navigation once Router has taken the link, and
            // all other URLs get the default handling.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                // In-app links are handed to the router
                if (url.startsWith("amm://")){
                    Router.go(url, requireActivity())
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
        webView.webChromeClient = object : WebChromeClient() {

        }
        webView.loadUrl(url ?: "")
    }

    override fun loadData() {
    }

    override fun liveData() {
    }
}
