/*
 * Shows the login chooser screen and turns each sign-in route into either a call to the view
 * model's loginPlatform or a start of MultipleLoginActivity with a type extra. Phone and email
 * taps must first pass the agreement check box. Facebook goes through the hidden LoginButton and
 * CallbackManager, WeChat through an authorization request whose code arrives in
 * GlobalVar.loginCode, and Google through a sign-in intent answered in onActivityResult.
 * initFacebook and initGoogle run in onCreate before any button can be tapped, because the
 * handlers use what they build. When the login or info LiveData emits, loginOK opens MainActivity
 * on first use and finishes the last activity in the application stack.
 */
package tv.amm.app.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.io.Serializable
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.config.Constants
import tv.amm.app.network.buildUrl
import tv.amm.app.network.cutoutView
import tv.amm.app.network.fullLayout
import tv.amm.app.tag.GlobalVar
import tv.amm.app.ui.main.MainActivity
import tv.amm.app.ui.web.WebActivity
import tv.amm.app.util.MyLog
import tv.amm.app.util.MySnackBar
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp
import tv.amm.app.util.WxUtil
import tv.amm.app.util.fastClick
import tv.amm.cpp.HyperV

class LoginParentActivity : BaseActivity<tv.amm.app.data.vm.LoginViewModel>() {
    /**
     * Created in initFacebook. onActivityResult forwards every result to it, using a null-safe
     * call, so that the Facebook login callback can fire.
     */
    var callbackManager: CallbackManager? = null
    /**
     * Built by initGoogle during onCreate. The Google button handler and its sign-out both depend
     * on it being set first.
     */
    private lateinit var mGoogleSignInClient: GoogleSignInClient

    var finishTime: Int = 0

    override fun getLayout(): Int {
        return R.layout.activity_login_parent
    }

    override fun initView() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fullLayout(this)
        val headRy: RelativeLayout = findViewById(R.id.ry_head)
        cutoutView(headRy)
        findViewById<ImageView>(R.id.close).setOnClickListener {
            finish()
        }

        // The skip button replaces the close button only while FIRST_OPEN is still true and
        // Constants.isJump is false. FIRST_OPEN defaults to true when it was never stored, and
        // loginOK clears it.
        if (Sp.getBool("FIRST_OPEN", true) && !Constants.isJump) {
            findViewById<QMUIRoundButton>(R.id.jump).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.close).visibility = View.GONE
        }
        findViewById<QMUIRoundButton>(R.id.jump).setOnClickListener {
            // Setting isJump keeps the skip button hidden the next time this screen is built. This
            // activity itself stays open.
            Constants.isJump = true
            startActivity(Intent(this, MainActivity::class.java))
        }
        // 手机号
        findViewById<ImageView>(R.id.login_phone).setOnClickListener {
            // isAgreeChecked shows its own toast when the agreement box is unchecked, so the handler
            // only has to return.
            if (!findViewById<CheckBox>(R.id.check).isAgreeChecked()) return@setOnClickListener
            // Type 4 here and type 6 in the email handler pick the route inside
            // MultipleLoginActivity. Both routes send enter_type 0 as a Serializable extra.
            startActivity<MultipleLoginActivity>(
                "type" to 4,
                "enter_type" to 0,
            )
        }

        // email
        findViewById<ImageView>(R.id.login_email).setOnClickListener {
            if (!findViewById<CheckBox>(R.id.check).isAgreeChecked()) return@setOnClickListener
            startActivity<MultipleLoginActivity>(
                "type" to 6,
                "enter_type" to 0,
            )
        }

        findViewById<RelativeLayout>(R.id.login_fb).setOnClickListener {
            // A still-valid token is logged out first so that the performClick below starts a
            // fresh Facebook login rather than acting on the current session.
            AccessToken.getCurrentAccessToken()?.also {
                if (!it.isExpired) {
                    LoginManager.getInstance().logOut()
                }
            }
            findViewById<LoginButton>(R.id.login_button).performClick()
        }

        // 微信
        findViewById<RelativeLayout>(R.id.login_wx).setOnClickListener {
            // The old observer is removed and the value reset to empty before observing again. A
            // code left from an earlier attempt is therefore ignored, since blank values are
            // skipped, and repeated taps do not stack observers that would each call
            // loginPlatform.
            GlobalVar.loginCode.removeObservers(this)
            GlobalVar.loginCode.value = ""
            GlobalVar.loginCode.observe(this) {
                if (!it.isNullOrBlank()) {
                    mViewModel.loginPlatform("weixin", it)
                }
            }
            loginToWx()
        }

        val start = SpannableString(findViewById<TextView>(R.id.service).text.toString())
        val end = SpannableString(findViewById<TextView>(R.id.privacy).text.toString())
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {

            }
        }
        val colorSpan = ForegroundColorSpan(resources.getColor(R.color.white))

        // 参数一：ClickableSpan字体点击事件；参数二：设置字体开始处；参数三：设置字体结尾处
        start.setSpan(clickableSpan, 0, start.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        start.setSpan(colorSpan, 0, start.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        end.setSpan(clickableSpan, 0, end.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        end.setSpan(colorSpan, 0, end.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.service).text = start
        findViewById<TextView>(R.id.privacy).text = end

        initFacebook()
        initGoogle()
        findViewById<RelativeLayout>(R.id.login_google).fastClick {
            val lastAccount = GoogleSignIn.getLastSignedInAccount(this)
            // For a remembered Google account, the sign-in intent is started only inside the
            // completion listener, after signOut has finished, so the user chooses an account
            // again.
            if (lastAccount != null) {
                mGoogleSignInClient.signOut().addOnCompleteListener(this) {
                    val signInIntent = mGoogleSignInClient.signInIntent
                    // onActivityResult matches request code 1001 to send the result to
                    // handleSignInResult.
                    startActivityForResult(signInIntent, 1001)
                }
                MyLog.d(
                    this,
                    "email = " + lastAccount.email
                )

            } else {
                val signInIntent = mGoogleSignInClient.signInIntent
                startActivityForResult(signInIntent, 1001)
            }
        }

    }

    // Starts T with every pair put into the intent as a Serializable extra
    private inline fun <reified T : Activity> startActivity(vararg params: Pair<String, Any>) {
        // Every value must be Serializable, or the cast below throws ClassCastException. hashMapOf
        // keeps the last pair when keys repeat.
        val map = hashMapOf(*params)
        val intent = Intent(this, T::class.java)
        for (key in map.keys) {
            intent.putExtra(key, map[key] as Serializable)
        }
        startActivity(intent)
    }

    fun service(view: View) {
        // The View parameter fits the signature that an XML onClick handler needs. The page opens
        // in WebActivity with a localized title.
        val url = buildUrl("cms/detail/6.html")
        startActivity<WebActivity>(
            "url" to url,
            "title" to getString(R.string.service_protocol)
        )
    }

    fun privacy(view: View) {
        val url = buildUrl("cms/detail/5.html")
        startActivity<WebActivity>(
            "url" to url,
            "title" to getString(R.string.privacy_protocol)
        )
    }

    fun CheckBox.isAgreeChecked(): Boolean {
        val agreed = isChecked
        if (!agreed) {
            MyToast.show(getString(R.string.agree_protocol))
        }
        return agreed
    }

    override fun liveData() {
        // A non-null result with NEED_LOGIN true (default false) fetches the user info first, and
        // the info observer then calls loginOK. Otherwise loginOK runs at once. A null result only
        // shows a generic snackbar.
        mViewModel.login.observe(this) {
            if (it != null) {
                MyLog.d(this, it.toString())
                if (Sp.getBool("NEED_LOGIN", false)) {
                    mViewModel.getUserInfo()
                } else {
                    loginOK()
                }
            }
            if (it == null) {
                MySnackBar.show(findViewById(android.R.id.content), "Oooops")
            }
        }

        // Any emission, null included, ends the login flow.
        mViewModel.info.observe(this) {
            loginOK()
        }
    }

    private fun loginToWx() {
        val req = SendAuth.Req()
        //应用授权作用域，如果需要多个，用","分割，此处只写"snsapi_userinfo"即可
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_login" //用于保持请求和回调的状态，授权请求或原样带回,可任意设置
        // 3.向微信终端发送授权申请
        WxUtil.api(this).sendReq(req)
    }

    private fun initGoogle() {
        // Requesting a server auth code makes the returned account carry serverAuthCode, which
        // handleSignInResult passes to loginPlatform as the Google credential.
        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(HyperV.googleSignIn())
                .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    private fun initFacebook() {
        callbackManager = CallbackManager.Factory.create()
        // Only the email permission is requested. On success the raw access token string goes to
        // loginPlatform under the platform name facebook.
        findViewById<LoginButton>(R.id.login_button).setPermissions("email")
        findViewById<LoginButton>(R.id.login_button)
            .registerCallback(callbackManager!!, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    MyLog.d(this, "onSuccess")
                    MyLog.d(this, loginResult.accessToken.toString())
                    MyLog.d(this, loginResult.accessToken.userId)
                    mViewModel.loginPlatform("facebook", loginResult.accessToken.token)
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
     * Fetches the user's own Graph profile asynchronously and only logs the name, id and picture
     * URL. Nothing is returned or stored.
     */
    fun getFacebookInfo(accessToken: AccessToken) {
        accessToken.userId
        val request = GraphRequest.newMeRequest(
            accessToken,
            GraphRequest.GraphJSONObjectCallback { `object`, response ->
                if (`object` != null) {
                    MyLog.d(this, `object`.toString())
                    MyLog.d(this, `object`.optString("name"));
                    MyLog.d(this, `object`.optString("id"));
                    `object`.optJSONObject("picture")?.also { o ->
                        val d = o.optJSONObject("data")
                        MyLog.d(this, d.optString("url"))
                        val url = d.optString("url")

                    }

                }
            })
        request.executeAsync()
    }


    private fun loginOK() {
        // MainActivity is opened only on the first successful login. FIRST_OPEN is then cleared,
        // so later logins just close the login screen.
        if (Sp.getBool("FIRST_OPEN", true)) {
            startActivity(Intent(this, MainActivity::class.java))
            Sp.putBool("FIRST_OPEN", false)
        }
        // Finishes the last entry of MyApplication.activityStack, which is not necessarily this
        // instance.
        MyApplication.activityStack[MyApplication.activityStack.lastIndex].finish()
    }

    override fun onBackPressed() {
        // When other activities sit below, back works as usual. As the only activity, it sets
        // isJump and opens MainActivity instead of just closing the app.
        if (MyApplication.activityStack.size > 1) {
            super.onBackPressed()
        } else {
            finish()
            Constants.isJump = true
            startActivity(Intent(this, MainActivity::class.java))
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to the Facebook callback manager first. The Google branch below reacts
        // only to request code 1001.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult rethrows a failed sign-in as ApiException, and the catch below logs only
            // its status code.
            val account = completedTask.getResult(ApiException::class.java)!!
            val serverAuthCode: String? = account.serverAuthCode
            MyLog.d(this, "email " + account.email)
            mViewModel.loginPlatform("google", serverAuthCode!!);
        } catch (e: ApiException) { // The ApiException status code indicates the detailed failure reason.
            MyLog.d(this, "signInResult:failed code=" + e.statusCode)
        }
    }

}
