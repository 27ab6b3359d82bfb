/*
 * Shows the launch screen, optionally counts down an advertisement from LaunchModel, and then
 * leaves for MainActivity through adjustment(). initView starts the ad request and sets the
 * language and device id that CommonInterceptor sends. liveData either starts a one-second RxTimer
 * countdown or routes at once when no banner arrives. adjustment always runs its routing inside
 * cutout(), which on API 28+ records the display cutout once before continuing, and the routing
 * ends by finishing this activity. Tapping the ad cancels the timer and sets isJump, so onResume
 * routes when the user comes back.
 */
package tv.amm.app.ui.launch

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.DisplayCutout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tencent.mm.opensdk.openapi.IWXAPI
import me.jessyan.autosize.internal.CancelAdapt
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.config.Constants
import tv.amm.app.data.entity.BannerBean
import tv.amm.app.data.vm.LaunchModel
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.fullLayout
import tv.amm.app.network.imageUrl
import tv.amm.app.network.startActivity
import tv.amm.app.network.interceptor.CommonInterceptor
import tv.amm.app.router.Router
import tv.amm.app.ui.main.MainActivity
import tv.amm.app.util.MyLog
import tv.amm.app.util.RxTimer
import tv.amm.app.util.Sp
import tv.amm.app.util.WxUtil
import tv.amm.app.widget.LoadTextView

class LaunchActivity : BaseActivity<LaunchModel>(), CancelAdapt {


    var bannerBean: BannerBean? = null
    private var api: IWXAPI? = null


    override fun liveData() {

        mViewModel.advs.observe(this, { list ->
            networkTimer.interval {
                findViewById<TextView>(R.id.time).text = "${carouselTime - it.toInt()}s ｜ " + resources.getString(R.string.alivc_adv_video_tips)
                if (it.toInt() == carouselTime) {
                    findViewById<TextView>(R.id.time).visibility = View.GONE
                    adjustment()
                }
            }

            if (!list.isNullOrEmpty()) {
                findViewById<TextView>(R.id.time).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.adv).visibility = View.VISIBLE

                // Only the first banner is shown, and its carouselTime replaces the default of 5
                // seconds.
                bannerBean = list[0]
                carouselTime = bannerBean!!.carouselTime
                GlideApp.with(findViewById<ImageView>(R.id.adv)).load(imageUrl(bannerBean!!.imgUrl)).placeholder(R.color.transparent).into(findViewById(R.id.adv))
            } else {
                adjustment()
            }
        })

    }

    override fun initView() {
        findViewById<ImageView>(R.id.adv).visibility = View.GONE

        mViewModel.advertisement()


        fullLayout(this)
        // Activities are compared by simple class name, so any other activity already on the stack
        // makes this one finish. return@map only ends the lambda for that element, so iteration
        // goes on over the rest of the stack.
        MyApplication.activityStack.map {
            MyLog.d(this, it.javaClass.simpleName)
            if (it.javaClass.simpleName != "LaunchActivity") {
                finish()
                return@map
            }
        }


        findViewById<ImageView>(R.id.adv).setOnClickListener {
            // The jump only happens when the banner has an address. isJump makes onResume call
            // adjustment once the user returns from the routed screen.
            if (bannerBean?.jumpAddress != null) {
                networkTimer.cancel()
                isJump = true
                Router.go(bannerBean?.jumpAddress!!, this)
            }
        }
        findViewById<TextView>(R.id.time).setOnClickListener {
            // Tapping the countdown skips the rest of the ad.
            networkTimer.cancel()
            adjustment()
        }

        findViewById<TextView>(R.id.copyright).text = getString(R.string.launch, getString(R.string.app_name))
        val locale = resources.configuration.locale
        var language = locale.language
        var country = locale.country
        // The locale is reduced to zh_CN, zh_HK or en_US. For example, fr_FR becomes en_US, zh_TW
        // becomes zh_HK and en_GB becomes en_US. The result is both stored in Sp and set on the
        // interceptor.
        if (language != "zh" && language != "en") {
            language = "en"
            country = "US"
        } else if (language == "zh") {
            if (country != "CN" && country != "HK") {
                country = "HK"
            }
        } else if (language == "en") {
            if (country != "US") {
                country = "US"
            }
        }
        Sp.putString("LANGUAGE_VALUE", "${language}_${country}")
        CommonInterceptor.LANGUAGE = "${language}_${country}"
        CommonInterceptor.DEVICE_ID = Settings.System.getString(contentResolver, Settings.System.ANDROID_ID)
    }


    var animation: AnimationDrawable? = null
    private val networkTimer = RxTimer()
    override fun getLayout(): Int {
        return R.layout.activity_launch
    }


    var carouselTime = 5


    var arg: Uri? = null
    override fun args() {
        super.args()
        // Deep-link data kept for routing in adjustment.
        arg = intent.data
    }

    fun adjustment() {
        cutout {
            // hasLogin is true when the stored token is null or blank. While FIRST_OPEN is still
            // true (the default when unset), a non-blank token clears the flag. Once the flag is
            // false, hasLogin is forced false. So the first branch runs only while FIRST_OPEN
            // stays true and no token exists.
            var hasLogin = Sp.token.isNullOrBlank()
            val getBool = Sp.getBool("FIRST_OPEN", true)
            if (getBool) {
                if (!hasLogin)
                    Sp.putBool("FIRST_OPEN", false)
            } else {
                hasLogin = false
            }
            when (hasLogin) {
                true -> {
                    this.startActivity<MainActivity>("arg" to arg?.toString())
                    this.startActivity<MultipleLoginActivity>()

                }
                false -> {


                    // A message link passed in the "ext" extra is stashed in Constants for later
                    // screens instead of being routed here.
                    val extra = intent.getStringExtra("ext")
                    if (extra != null && extra.startsWith("amm://app/message")) {
                        Constants.isOpenMessage = true
                        Constants.openMessage = extra
                    }

                    this.startActivity<MainActivity>("arg" to arg?.toString())
                    // The deep link is routed after MainActivity is started, so it opens on top of
                    // it.
                    if (arg != null && !arg.toString().isNullOrBlank())
                        Router.go(arg.toString(), this)
                }
            }

            findViewById<LoadTextView>(R.id.textAnim)?.animState()
            finish()
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops a late tick from calling adjustment after destroy.
        networkTimer.cancel()
    }

    /**
     * Stops the animation, recycles every bitmap frame, detaches the frame and drawable callbacks,
     * then requests a GC.
     */
    private fun tryRecycleAnimationDrawable(animationDrawables: AnimationDrawable) {
        animationDrawables.stop()
        for (i in 0 until animationDrawables.numberOfFrames) {
            val drawable = animationDrawables.getFrame(i)
            if (drawable is BitmapDrawable) {
                val bitmap = drawable.bitmap
                bitmap.recycle()
            }
            drawable.callback = null
        }
        animationDrawables.callback = null
        System.gc()
    }

    var isJump = false
    override fun onResume() {
        super.onResume()
        if (isJump) adjustment()
    }

    private fun regToWx() {
        // The app id is registered now and again each time the refresh broadcast arrives.
        api = WxUtil.api(this)

//将应用的appId注册到微信
        api?.registerApp(Constants.APP_ID)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(p0: android.content.Context?, p1: Intent?) {
                //将该app注册到微信
                api?.registerApp(Constants.APP_ID)
            }
        }
        //建议动态监听微信启动广播进行注册到微信
        registerReceiver(receiver, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
    }

    private fun initLanguage() {
        // -1 means no stored choice. Then zh_CN maps to 0, other zh locales to 1, and any other
        // language to 2. A stored value is written back unchanged.
        var language = Sp.getInt("LANGUAGE", -1)
        val languageName = resources.configuration.locale.language //获取系统语言
        val country = resources.configuration.locale.country //获取系统国家
        if (language == -1) {
            if (languageName == "zh") {
                if (country == "CN") {
                    language = 0
                } else {
                    language = 1
                }
            } else {
                language = 2
            }
        }
        Sp.putInt("LANGUAGE", language)
    }


    // Records the display cutout once on first launch, then runs observer
    private fun cutout(observer: () -> Unit) {

        // init_cutout makes the measurement happen once. Later runs, and devices below API 28,
        // call observer synchronously.
        val hasDisplayCutout = Sp.getBool("init_cutout", false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !hasDisplayCutout) {
            // Posting to the decor view defers the read until after layout, when rootWindowInsets
            // can be non-null. observer runs inside the post whether or not a cutout was found.
            window.decorView.post {
                var displayCutout: DisplayCutout? = null

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val windowInsets = window?.decorView?.rootWindowInsets
                    if (windowInsets != null) {
                        displayCutout = windowInsets.displayCutout
                    }
                }

                if (displayCutout != null) {
                    // 如果是全面屏幕则安全区域高度大于0
                    val safeInsetTop = displayCutout.safeInsetTop
                    // CUT_OUT and SAFE_TOP are only written when a cutout exists, so devices
                    // without one keep whatever defaults readers use.
                    Sp.putBool("CUT_OUT", true)
                    Sp.putInt("SAFE_TOP", safeInsetTop)
                    Log.d("LoginParentActivity", "safeTop: $safeInsetTop")
                }

                Sp.putBool("init_cutout", true)
                observer()
            }
        } else observer()


    }

}
