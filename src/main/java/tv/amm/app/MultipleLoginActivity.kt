/*
 * Runs one screen that handles password or code login, registration, password reset and account
 * binding by email or phone, plus Facebook, WeChat and Google sign-in. Two ints drive it:
 * enterType picks the flow (login, register, find, bind) and pagerType picks the exact mode inside
 * it. initState reads both to show or hide rows and to attach the password-length watcher, and the
 * click handlers branch on pagerType to call LoginViewModel. Results come back through the
 * observers set up in liveData: a login result fetches user info, which is saved to Sp before
 * loginOK finishes activities taken from MyApplication.activityStack.
 */
package tv.amm.app

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import android.view.View
import android.widget.CheckBox

import androidx.lifecycle.Observer

import com.appsflyer.AppsFlyerLib
import com.blankj.utilcode.util.GsonUtils
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.gson.reflect.TypeToken
import com.tencent.mm.opensdk.modelmsg.SendAuth

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_multi_login_input.*

import tv.amm.app.base.BaseActivity
import tv.amm.app.config.Constants
import tv.amm.app.data.entity.User
import tv.amm.app.data.vm.LoginViewModel
import tv.amm.app.im.IMTool
import tv.amm.app.network.buildUrl
import tv.amm.app.network.isDebugVersion
import tv.amm.app.tag.GlobalVar
import tv.amm.app.ui.dialog.ConfirmDialog
import tv.amm.app.ui.launch.LaunchActivity
import tv.amm.app.ui.login.SelectCountryActivity
import tv.amm.app.ui.main.MainActivity
import tv.amm.app.ui.userinfo.UserInfoAfterRegisterActivity
import tv.amm.app.ui.web.WebActivity
import tv.amm.app.util.CountryCodeUtil
import tv.amm.app.util.MyLog
import tv.amm.app.util.MySnackBar
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp
import tv.amm.app.util.doubleClick
import tv.amm.app.util.fastClick
import tv.amm.app.util.launch
import tv.amm.app.util.WxUtil
import tv.amm.cpp.HyperV

/**
 * BaseActivity calls args, getLayout, initView and liveData as hooks; this class relies on
 * mViewModel being a LoginViewModel.
 */
class MultipleLoginActivity : BaseActivity<LoginViewModel>() {
    companion object {
        /**
         * The first four values follow the same 0 to 3 order that enterType uses; pagerType is
         * only ever set here to the values from 4 upward, or to -1.
         */
        const val LOGIN = 0//登录模式
        const val REGISTER = 1
        const val FIND = 2
        const val BIND = 3
        const val LOGIN_PHONE_PWD = 4
        const val LOGIN_PHONE_CODE = 5
        const val LOGIN_EMAIL_PWD = 6
        const val LOGIN_EMAIL_CODE = 7
        const val REGISTER_EMAIL = 8
        const val REGISTER_PHONE = 9
        const val FIND_PHONE = 10
        const val FIND_EMAIL = 11
        const val FIND_PHONE_NEXT = 12
        const val FIND_EMAIL_NEXT = 13
        const val BIND_PHONE = 14
        const val BIND_EMAIL = 15
        const val WE_CHAT = 16
        const val FACEBOOK = 17
        const val GOOGLE = 18
        /**
         * Tags the UserInfoAfterRegisterActivity launch; onActivityResult treats a result as
         * registration data only when this code comes back with resultCode 18.
         */
        const val REQUEST_CODE = 17
        /**
         * Only reset here, in onDestroy; nothing in this class sets it to true.
         */
        var openActivity = false
    }
    /**
     * In these modes edit_pwd gets textWatcher, so bt_login is enabled only once the password has
     * at least 6 characters.
     */
    val filter = arrayOf(LOGIN_PHONE_PWD, LOGIN_EMAIL_PWD, REGISTER_EMAIL, REGISTER_PHONE)//需要密码输入的
    /**
     * Read at every click and every LiveData result, so changing it mid-request changes how the
     * response is handled.
     */
    var pagerType = LOGIN_PHONE_PWD//跳转模式
    /**
     * Stored without the plus sign; phone accounts are sent as "areaCode-number", e.g. 852 and
     * 12345678 become "852-12345678".
     */
    var areaCode = "852"

    //facebook登录
    private val mCallbackManager = CallbackManager.Factory.create()

    /**
     * edit_pe的padding
     */
    var areaWidth = 0
    /**
     * Captured once after layout and reused by switchTab and onActivityResult to restore the field
     * padding when tabs change.
     */
    var editPadding = 0
    var editPaddingBottom = 0
    var editPaddingTop = 0

    /**
     * Written only by switchTab; tv_sms reads it to choose sendUsrCode (0) or sendSMSCode (1).
     */
    private var emailOrPhone = 0//0：email，1:phone
    /**
     * Assigned near the end of initView; initState first runs from the posted block, which
     * executes after initView returns, so the watcher already exists by then.
     */
    lateinit var textWatcher: TextWatcher

    var set = false

    var finishTime = 0

    /**
     * Kept so onDestroy can stop the countdown; each countDown call replaces it with a new Timer.
     */
    private var codeTimer: Timer? = null

    /**
     * Set from the "enter_type" extra or a deep link; any value outside 0 to 3 leaves initState's
     * enterType section doing nothing.
     */
    private var enterType = 0  // 0: 登录进来的   1：注册进来的  2:忘记密码  3：绑定手机
    /**
     * Runs before initView, so both modes are fixed before any view state is built.
     */
    override fun args() {
        pagerType = intent.getIntExtra("type", LOGIN_PHONE_PWD)
        enterType = intent.getIntExtra("enter_type", 0)
        // 网络链接挂起唤醒应用
        val uri: Uri?=intent.data
        // A deep link counts only with a non-empty "from" parameter. Its "type" and "enter_type"
        // override the intent extras; a value that is not a number keeps the extra's.
        if(uri!=null && !uri.getQueryParameter("from").isNullOrEmpty()){
            if (!TextUtils.isEmpty(uri.getQueryParameter("type"))) {
                pagerType = uri.getQueryParameter("type")!!.toIntOrNull() ?: pagerType
            }
            if (!TextUtils.isEmpty(uri.getQueryParameter("enter_type"))) {
                enterType = uri.getQueryParameter("enter_type")!!.toIntOrNull() ?: enterType
            }
        }

    }

    override fun getLayout(): Int {
        return R.layout.activity_multi_login_input
    }

    /**
     * Wires every listener and computes the default country code; the first initState call waits
     * for layout so measured widths are available.
     */
    override fun initView() {
        //获取手机国家代码
        try {
            // Tries the first lookup, then the second only if the first is blank; if both are
            // blank, areaCode becomes blank while area keeps its layout text, and an exception
            // keeps whatever was last assigned.
            areaCode = CountryCodeUtil.getCountyCode(this)
            if (areaCode.isBlank()) {
                areaCode = CountryCodeUtil.getCountryZipCode(this)
            }

            if (areaCode.isNotBlank()) {
                area.text = "+${areaCode}"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A link that opens this screen while a token is already stored just closes it.
        // LaunchActivity is started only when the stack holds at most two activities, and the
        // return skips all listener setup.
        if (intent.data != null && Sp.token.isNotBlank()) {
            MyToast.show(getString(R.string.login_doing))
            if (MyApplication.activityStack.size <= 2) {
                startActivity(Intent(this, LaunchActivity::class.java))
            }
            finish()
            return
        }

        //获取view实际宽度  edit左边距
        rv_pe.post {
            areaWidth = area.width
            editPadding = edit_pe.paddingStart

            editPaddingBottom = edit_pwd.paddingBottom
            editPaddingTop = edit_pwd.paddingTop
            MyLog.d(this, "padding0 -- " + edit_pe.paddingBottom)
            tl_phone.setOnClickListener {
            }
            initState()
        }

        // An empty string is ignored by the loginCode observer (isNotBlank check); null there
        // means failure, so this resets it to the neutral value.
        GlobalVar.loginCode.value = ""


        val service = SpannableString(service.text.toString())
        val privacy = SpannableString(privacy.text.toString())
        val clickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
            }
        }
        val colorSpan = ForegroundColorSpan(resources.getColor(R.color.white))
        service.setSpan(clickSpan, 0, service.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        service.setSpan(colorSpan, 0, service.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacy.setSpan(clickSpan, 0, privacy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacy.setSpan(colorSpan, 0, privacy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        this.service.text = service
        this.privacy.text = privacy

        area.setOnClickListener {
            val intent = Intent(this, SelectCountryActivity::class.java)
            // Request 390 falls into the else branch of onActivityResult, which reads the "code"
            // extra as the new area code.
            startActivityForResult(intent, 390)
        }



        tv_sms.setOnClickListener {
            // Maps modes to the code purpose sent to the server: 1 register, 2 code login, 3 bind,
            // 4 find; any other mode sends -1.
            var codeType = -1
            when (pagerType) {
                REGISTER_EMAIL, REGISTER_PHONE -> {
                    codeType = 1
                }
                LOGIN_PHONE_CODE, LOGIN_EMAIL_CODE -> {
                    codeType = 2
                }
                BIND_EMAIL, BIND_PHONE -> {
                    codeType = 3
                }
                FIND_PHONE, FIND_EMAIL -> {
                    codeType = 4
                }
                else -> {
                }
            }
            when (emailOrPhone) {
                0 -> {
                    mViewModel.sendUsrCode(edit_pe.text.toString(), codeType)
                }
                1 -> {
                    mViewModel.sendSMSCode(edit_pe.text.toString(), codeType, areaCode)
                }
                else -> {
                }
            }
            // Stays disabled until the code observer re-enables it on failure or the 60-second
            // countdown ends.
            tv_sms.isEnabled = false
            tv_sms.setTextColor(resources.getColor(R.color.color9))
        }

        // Each mode validates its fields and then disables bt_login; the matching LiveData
        // observer enables it again.
        bt_login.setOnClickListener {
            when (pagerType) {
                LOGIN_PHONE_PWD -> {
                    // Runs before validation, so stored tokens and the IM session are cleared even
                    // when the checks below stop the click.
                    clearCacheBeforeLogin()
                    if (!check.isAgreeChecked()) {
                        return@setOnClickListener
                    }
                    if (edit_pe.text.toString().isBlank() || edit_pwd.text.toString().isEmpty()) {
                        return@setOnClickListener
                    }
                    bt_login.isEnabled = false
                    mViewModel.checkAccount("$areaCode-${edit_pe.text}", 1)
                }
                LOGIN_PHONE_CODE -> {
                    clearCacheBeforeLogin()
                    if (!check.isAgreeChecked()) {
                        return@setOnClickListener
                    }
                    if (edit_pe.text.toString().isBlank() || edit_code.text.toString().isEmpty()) {
                        return@setOnClickListener
                    }
                    bt_login.isEnabled = false
                    mViewModel.checkAccount("$areaCode-${edit_pe.text}", 1)
                }
                LOGIN_EMAIL_PWD -> {
                    clearCacheBeforeLogin()
                    if (!check.isAgreeChecked()) {
                        return@setOnClickListener
                    }
                    if (edit_pe.text.toString().isBlank() || edit_pwd.text.toString().isEmpty()) {
                        return@setOnClickListener
                    }
                    // Because isValidEmail is inline, this labeled return leaves the whole click
                    // handler when the address does not match.
                    isValidEmail { return@setOnClickListener }

                    bt_login.isEnabled = false
                    mViewModel.checkAccount(edit_pe.text.toString(), 2)
                }
                LOGIN_EMAIL_CODE -> {
                    clearCacheBeforeLogin()
                    if (!check.isAgreeChecked()) {
                        return@setOnClickListener
                    }
                    if (edit_pe.text.toString().isBlank() || edit_code.text.toString().isEmpty()) {
                        return@setOnClickListener
                    }
                    isValidEmail { return@setOnClickListener }

                    bt_login.isEnabled = false
                    mViewModel.checkAccount(edit_pe.text.toString(), 2)
                }
                REGISTER_EMAIL -> {
                    if (edit_pe.text.toString()
                            .isBlank() || edit_pwd.text.toString().isEmpty() || edit_code.text.toString().isBlank()
                    ) {
                        return@setOnClickListener
                    }
                    // A mismatch between password and confirmation simply stops, with no message
                    // shown.
                    if (edit_pwd.text.toString() != edit_pwd_confirm.text.toString()) {
                        return@setOnClickListener
                    }
                    isValidEmail { return@setOnClickListener }
                    //去填写昵称
                    var intent = Intent(this, UserInfoAfterRegisterActivity::class.java)
                    // Comes back as the "type" extra of the result: 9 (the default if absent)
                    // registers by phone, and any other value registers by email.
                    intent.putExtra("type", pagerType)
                    startActivityForResult(intent, REQUEST_CODE)
                }
                REGISTER_PHONE -> {
                    if (edit_pe.text.toString()
                            .isBlank() || edit_pwd.text.toString().isEmpty() || edit_code.text.toString().isBlank()
                    ) {
                        return@setOnClickListener
                    }
                    if (edit_pwd.text.toString() != edit_pwd_confirm.text.toString()) {
                        return@setOnClickListener
                    }
                    //去填写昵称
                    var intent = Intent(this, UserInfoAfterRegisterActivity::class.java)
                    intent.putExtra("type", pagerType)
                    startActivityForResult(intent, REQUEST_CODE)
                }
                // The first find step sends no request; it only moves to the NEXT mode. The number
                // and code stay in their now-hidden fields and are sent by updatePwdCode on the
                // next click.
                FIND_PHONE -> {
                    bt_login.isEnabled = false
                    pagerType = FIND_PHONE_NEXT
                    initState()
                    bt_login.isEnabled = true
                }
                FIND_EMAIL -> {
                    isValidEmail { return@setOnClickListener }
                    bt_login.isEnabled = false
                    pagerType = FIND_EMAIL_NEXT
                    initState()
                    bt_login.isEnabled = true
                }
                FIND_PHONE_NEXT -> {
                    bt_login.isEnabled = false
                    // The same call serves phone and email resets; areaCode is passed in both
                    // cases.
                    mViewModel.updatePwdCode(
                            edit_pe.text.toString(),
                            edit_pwd.text.toString(),
                            edit_code.text.toString(),
                            areaCode
                    )
                }
                FIND_EMAIL_NEXT -> {
                    bt_login.isEnabled = false
                    mViewModel.updatePwdCode(
                        edit_pe.text.toString(),
                        edit_pwd.text.toString(),
                        edit_code.text.toString(),
                        areaCode
                    )
                }
                BIND_PHONE -> {
                    bt_login.isEnabled = false
                    // The token comes from the launching intent's "token" extra and is passed
                    // as-is, even if that extra is absent.
                    mViewModel.bindPhone(edit_pe.text.toString(), edit_code.text.toString(), areaCode, intent.getStringExtra("token"))
                }
                BIND_EMAIL -> {
                    isValidEmail { return@setOnClickListener }
                    bt_login.isEnabled = false
                    mViewModel.bindEmail(edit_pe.text.toString(), edit_code.text.toString(), intent.getStringExtra("token"))
                }
                else -> {
                }
            }
        }

        //切换成登录方式
        change_way.setOnClickListener {
            clearCacheBeforeLogin()
            // Toggles only between password and code within the same channel; every other mode
            // keeps its value. The label is set to name the method the user can switch to next.
            pagerType = when (pagerType) {
                LOGIN_PHONE_PWD -> { //密码改验证码
                    change_way.text = getString(R.string.pwd_way)
                    LOGIN_PHONE_CODE
                }
                LOGIN_PHONE_CODE -> { //验证码改密码
                    change_way.text = getString(R.string.code_way)
                    LOGIN_PHONE_PWD
                }
                LOGIN_EMAIL_PWD -> {
                    change_way.text = getString(R.string.pwd_way)
                    LOGIN_EMAIL_CODE
                }
                LOGIN_EMAIL_CODE -> {
                    change_way.text = getString(R.string.code_way)
                    LOGIN_EMAIL_PWD
                }
                else -> {
                    pagerType
                }
            }
            initState()
        }
        tb.setTvOptionClick {
            // From the login flow this opens a new instance in phone-register mode; from any other
            // flow it closes this screen instead.
            if (enterType == 0) {//去注册
                var intent = Intent(this, MultipleLoginActivity::class.java)
                intent.putExtra("type", REGISTER_PHONE)
                intent.putExtra("enter_type", 1)
                startActivity(intent)
            } else {
                finish()
                checkMainActivity()
            }
        }
        login_phone.setOnClickListener {
            // The tabs turn enterType into a mode for the chosen channel. An unknown enterType
            // gives -1, which initState's pagerType section leaves alone. The label reset matches
            // the password mode the tab selects.
            when (enterType) {
                0 -> {
                    pagerType = LOGIN_PHONE_PWD
                }
                1 -> {
                    pagerType = REGISTER_PHONE
                }
                2 -> {
                    pagerType = FIND_PHONE
                }
                3 -> {
                    pagerType = BIND_PHONE
                }
                else -> {
                    pagerType = -1
                }
            }
            change_way.text = getString(R.string.code_way)
            initState()
        }
        login_email.setOnClickListener {
            when (enterType) {
                0 -> {
                    pagerType = LOGIN_EMAIL_PWD
                }
                1 -> {
                    pagerType = REGISTER_EMAIL
                }
                2 -> {
                    pagerType = FIND_EMAIL
                }
                3 -> {
                    pagerType = BIND_EMAIL
                }
                else -> {
                    pagerType = -1
                }
            }
            change_way.text = getString(R.string.code_way)
            initState()
        }
        forget_pwd.setOnClickListener {
            var intent = Intent(this, MultipleLoginActivity::class.java)
            intent.putExtra("enter_type", 2)
            // Email login modes open the email reset flow; every other mode, including phone and
            // third-party modes, opens the phone one.
            intent.putExtra("type", when (pagerType) {
                LOGIN_EMAIL_PWD, LOGIN_EMAIL_CODE -> {
                    FIND_EMAIL
                }
                else -> {
                    FIND_PHONE
                }
            })
            startActivity(intent)
        }
        //登录三方
        login_fb.setOnClickListener {
            // Logs out of any earlier Facebook session so a fresh login is shown. The result
            // reaches the callback only because onActivityResult forwards to mCallbackManager.
            clearCacheBeforeLogin()
            pagerType = FACEBOOK
            val login = LoginManager.getInstance()
            login.logOut()
            login.logInWithReadPermissions(this, listOf("public_profile"))
            login.registerCallback(mCallbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    // The Facebook access token is sent to the server under the platform name
                    // "facebook"; cancel and error only log or do nothing, leaving pagerType at
                    // FACEBOOK.
                    mViewModel.loginPlatform("facebook", result.accessToken.token)
                }

                override fun onCancel() {
                }

                override fun onError(error: FacebookException) {
                    MyLog.d(this@MultipleLoginActivity, "facebook login error: ${error.message}")
                }
            })
            val accessToken = AccessToken.getCurrentAccessToken()
            val isLoggedIn = accessToken != null && !accessToken.isExpired
            if (isLoggedIn) {
                LoginManager.getInstance().logOut()
            }
        }
        login_wx.setOnClickListener {
            clearCacheBeforeLogin()
            pagerType = WE_CHAT
            // The WeChat reply is not handled in this listener; the loginCode observer in liveData
            // sends any non-blank code to loginPlatform as "weixin".
            loginToWx()
        }
        // Must run before a Google click, since the listener uses the lateinit
        // mGoogleSignInClient.
        initGoogle()
        login_go.fastClick {
            clearCacheBeforeLogin()
            pagerType = GOOGLE
            // When an account is cached, the sign-in intent is started only after sign-out
            // completes, so the account chooser appears again; request 1001 is handled in
            // onActivityResult.
            val googleSignInAcount = GoogleSignIn.getLastSignedInAccount(this)
            if (googleSignInAcount != null) {
                mGoogleSignInClient.signOut().addOnCompleteListener(this) {
                    val signInIntent = mGoogleSignInClient.signInIntent
                    startActivityForResult(signInIntent, 1001)
                }
                MyLog.d(this, "email = ${googleSignInAcount.email}")
            } else {
                val signInIntent = mGoogleSignInClient.signInIntent
                startActivityForResult(signInIntent, 1001)
            }
        }

        // Only onTextChanged acts; it reruns on every edit, so deleting back below 6 characters
        // disables the button again.
        textWatcher = object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                bt_login.isEnabled = p0.length >= 6
            }

            override fun afterTextChanged(p0: Editable?) {
            }

        }

        // Double-tapping the title logs in with fixed test values, but only when isDebugVersion is
        // true.
        tv_big.doubleClick {
            if(isDebugVersion()){
                mViewModel.loginPhonePwd("13000000000", "<password>", "86")
            }
        }
        // The button starts disabled; initState enables it for modes outside filter, and the
        // watcher does so for modes inside it.
        bt_login.isEnabled=false
    }

    /**
     * Empties the stored tokens, account and IM credentials, logs out of IM and resets the IM
     * status and jump flag, so a new login starts from a clean state.
     */
    private fun clearCacheBeforeLogin() {
        Sp.putString("ACCESS_TOKEN", "")
        Sp.putString("REFRESH_TOKEN", "")
        Sp.putString("ACCOUNT", "")
        Sp.putString("TIM_ACCOUNT", "")
        Sp.putString("TIM_USERSIG", "")
        IMTool.logout()
        GlobalVar.imLoginStatus.value = 0
        Constants.isJump = false
    }

    @SuppressLint("SetTextI18n")
    private fun initState() {
        // Modes outside filter (code login, find, bind) have no length rule, so the button is
        // enabled at once.
        if (filter.contains(pagerType)) {
            edit_pwd.addTextChangedListener(textWatcher)
        } else {
            edit_pwd.removeTextChangedListener(textWatcher)
            bt_login.isEnabled = true
        }
        // The enterType section runs first and the pagerType section may override it; e.g. for
        // FIND_PHONE_NEXT it shows rv_pwd again and changes the button text to update_pwd.
        when (enterType) {
            0 -> {
                tb.setTvOptionText(getString(R.string.register))
                tv_big.text = getString(R.string.login)
                bt_login.text = getString(R.string.login)
                rv_confirm.visibility = View.GONE
                forget_pwd.visibility = View.VISIBLE
                change_way.visibility = View.VISIBLE
                other.visibility = View.VISIBLE
                bg.visibility = View.VISIBLE
            }
            1 -> {
                tb.setTvOptionText(getString(R.string.login))
                tv_big.text = getString(R.string.register)
                bt_login.text = getString(R.string.register)
                rv_confirm.visibility = View.VISIBLE
                other.visibility = View.VISIBLE
                protocol.visibility = View.GONE
            }
            2 -> {
                tb.setTvOptionVisibility(View.GONE)
                tv_big.text = getString(R.string.find_pwd)
                bt_login.text = getString(R.string.next_step)
                rv_confirm.visibility = View.GONE
                rv_pwd.visibility = View.GONE
                rv_sms.visibility = View.VISIBLE
            }
            3 -> {//去绑定
                tb.setTvOptionVisibility(View.GONE)
                tv_big.text = getString(R.string.bind_phone)
                bt_login.text = getString(R.string.bind)
                rv_confirm.visibility = View.GONE
                rv_pwd.visibility = View.GONE
                rv_sms.visibility = View.VISIBLE
            }
        }
        // Only visibility is changed here; field contents are kept when switching modes.
        when (pagerType) {
            LOGIN_PHONE_PWD -> {
                switchTab(1)
                rv_sms.visibility = View.GONE
                rv_pwd.visibility = View.VISIBLE
                area.visibility = View.VISIBLE
                forget_pwd.visibility = View.VISIBLE
            }
            LOGIN_PHONE_CODE -> {
                switchTab(1)
                rv_sms.visibility = View.VISIBLE
                rv_pwd.visibility = View.GONE
                area.visibility = View.VISIBLE
                forget_pwd.visibility = View.GONE
            }
            LOGIN_EMAIL_PWD -> {
                switchTab(0)
                rv_sms.visibility = View.GONE
                rv_pwd.visibility = View.VISIBLE
                area.visibility = View.GONE
                forget_pwd.visibility = View.VISIBLE
            }
            LOGIN_EMAIL_CODE -> {
                switchTab(0)
                rv_sms.visibility = View.VISIBLE
                rv_pwd.visibility = View.GONE
                area.visibility = View.GONE
                forget_pwd.visibility = View.GONE
            }
            REGISTER_EMAIL -> {
                switchTab(0)
                rv_sms.visibility = View.VISIBLE
                area.visibility = View.GONE
            }
            REGISTER_PHONE -> {
                switchTab(1)
                rv_sms.visibility = View.VISIBLE
                area.visibility = View.VISIBLE
            }
            FIND_PHONE -> {
                switchTab(1)
                area.visibility = View.VISIBLE
            }
            FIND_EMAIL -> {
                switchTab(0)
                area.visibility = View.GONE
            }
            FIND_PHONE_NEXT -> {
                rv_pe.visibility = View.GONE
                rv_sms.visibility = View.GONE
                rv_tab.visibility = View.GONE

                rv_pwd.visibility = View.VISIBLE
                rv_confirm.visibility = View.VISIBLE
                bt_login.text = getString(R.string.update_pwd)
            }
            FIND_EMAIL_NEXT -> {
                rv_pe.visibility = View.GONE
                rv_sms.visibility = View.GONE
                rv_tab.visibility = View.GONE

                rv_pwd.visibility = View.VISIBLE
                rv_confirm.visibility = View.VISIBLE
                bt_login.text = getString(R.string.update_pwd)
            }
            BIND_PHONE -> {
                switchTab(1)
                area.visibility = View.VISIBLE
                tv_big.text = getString(R.string.bind_phone)
            }
            BIND_EMAIL -> {
                switchTab(0)
                area.visibility = View.GONE
                tv_big.text = getString(R.string.bind_email)
            }
            else -> {
            }
        }
    }

    /**
     * type 1 切换手机tab
     * type 0 切换邮箱tab
     */
    private fun switchTab(type: Int) {
        // For the phone tab the left padding adds the area width plus 10; e.g. area 120 px and
        // padding 16 give 146. The email tab hides area and uses the padding alone.
        when (type) {
            0 -> {
                login_email.setBackgroundResource(R.drawable.drawable_tab)
                login_phone.setBackgroundResource(0)
                tv_tab_email.setTextColor(resources.getColor(R.color.white))
                tv_tab_phone.setTextColor(resources.getColor(R.color.color9))
                iv_phone.setImageResource(R.drawable.icon_login_phone_gray)
                iv_email.setImageResource(R.drawable.icon_login_email_white)
                tl_phone.hint = getString(R.string.email)
                edit_pe.setHint(R.string.email)
                edit_pe.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                edit_pe.setPadding(editPadding, editPaddingTop, 0, editPaddingBottom)
            }
            1 -> {
                login_phone.setBackgroundResource(R.drawable.drawable_tab)
                login_email.setBackgroundResource(0)
                tv_tab_phone.setTextColor(resources.getColor(R.color.white))
                tv_tab_email.setTextColor(resources.getColor(R.color.color9))
                iv_phone.setImageResource(R.drawable.icon_login_phone_white)
                iv_email.setImageResource(R.drawable.icon_login_email_gray)
                tl_phone.hint = getString(R.string.phone)
                edit_pe.setHint(R.string.phone)
                edit_pe.inputType = InputType.TYPE_CLASS_NUMBER
                edit_pe.setPadding(areaWidth + editPadding + 10, editPaddingTop, 0, editPaddingBottom)
            }
        }
        // Set after the visual switch so the next tv_sms click sends to the matching channel.
        emailOrPhone = type
    }

    /**
     * 去微信登录授权
     */
    private fun loginToWx() {
        // Asks the WeChat app for user-info authorization with the scope and state shown; the
        // result comes back outside this activity.
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_login"
        val api = WxUtil.api(this)
        api.sendReq(req)
    }

    override fun onStop() {
        super.onStop()
    }




    /**
     * Registers every result observer with this activity as owner, so updates arrive only while it
     * is active.
     */
    override fun liveData() {
        // After the cancellation is withdrawn, the login goes ahead with the fields as they are.
        mViewModel.returnCancelAccountResult.observe(this) {
            startLogin()
        }
        mViewModel.queryStatus.observe(this) {
            // cancelApply 1 means the account is pending cancellation: the dialog offers to
            // restore it before logging in, and declining only re-enables the button. Any other
            // value logs in directly.
            if (it?.cancelApply == 1) {
                ConfirmDialog.Builder(this)
                        .title(getString(R.string.tips))
                        .setCancelText("再想想")
                        .setConfirmText("恢复账号")
                        .message("账号已申请注销，您已被登出仅有15个工作日可撤销申请，过期则自动注销账号，要恢复该账号吗？")
                        .setNegativeButtonVisible(true)
                        .setPositive {
                            // Builds the account the same way as the bt_login handler:
                            // "areaCode-number" with type 1 for phone, the raw text with type 2
                            // otherwise.
                            val phone = pagerType == LOGIN_PHONE_PWD || pagerType == LOGIN_PHONE_CODE
                            mViewModel.returnCancelAccount(edit_pwd.text.toString(), if (phone) 1 else 2,
                                if (phone) "$areaCode-${edit_pe.text}" else edit_pe.text.toString())
                        }
                        .setNegative {
                            bt_login.isEnabled = true
                        }
                        .build()
                        .show()
            } else {
                startLogin()
            }
        }
        mViewModel.login.observe(this) {
            // Third-party logins never disabled bt_login, so only form logins re-enable it. A
            // non-null result then fetches user info.
            if (pagerType != WE_CHAT && pagerType != FACEBOOK && pagerType != GOOGLE) {
                bt_login.isEnabled = true
            }
            it?.let {
                mViewModel.getUserInfo()
            }
        }
        mViewModel.info.observe(this) {
            // The User from the server is given the token stored in Sp; only a non-null account
            // leads to saving and loginOK, otherwise a network error toast is shown.
            it.token = Sp.token
            it.account?.let { it1 ->
                saveUserInfo(it)
                loginOK()
            } ?: MyToast.show(MyApplication.context.getString(R.string.net_error_tips))
        }
        GlobalVar.loginCode.observe(this) {
            // null marks a failed WeChat authorization; the blank value set in initView is
            // ignored.
            if (it == null) {
                MyToast.show("WeChat Failed")
            } else if (it.isNotBlank()) {
                mViewModel.loginPlatform("weixin", it)
            }
        }
        // After registering, the app logs in with the same fields and logs an AppsFlyer
        // registration event tagged with the method; a null result re-enables the button.
        mViewModel.register.observe(this) {
            it?.let{
                MyToast.show(getString(R.string.register_success))
                firebaseEvent()
                val c = HashMap<String, Any>()
                when (pagerType) {
                    REGISTER_EMAIL -> {
                        mViewModel.loginEmail(edit_pe.text.toString(), edit_pwd.text.toString())
                        c.put("af_registration_method", "REGISTER_EMAIL")
                    }
                    REGISTER_PHONE -> {
                        mViewModel.loginPhonePwd(edit_pe.text.toString(), edit_pwd.text.toString(), areaCode)
                        c.put("af_registration_method", "REGISTER_PHONE")
                    }
                }
                AppsFlyerLib.getInstance().logEvent(applicationContext, "af_complete_registration", c)
            }?:run{
                bt_login.isEnabled = true

            }
        }
        // The button is re-enabled on every result; only a non-null result closes the screen.
        mViewModel.find.observe(this) {
            bt_login.isEnabled = true
            it?.let {
                MyToast.show(getString(R.string.pwd_update_success))
                finish()
            }
        }
        mViewModel.bind.observe(this) {
            bt_login.isEnabled = true
            it?.let {
                MyToast.show(getString(R.string.bind_success))
                finish()
            }
        }
        // null means sending failed, so tv_sms is made clickable again at once; otherwise the
        // countdown starts.
        mViewModel.code.observe(this) {
            if (it == null) {//未成功
                tv_sms.isEnabled = true
                tv_sms.setTextColor(resources.getColor(R.color.bg_selected))
            } else {
                countDown()
            }
        }
        // Updates the shown prefix only for non-null values; areaCode and area.text stay in step.
        mViewModel.ISOAreaCode.observe(this, object : Observer<String?>{
            override fun onChanged(t: String?) {
                if(t != null){
                    areaCode = t
                    area.text="+${t}"
                }
            }

        })
    }

    /**
     * Runs on a Timer thread, first after 100 ms and then every 1000 ms, and posts each tick to
     * the UI thread. Because time is incremented before subtracting, the first tick shows 59s; the
     * 60th tick shows resend, enables tv_sms and cancels the timer.
     */
    private fun countDown() {
        MyToast.show(getString(R.string.code_send_success))
        var time = 0
        val timer = Timer()
        codeTimer = timer
        timer.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    tv_sms.text = "${60 - ++time}s"
                    if (time == 60) {
                        tv_sms.text = getString(R.string.resend)
                        tv_sms.isEnabled = true
                        tv_sms.setTextColor(resources.getColor(R.color.bg_selected))
                        timer.cancel()
                    }
                }
            }
        }, 100, 1000)
    }

    //facebook登录回调方法
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The register branch needs both REQUEST_CODE and resultCode 18. Every other result goes
        // through the else branch: an area code is applied if a "code" extra is present, the
        // result is forwarded to Facebook, and request 1001 is read as Google sign-in.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == 18) {
            val type = data?.getIntExtra("type", 9)
            val sexType = data?.getIntExtra("sex", 0)
            val nickname = data?.getStringExtra("nickname")
            val birthday = data?.getStringExtra("birthday")
            MyLog.d(this, "type 是 $type  sexType 是 $sexType  nickname 是 $nickname birthday 是 $birthday")
            when (type) {
                9 -> {
                    mViewModel.registerPhone(edit_pe.text.toString(), edit_pwd.text.toString(), edit_code.text.toString(),areaCode, nickname.toString(), sexType.toString(), birthday.toString())
                }
                else -> {
                    mViewModel.registerEmail(edit_pe.text.toString(), edit_pwd.text.toString(), edit_code.text.toString(),nickname.toString(), sexType.toString(), birthday.toString())
                }
            }
        } else {
            val string = data?.getStringExtra("code")
            if (string.isNullOrEmpty()) {

            } else {
                // The padding is recomputed after a post because the new prefix text changes
                // area's measured width.
                area.text = "+${string}"
                areaCode = string
                rv_pe.post {
                    //原来的padding= edit_pe.paddingStart，再加上area的宽度
                    areaWidth = area.width
                    edit_pe.setPadding(areaWidth + editPadding + 10, editPaddingTop, 0, editPaddingBottom)

                }
            }
            // Forwarded for every result outside the register branch; the Facebook callback set in
            // the login_fb listener only receives results through this call.
            mCallbackManager.onActivityResult(requestCode, resultCode, data)

            // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
            if (requestCode == 1001) {
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            }
        }
    }

    /**
     * Only the four login modes send a request; any other pagerType does nothing here.
     */
    private fun startLogin() {
        when (pagerType) {
            LOGIN_PHONE_PWD -> {
                mViewModel.loginPhonePwd(
                    edit_pe.text.toString(),
                    edit_pwd.text.toString(),
                    areaCode
                )
            }
            LOGIN_PHONE_CODE -> {
                mViewModel.loginPhoneCode( edit_pe.text.toString(), edit_code.text.toString(), areaCode)
            }
            LOGIN_EMAIL_PWD -> {
                mViewModel.loginEmail(edit_pe.text.toString(), edit_pwd.text.toString())
            }
            LOGIN_EMAIL_CODE -> {
                mViewModel.loginEmailCode(edit_pe.text.toString(), edit_code.text.toString())
            }
        }
    }

    /**
     * 已登录过账号，保存本地
     */
    private fun saveUserInfo(userInfo: User) {
        // Keeps a JSON list of users under "userInfoList". An account already in the list is kept
        // unchanged, so newer data for it is not stored; e.g. logging in twice as the same account
        // leaves a single entry.
        val userInfoList = Sp.getString("userInfoList")
        if (userInfoList.isBlank()) {
            val list = ArrayList<User>()
            list.add(userInfo)
            Sp.putString("userInfoList", GsonUtils.toJson(list))
        } else {
            val list = GsonUtils.fromJson<java.util.ArrayList<User>>(userInfoList, object : TypeToken<List<User?>?>() {}.type)
            var isHave = false
            list.forEach {
                if (it.account == userInfo.account) {
                    isHave = true
                }
            }
            if (!isHave) {
                list.add(userInfo)
            }
            Sp.putString("userInfoList", GsonUtils.toJson(list))
        }
    }

    /**
     * 登录成功后的操作,统一销毁当前Activity，告诉whereFrom登录成功
     */
    private fun loginOK() {
        // size is the index of the top of activityStack, which is finished. In the register flow,
        // the entry below it is also finished when one exists, such as the login instance that
        // opened this register instance.
        firebaseEvent()
        val activityStack = MyApplication.activityStack
        val size = activityStack.size - 1
        setResult(Activity.RESULT_OK)
        // A "force_out" launch sends the user to MainActivity, since the top of the stack is
        // finished right after.
        if (intent.getBooleanExtra("force_out", false)){
            startActivity(Intent(this, MainActivity::class.java))
        }
        activityStack[size].finish()
        if(size!= 0 && enterType == 1){
            activityStack[size-1].finish()
        }
        // AppsFlyer 事件统计
        AppsFlyerLib.getInstance().logEvent(applicationContext, "af_login", null)
    }

    /**
     * 统计事件
     */
    private fun firebaseEvent() {
        // Logs only when both names are known: e.g. the find and bind flows, or modes such as
        // FIND_PHONE, produce blank values and no event.
        var eventName = ""
        when (enterType) {
            0 -> eventName = FirebaseAnalytics.Event.LOGIN
            1 -> eventName = FirebaseAnalytics.Event.SIGN_UP
        }
        var method = ""
        when (pagerType) {
            LOGIN_EMAIL_PWD, LOGIN_EMAIL_CODE, REGISTER_EMAIL -> method = "Email"
            LOGIN_PHONE_PWD, LOGIN_PHONE_CODE, REGISTER_PHONE -> method = "Phone"
            WE_CHAT -> method = "WeChat"
            FACEBOOK -> method = "Facebook"
            GOOGLE -> method = "Google"
        }
        if (eventName.isNotBlank() && method.isNotBlank()) {
            FirebaseAnalytics.getInstance(this).logEvent(eventName) {
                param(FirebaseAnalytics.Param.METHOD, method)
            }
        }
    }

    /**
     * Shows the agreement prompt as a side effect when the box is unchecked, so callers only need
     * to stop on false.
     */
    fun CheckBox.isAgreeChecked(): Boolean {
        val check = isChecked
        if (!check) {
            MyToast.show(getString(R.string.agree_protocol))
        }
        return check
    }

    // 邮箱格式不正确时提示并回调 valid
    private inline fun isValidEmail(valid: (Boolean) -> Unit) {
        // valid is called only on a mismatch and always receives false; callers ignore the value
        // and use the call to leave their handler.
        val matches = Patterns.EMAIL_ADDRESS.matcher(edit_pe.text.toString()).matches()
        if (!matches) {
            MySnackBar.show(edit_pe, getString(R.string.prompt_email))
            valid(matches)
        }
    }

    /**
     * Public with a single View parameter, the shape a layout onClick handler needs; it opens the
     * service terms page in WebActivity.
     */
    fun service(view: View) {
        launch<WebActivity>(
            "url" to buildUrl("cms/detail/6.html"),
            "title" to getString(R.string.service_protocol),
        )
    }

    /**
     * Opens the privacy page the same way, using a different cms path and title.
     */
    fun privacy(view: View) {
        launch<WebActivity>(
            "url" to buildUrl("cms/detail/5.html"),
            "title" to getString(R.string.privacy_protocol),
        )
    }

    /**
     * Google登录
     */
    private lateinit var mGoogleSignInClient: GoogleSignInClient

    /**
     * Requests a server auth code rather than an ID token; handleSignInResult sends that code on
     * to loginPlatform.
     */
    private fun initGoogle() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestServerAuthCode(HyperV.googleSignIn())
            .build()

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException for a failed sign-in, which the catch below only logs,
            // leaving bt_login and pagerType as they were.
            val account = completedTask.getResult(ApiException::class.java)!!

            val web_client_id = account.serverAuthCode
            MyLog.d(this, "email ${account.email}")
            // The server auth code, not the email, is what the server receives under the platform
            // name "google".
            mViewModel.loginPlatform("google", web_client_id!!)
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            MyLog.d(this, "signInResult:failed code=" + e.statusCode)
        }
    }

    /**
     * Cancels a running countdown so the timer no longer posts to this activity. With no token and
     * an empty stack, checkMainActivity runs, and the shared openActivity flag is reset.
     */
    override fun onDestroy() {
        super.onDestroy()
        codeTimer?.cancel()
        if (Sp.token.isBlank() && MyApplication.activityStack.size == 0) {
            checkMainActivity()
        }
        openActivity = false
    }
}
