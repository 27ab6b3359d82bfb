/*
 * Bridges a WebView page to the hosting screen: each @JavascriptInterface method can be called
 * from page script, and the page gets either a JSON string built with Gson or a navigation on the
 * held activity. Most methods ignore their msg argument. share and toAnchor parse it as JSON text.
 * Every method that navigates goes through activity?, so a bridge built without an activity
 * answers queries but does nothing for navigation.
 */
package tv.amm.app.ui.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.JavascriptInterface

import com.google.gson.Gson

import java.io.Serializable

import org.json.JSONObject

import tv.amm.app.MultipleLoginActivity
import tv.amm.app.network.interceptor.CommonInterceptor
import tv.amm.app.ui.play.ShareDialog
import tv.amm.app.ui.purchase.PurchaseActivity
import tv.amm.app.ui.setting.ProfileActivity
import tv.amm.app.util.MyLog
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp

/**
 * moduleName and reportObject are only echoed back to the page by getUserInfo, and they default to
 * empty strings.
 */
class AndroidJs(
    val activity: Activity? = null,
    val moduleName: String = "",
    val reportObject: String = ""
) {

    /**
     * Created on the first share call and reused for every later share, so one bridge shows at
     * most one dialog instance.
     */
    private var shareDialog: ShareDialog? = null

    /**
     * 获取登录人信息
     */
    @JavascriptInterface
    fun getUserInfo(msg: Any): String {

        // Returns an object such as {"account":..., "moduleName":..., "reportObject":...}, where
        // account is read from Sp at call time.
        return Gson().toJson(
            hashMapOf(
                "account" to Sp.account,
                "moduleName" to moduleName,
                "reportObject" to reportObject
            )
        )
    }

    /**
     * 获取设备信息
     */
    @JavascriptInterface
    fun getDeviceInfo(msg: Any): String {
        // Keys are named like request headers, so the page can reuse the app's language, device
        // id, token and version. Device-Model joins brand and model with one space.
        return Gson().toJson(
            hashMapOf(
                "Accept-Language" to CommonInterceptor.LANGUAGE,
                "Device-Id" to CommonInterceptor.DEVICE_ID,
                "ACCESS-TOKEN" to Sp.token,
                "App-Version" to "1.8.2",
                "System-Version" to Build.VERSION.RELEASE,
                "Device-Model" to (Build.BRAND + " " + Build.MODEL)
            )
        )

    }

    /**
     * html 页面返回
     */
    @JavascriptInterface
    fun jsBack(msg: Any) {
        // Closing the activity is the page's back action, and it does nothing without an activity.
        activity?.finish()
    }

    /**
     * 去登录
     */
    @JavascriptInterface
    fun toLogin(msg: Any) {
        activity?.let { it.startActivity(Intent(it, MultipleLoginActivity::class.java)) }
    }

    /**
     * 去绑定
     */
    @JavascriptInterface
    fun bind(msg: Any) {
        activity?.let { context ->
            val params = hashMapOf(
                "type" to 14,
                "enter_type" to 3
            )
            // type 14 and enter_type 3 are passed to the login screen unchanged.
            val intent = Intent(context, MultipleLoginActivity::class.java)
            for (key in params.keys) {
                // Each Int value is copied as a Serializable extra under its map key.
                intent.putExtra(key, params[key] as Serializable?)
            }
            context.startActivity(intent)
        }
    }

    /**
     *  share
     */
    @JavascriptInterface
    fun share(share: Any) {
        try {
            MyLog.d(this@AndroidJs, share.toString())
            // The payload must be JSON text with title, cover and pageUrl. A missing key makes
            // getString throw, and the catch below turns that into a toast.
            val shareTemp = JSONObject(share.toString())
            if (shareDialog == null) {
                shareDialog = ShareDialog(activity!!)
            }
            shareDialog?.show(
                shareTemp.getString("title") ?: "",
                shareTemp.getString("cover") ?: "",
                shareTemp.getString("pageUrl") ?: ""
            )
        } catch (e: Exception) {
            MyLog.d(this@AndroidJs, e.toString())
            // Any failure, parse or dialog, ends as a log line plus a toast of the exception
            // message.
            MyToast.show(e.message ?: "")
        }
    }

    /**
     *  score
     */
    @JavascriptInterface
    fun score(msg: Any) {
        try {
            // The market scheme, restricted to the Play Store package, opens this app's store
            // listing. If that app is absent, startActivity throws and the catch shows a toast.
            val uri = Uri.parse("market://details?id=" + "tv.amm.app")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage("com.android.vending")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity?.startActivity(intent)
        } catch (e: Exception) {
            MyToast.show(e.message ?: "")
        }
    }

    /**
     *  to anchor
     */
    @JavascriptInterface
    fun toAnchor(msg: Any) {
        // Expects JSON with an account string. An empty account returns before any screen opens.
        val obj = JSONObject(msg.toString())
        val account = obj.getString("account")
        if (account.isEmpty()) return
        activity?.let { context ->
            val intent = Intent(context, ProfileActivity::class.java)
            // The profile screen receives the account under the "account" extra.
            intent.putExtra("account", account as Serializable)
            context.startActivity(intent)
        }
    }

    /**
     *  app内支付
     */
    @JavascriptInterface
    fun showAppPurchaseView(msg: Any) {
        // Opens the in-app purchase screen, and msg is unused.
        activity?.let { it.startActivity(Intent(it, PurchaseActivity::class.java)) }
    }

}
