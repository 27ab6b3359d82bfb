/*
 * Shows which phone, email, WeChat and Facebook accounts are linked to the signed-in user, and
 * lets the user bind, unbind or delete them. Each onResume asks the view model for fresh bind
 * info. The bindData observer stores it in bindInfo and repaints every row, and the click handlers
 * read that field to choose between starting a bind flow, opening a detail screen or confirming an
 * unbind. The clickUnbind flag ties a tap to optResult: when it is set, a result triggers a full
 * local sign-out; otherwise the info is reloaded. WeChat codes arriving through
 * GlobalVar.loginCode and Facebook tokens from the LoginButton callback are both passed to
 * bindPlatForm.
 */
package tv.amm.app.ui.setting

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.gson.reflect.TypeToken
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.io.Serializable
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.config.Constants
import tv.amm.app.data.entity.BindInfo
import tv.amm.app.data.entity.User
import tv.amm.app.data.vm.SecurityInfoViewModel
import tv.amm.app.im.IMTool
import tv.amm.app.network.api
import tv.amm.app.network.fetchBase
import tv.amm.app.tag.GlobalVar
import tv.amm.app.ui.dialog.ConfirmDialog
import tv.amm.app.util.MyLog
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp
import tv.amm.app.util.StringUtil
import tv.amm.app.util.WxUtil

class SecurityActivity : BaseActivity<SecurityInfoViewModel>() {

    override fun getLayout(): Int {
        return R.layout.activity_security
    }


    /**
     * Latest snapshot from bindData, null until the first response arrives. The phone, email,
     * reset and cancellation rows ignore taps while it is null, whereas the WeChat and Facebook
     * buttons treat null as not bound and start a login.
     */
    var bindInfo: BindInfo? = null
    /**
     * initFacebook registers the LoginButton callback before any click handler can trigger that
     * button.
     */
    override fun initView() {
        initFacebook()
        click()
    }

    override fun onResume() {
        super.onResume()
        // Refetched on every resume, so returning from a bind, detail or delete screen shows the
        // current state without a manual refresh.
        mViewModel.getInfo()
    }


    /**
     * Set to true just before an unbind request; when true, a non-null optResult is handled as the
     * end of an unbind and signs the user out instead of reloading.
     */
    private var clickUnbind = false
    override fun liveData() {
        mViewModel.bindData.observe(this) {
            if (it != null) {
                bindInfo = it
                // A null or blank value shows the not_bind text in color9; otherwise the value is
                // shown in white, after formatting by StringUtil.
                if (it.mobile.isNullOrBlank()) {
                    findViewById<TextView>(R.id.phone).text = getString(R.string.not_bind)
                    findViewById<TextView>(R.id.phone).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.color9
                        )
                    )
                } else {
                    findViewById<TextView>(R.id.phone).text = StringUtil.securityPhone(it.mobile)
                    findViewById<TextView>(R.id.phone).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.white
                        )
                    )
                }
                if (it.email.isNullOrBlank()) {
                    findViewById<TextView>(R.id.email).text = getString(R.string.not_bind)
                    findViewById<TextView>(R.id.email).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.color9
                        )
                    )
                }else{
                    findViewById<TextView>(R.id.email).text = StringUtil.securityEmail( it.email )
                    findViewById<TextView>(R.id.email).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.white
                        )
                    )
                }

                if (it.mobile.isNullOrBlank()){
                    if (!it.email.isNullOrBlank()){
                        findViewById<RelativeLayout>(R.id.rl_cancellation).visibility  = View.VISIBLE
                    }else{
                        findViewById<RelativeLayout>(R.id.rl_cancellation).visibility  = View.GONE
                    }
                }else{
                    findViewById<RelativeLayout>(R.id.rl_cancellation).visibility  = View.VISIBLE
                    }
                // Any non-null weixin, even an empty string, counts as bound here, so the button
                // turns into an unbind button and the name field shows the raw value.
                if (it.weixin != null) {
                    findViewById<TextView>(R.id.bind_wx).setBackgroundResource(R.drawable.drawable_unbind)
                    findViewById<TextView>(R.id.bind_wx).text = getString(R.string.unbind)
                    findViewById<TextView>(R.id.wechat_name).text = it.weixin
                    findViewById<TextView>(R.id.bind_wx).setTextColor(resources.getColor(R.color.color9))
                } else {
                    findViewById<TextView>(R.id.bind_wx).setBackgroundResource(R.drawable.drawable_gradient)
                    findViewById<TextView>(R.id.bind_wx).text = getString(R.string.bind)
                    findViewById<TextView>(R.id.wechat_name).text = getString(R.string.not_bind)
                    findViewById<TextView>(R.id.bind_wx).setTextColor(resources.getColor(R.color.white))
                }

                if (it.facebook != null) {
                    findViewById<TextView>(R.id.bind_fb).setBackgroundResource(R.drawable.drawable_unbind)
                    findViewById<TextView>(R.id.bind_fb).text = getString(R.string.unbind)
                    findViewById<TextView>(R.id.facebook_name).text = it.facebook
                    findViewById<TextView>(R.id.bind_fb).setTextColor(resources.getColor(R.color.color9))
                } else {
                    findViewById<TextView>(R.id.bind_fb).setBackgroundResource(R.drawable.drawable_gradient)
                    findViewById<TextView>(R.id.bind_fb).text = getString(R.string.bind)
                    findViewById<TextView>(R.id.facebook_name).text = getString(R.string.not_bind)
                    findViewById<TextView>(R.id.bind_fb).setTextColor(resources.getColor(R.color.white))
                }
            }
        }

        mViewModel.optResult.observe(this){
            if (it != null){
                if (clickUnbind){
                    // bindInfo here is still the snapshot from before the unbind, because getInfo
                    // has not been called again on this path.
                    val userInfosJson =  Sp.getString("userInfoList")
                    if (!userInfosJson.isNullOrBlank()){
                        val  userInfoList = GsonUtils.fromJson<ArrayList<User>>(
                            userInfosJson,
                            object : TypeToken<List<User>>() {}.type
                        )
                        //没有该账号的信息了
                       if (bindInfo?.mobile.isNullOrBlank() && bindInfo?.email.isNullOrBlank()){
                           if (userInfoList.isNotEmpty()){
                               var userIndex : Int? = null
                               // The loop does not stop at the first match, so the last matching
                               // index is the one removed. For example, with accounts [A, B, A]
                               // and Sp.account A, only index 2 is dropped.
                               userInfoList.forEachIndexed { index,user->
                                   if (user.account == Sp.account) {
                                       userIndex = index

                                   }
                               }
                               if (userIndex != null){
                                   userInfoList.removeAt(userIndex!!)
                               }
                               // The list is written back whenever it was non-empty, even if no
                               // entry matched Sp.account.
                               Sp.putString(
                                   "userInfoList",
                                   GsonUtils.toJson(userInfoList)
                               )

                           }
                       }
                    }
                    // Finishing SettingsActivity and this screen does not stop this block; the
                    // remaining reset steps and the new login screen still run in order.
                    MyToast.show(getString(R.string.account_logout))
                    ActivityUtils.finishActivity(SettingsActivity::class.java)
                    finish()
                    // 清除 tim的bindToken
                    fetchBase { api.bindToken("111") }

                    //本地数据重置
                    Sp.putString("ACCESS_TOKEN", "")
                    // The stored credentials are cleared by writing empty strings rather than by
                    // removing the keys.
                    Sp.putString("REFRESH_TOKEN", "")
                    Sp.putString("ACCOUNT", "")
                    Sp.putString("TIM_ACCOUNT", "")
                    Sp.putString("TIM_USERSIG", "")
                    // The IM session is ended and the shared login status is set to 0, so
                    // observers elsewhere can see the signed-out state.
                    IMTool.logout()
                    GlobalVar.imLoginStatus.value = 0
                    Constants.isJump = false

                    // The login screen is started only after every local value has been reset, so
                    // it never sees the old tokens.
                    startActivity(
                        Intent(
                            this,
                            MultipleLoginActivity::class.java
                        )
                    )
                }else{
                    // Results of bind requests only trigger a reload, which repaints the rows
                    // through the bindData observer.
                    mViewModel.getInfo()
                }
            }
        }

        // LiveData replays its last value to a new observer, so clearing it first keeps a stale
        // WeChat code from being bound again when this screen reopens. The isNotBlank check then
        // skips that cleared value.
        GlobalVar.loginCode.value = ""
        GlobalVar.loginCode.observe(this) {
            MyLog.d(this, it)
            if (it.isNotBlank()) {
                mViewModel.bindPlatForm("weixin", it)
            }
        }
    }

    fun click() {
        findViewById<RelativeLayout>(R.id.rl_phone).setOnClickListener {
            if (bindInfo != null) {
                // Without a phone the tap opens the login activity with extras type 14 and
                // enter_type 3; the email row uses 15 for the same case.
                if (bindInfo!!.mobile.isNullOrEmpty()) {
                    startActivity(
                        Intent(
                            this,
                            MultipleLoginActivity::class.java
                        ).putExtra("type", 14)
                            .putExtra("enter_type", 3)
                    )
                } else {
                    // A bound phone opens BindInfoActivity with type 0, and a bound email with
                    // type 1, passing the whole bindInfo as a Serializable extra.
                    startActivity(
                        Intent(
                            this,
                            BindInfoActivity::class.java
                        ).putExtra("type", 0).putExtra("info", bindInfo as Serializable?)
                    )
                }
            }
        }
        findViewById<RelativeLayout>(R.id.rl_email).setOnClickListener {
            if (bindInfo != null) {
                if (bindInfo!!.email.isNullOrEmpty()) {
                    startActivity(
                        Intent(
                            this,
                            MultipleLoginActivity::class.java
                        ).putExtra("type", 15)
                            .putExtra("enter_type", 3)
                    )
                } else {
                    startActivity(
                        Intent(
                            this,
                            BindInfoActivity::class.java
                        ).putExtra("type", 1).putExtra("info", bindInfo as Serializable?)
                    )
                }
            }
        }

        // The reset row ignores the contents of bindInfo and only needs it to be loaded.
        findViewById<RelativeLayout>(R.id.rl_reset).setOnClickListener {
            if (bindInfo != null) {
                startActivity(
                    Intent(
                        this,
                        MultipleLoginActivity::class.java
                    ).putExtra("type", 10)
                        .putExtra("enter_type", 2)
                )
            }
        }
        // Email takes priority over mobile. With both set, account becomes the email and type
        // becomes "email"; with only a mobile, type becomes "mobile".
        findViewById<RelativeLayout>(R.id.rl_cancellation).setOnClickListener {
            bindInfo?.let { bindInfo ->
                var account : String? = null
                var type : String?= null
                if (!bindInfo.email.isNullOrBlank()){
                    account = bindInfo.email
                    type = "email"
                }else if (!bindInfo.mobile.isNullOrBlank()){
                    account = bindInfo.mobile
                    type = "mobile"
                }

                // 没有邮箱和手机号时只解绑第三方平台
                if (account.isNullOrBlank()){
                    // Only one platform is unbound per tap, WeChat first. If neither platform is
                    // set, no request is sent, but clickUnbind is still set to true.
                    if (!bindInfo.weixin.isNullOrBlank()){
                        mViewModel.unbindPlatForm("weixin")
                    }else if (!bindInfo.facebook.isNullOrBlank()){
                        mViewModel.unbindPlatForm("facebook")
                    }
                    clickUnbind = true
                    return@setOnClickListener
                }
                // The area code is passed under the key "code". Each value goes through putExtra
                // as a Serializable, and absent values are passed as null.
                val args = hashMapOf("account" to account, "code" to bindInfo.areaCode, "type" to type)
                val intent = Intent(this, DeleteAccountActivity::class.java)
                for (key in args.keys) {
                    intent.putExtra(key, args[key] as Serializable?)
                }
                startActivity(intent)
            }
        }
        // A bound WeChat account asks for confirmation first. clickUnbind is set only in the
        // positive callback, so dismissing the dialog leaves it unchanged.
        findViewById<TextView>(R.id.bind_wx).setOnClickListener {
            val wx = this@SecurityActivity.bindInfo?.weixin
            if (wx != null) {
                ConfirmDialog.Builder(this)
                    .message(getString(R.string.unbind_tip))
                    .setNegativeButtonVisible(true)
                    .setPositive {
                        clickUnbind = true
                        mViewModel.unbindPlatForm("weixin")
                    }
                    .build().show()
            } else {
                loginToWx()
            }
        }
        findViewById<TextView>(R.id.bind_fb).setOnClickListener {
            val token = bindInfo?.facebook
            // A non-null facebook value counts as bound, mirroring the repaint logic for the
            // button text.
            if (token != null) {
                ConfirmDialog.Builder(this)
                    .message(getString(R.string.unbind_tip))
                    .setNegativeButtonVisible(true)
                    .setPositive {
                        clickUnbind = true
                        mViewModel.unbindPlatForm("facebook")
                    }
                    .build().show()
            } else {
                // A still-valid Facebook session is logged out first because LoginButton acts as a
                // log-out control while a session exists. After that, the programmatic click
                // starts a fresh login whose result reaches the registered callback.
                val accessToken = AccessToken.getCurrentAccessToken()
                val isLoggedIn = accessToken != null && !accessToken.isExpired
                if (isLoggedIn) {
                    LoginManager.getInstance().logOut()
                }
                findViewById<LoginButton>(R.id.login_button).performClick()
            }
        }

    }


    /**
     * Sends a WeChat auth request with the userinfo scope. In this class, the only path from a
     * returned code to bindPlatForm is the GlobalVar.loginCode observer in liveData.
     */
    private fun loginToWx() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_login"
        WxUtil.api(this).sendReq(req)
    }


    /**
     * Created in initFacebook and used by onActivityResult to route Facebook login results to the
     * callback registered on the LoginButton.
     */
    var callbackManager: CallbackManager? = null

    /**
     * Asks for the email permission. On success the access token string is sent to
     * bindPlatForm("facebook"), and the optResult observer then reloads the info. Cancel and error
     * are only logged and give the user no feedback.
     */
    private fun initFacebook() {
        callbackManager = CallbackManager.Factory.create()
        findViewById<LoginButton>(R.id.login_button).setPermissions("email")
        findViewById<LoginButton>(R.id.login_button)
            .registerCallback(callbackManager!!, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    MyLog.d(this, "onSuccess")
                    MyLog.d(this, result.accessToken.toString())
                    MyLog.d(this, result.accessToken.userId)
                    mViewModel.bindPlatForm("facebook", result.accessToken.token)
                }

                override fun onCancel() {
                    MyLog.d(this, "onCancel")
                }

                override fun onError(error: FacebookException) {
                    MyLog.d(this, "onError")
                }
            })
    }

    /**
     * Forwarding is required for Facebook login results to reach the callback; the safe call skips
     * forwarding if callbackManager was never created.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }
}
