/*
 * Hosts the app's bottom-navigation shell. Five tab fragments are created lazily into one
 * container, and a switch hides all the others and shows the chosen one. Server configuration
 * observed in liveData decides which tabs are visible and which is the default, then runs an
 * optional upgrade flow, a one-time announcement and a profile-completeness check, in that order.
 * Event-bus messages, a deep link and values stored in Sp can also move the selected tab,
 * sometimes after a 500 ms delay. At startup a billing client connects, and purchased in-app items
 * are reported to the server and consumed.
 */
package tv.amm.app.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.blankj.utilcode.util.GsonUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.android.tpush.XGPushManager
import com.tencent.tpns.baseapi.core.net.HttpRequestCallback
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.launch
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.config.Constants
import tv.amm.app.data.entity.PlatformNotice
import tv.amm.app.data.entity.TencentVodConfig
import tv.amm.app.data.vm.MainViewModel
import tv.amm.app.im.IMTool
import tv.amm.app.listener.ClickListener
import tv.amm.app.network.fullLayout
import tv.amm.app.network.interceptor.CommonInterceptor
import tv.amm.app.router.Router
import tv.amm.app.tag.GlobalVar
import tv.amm.app.ui.dialog.LogoutDialog
import tv.amm.app.ui.dynamic.CommunityFragment
import tv.amm.app.ui.home.MainFragment
import tv.amm.app.ui.home.MessageFragment
import tv.amm.app.ui.me.MeFragment
import tv.amm.app.ui.news.NewsFragment
import tv.amm.app.ui.play.manager.VideoTouManager
import tv.amm.app.ui.transform.ContainerTransformConfigurationHelper
import tv.amm.app.util.AppUpdateUtil
import tv.amm.app.util.MyLog
import tv.amm.app.util.MySnackBar
import tv.amm.app.util.MyToast
import tv.amm.app.util.NetworkUtils
import tv.amm.app.util.Sp
import tv.amm.app.util.StringUtil
import tv.amm.app.widget.CustomViews

class MainActivity : BaseActivity<MainViewModel>(), PurchasesUpdatedListener {

    /**
     * Each tab fragment stays null until its tab is first selected; after that it is only hidden
     * or shown, never removed, so its state survives tab switches.
     */
    private var liveFragment: MainFragment? = null
    private var msgFragment: MessageFragment? = null
    private var meFragment: MeFragment? = null
    private var newsFragment: NewsFragment? = null
    private var communityFragment: CommunityFragment? = null
    private var mainFragment:MainFragment? = null
    private var transaction: FragmentTransaction? = null
    /**
     * Set once an in-app APK download starts; while it is true, a later config emission only shows
     * a toast instead of downloading again.
     */
    var isUpgrade=false
    private var unText: TextView? = null
    private var permission = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
    /**
     * Created in queryCache during initView; consumePurchase dereferences it with !!, so it must
     * run after that.
     */
    var billingClient: BillingClient? = null

    override fun getLayout(): Int {
        return R.layout.activity_main
    }

    /**
     * Time of the previous back press in milliseconds; onBackPressed compares against it so that
     * two presses within 2000 ms are needed to quit.
     */
    private var _last: Long = 0

    /**
     * The getter builds a new helper on every read, so onCreate stores one instance in the
     * companion field for other code to reach.
     */
    private val containerTransformConfigurationHelper: ContainerTransformConfigurationHelper
        get() = ContainerTransformConfigurationHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before the content view is set, which is why these
        // calls come before super.onCreate.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        window.setSharedElementsUseOverlay(false)
        super.onCreate(savedInstanceState)

        configurationHelper = containerTransformConfigurationHelper

        mViewModel.getAssumeRole()
    }

    companion object {

        /**
         * Shared static reference, assigned in onCreate and cleared in onDestroy.
         */
        var configurationHelper: ContainerTransformConfigurationHelper? = null

        // The pending recharge request and its kind; a custom recharge is not reported here.
        var REQUEST_ID: String? = null
        /**
         * Compared against BUY_TYPE_CUSTOM in handlePurchase; any other value allows the server
         * report when REQUEST_ID is set.
         */
        var BUY_TYPE = 0
        const val BUY_TYPE_CUSTOM = 1
    }

    /**
     * Order matters here: initNavigation selects the default item before the selection listener is
     * attached, so that first selection only marks the menu item and creates no fragment.
     * queryCache starts billing before any purchase can be handled.
     */
    override fun initView() {
        fullLayout(this)
        queryCache()
        initNavigation()
        initConfig()


        // Clears the leftover live tag and stored ids; if a room account is still recorded from an
        // earlier session, that live is ended with type 2.
        GlobalVar.liveTagType = ""
        Sp.putString("dataId", "")
        Sp.putString("groupId", "")
        if (Sp.roomAccount != 0) {
            mViewModel.endLive(Sp.roomAccount.toLong(), 2)
        }
        mViewModel.getGifts(this)

        transaction = supportFragmentManager.beginTransaction()
        // Returning true keeps the tapped item highlighted; this listener is what turns a
        // selection into a fragment switch.
        navigation.setOnNavigationItemSelectedListener {
            onTabSelected(it.itemId)
            true
        }
        // Logged-in users land on home, which overrides the stored default chosen in
        // initNavigation.
        if (Sp.account.isNotBlank()) {
            navigation.selectedItemId = R.id.home
        }

        if (Constants.isOpenMessage && Sp.account.isNotBlank()) {
        }

        // Value 1 switches to the live tab after 500 ms and tags it "programTable"; other values
        // are ignored. The explicit onTabSelected call repeats the switch, and an existing
        // fragment is only shown again.
        LiveEventBus.get("jump", Int::class.java).observe(this, Observer {
            if (it != null && it == 1) {
                Handler().postDelayed({
                    navigation.selectedItemId = R.id.live
                    onTabSelected(navigation.selectedItemId)

                    GlobalVar.liveTagMore.value = "programTable"
                    GlobalVar.liveTagType = "programTable"
                }, 500)
            }
        })

        // Same pattern as "jump", but for the home tab with the tag "come_soon".
        LiveEventBus.get("reserve", Int::class.java).observe(this, Observer {
            if (it != null && it == 1) {
                Handler().postDelayed({
                    navigation.selectedItemId = R.id.home
                    onTabSelected(navigation.selectedItemId)

                    GlobalVar.liveTagMore.value = "come_soon"
                    GlobalVar.liveTagType = "come_soon"
                }, 500)
            }
        })

        // Fires on any value. It ends a recorded live, shows the logout dialog, blanks the stored
        // tokens, account and IM credentials, then logs out of IM.
        LiveEventBus.get("logged_device", Int::class.java).observe(this, Observer {
            if (Sp.roomAccount != 0) {
                mViewModel.endLive(Sp.roomAccount.toLong(), 2)
            }
            LogoutDialog(this).show()

            Sp.putString("ACCESS_TOKEN", "")
            Sp.putString("REFRESH_TOKEN", "")
            Sp.putString("ACCOUNT", "")

            Sp.putString("TIM_ACCOUNT", "")
            Sp.putString("TIM_USERSIG", "")
            IMTool.logout()
        })

        mViewModel.getConfig()

        // The intent flag "language" opens the me tab, overriding the selections above.
        if (intent.getBooleanExtra("language", false)) {
            navigation.selectedItemId = R.id.me
        }


        // The floating view routes to the jump address from VideoTouManager; onResume shows it
        // only when that address is non-empty.
        customViews.setSwitchClickListener(object :ClickListener{
            override fun onClick() {
                Router.go(VideoTouManager.instance(this@MainActivity)?.getJumpAddress()!!,this@MainActivity)
            }

        })
    }

    /**
     * Builds one transaction per call. It adds the target fragment on first use, hides every other
     * existing fragment, shows the target, and commits allowing state loss so a switch after state
     * saving does not throw. Unknown ids return before the commit. Only home posts true on
     * "hidden"; every other tab posts false.
     */
    private fun onTabSelected(itemId: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        when (itemId) {
            R.id.community -> {
                if (communityFragment == null) {
                    val fragment = CommunityFragment()
                    communityFragment = fragment
                    transaction.add(R.id.frame, fragment)
                }
                liveFragment?.let { transaction.hide(it) }
                msgFragment?.let {  transaction.hide(it) }
                meFragment?.let { transaction.hide(it) }
                newsFragment?.let { transaction.hide(it) }
                mainFragment?.let { transaction.hide(it) }
                LiveEventBus.get<Boolean>("hidden").post(false)
                transaction.show(communityFragment!!)
            }
            R.id.home -> {
                if(mainFragment==null){
                    mainFragment = MainFragment.newInstance(0)
                    transaction.add(R.id.frame, mainFragment!!)
                }
                // A pending pageIndex from a deep link applies only when index matches this tab.
                // It is zeroed after use so a repeat selection does not apply it again. Example:
                // index 0 and pageIndex 2 call setPageIndex(mainFragment, 2), then pageIndex
                // becomes 0.
                if(index==0&&pageIndex!=0){
                    MainFragment.setPageIndex(mainFragment!!, pageIndex)
                    pageIndex=0
                }
                msgFragment?.let {  transaction.hide(it) }
                meFragment?.let { transaction.hide(it) }
                liveFragment?.let { transaction.hide(it) }
                newsFragment?.let { transaction.hide(it) }
                communityFragment?.let { transaction.hide(it) }
                LiveEventBus.get<Boolean>("hidden").post(true)
                transaction.show(mainFragment!!)
            }
            R.id.live -> {
                if (liveFragment == null) {
                    liveFragment = MainFragment.newInstance(1)
                    transaction.add(R.id.frame, liveFragment!!)
                }
                if(index==1&&pageIndex!=0){
                    MainFragment.setPageIndex(liveFragment!!, pageIndex)
                    pageIndex=0
                }
                communityFragment?.let { transaction.hide(it) }
                msgFragment?.let {  transaction.hide(it) }
                meFragment?.let { transaction.hide(it) }
                newsFragment?.let { transaction.hide(it) }
                mainFragment?.let { transaction.hide(it) }
                LiveEventBus.get<Boolean>("hidden").post(false)
                transaction.show(liveFragment!!)

                // The guide dialog appears only on the first live-tab visit; the "guide" flag is
                // stored right away.
                if(!Sp.getBool("guide",false)){
                    GuideDialog(this).show()
                    Sp.putBool("guide",true)
                }
            }
            R.id.me -> {
                if (meFragment == null) {
                    meFragment = MeFragment.newInstance()
                    transaction.add(R.id.frame, meFragment!!)
                }


                communityFragment?.let { transaction.hide(it) }
                msgFragment?.let {  transaction.hide(it) }
                liveFragment?.let { transaction.hide(it) }
                newsFragment?.let { transaction.hide(it) }
                mainFragment?.let { transaction.hide(it) }
                LiveEventBus.get<Boolean>("hidden").post(false)
                transaction.show(meFragment!!)

                mViewModel.getUserInfo()
            }
            R.id.message -> {
                //点击消息时进行登录
                if(Sp.token.isNullOrBlank()){
                    if (MultipleLoginActivity.openActivity) {
                        return
                    }
                    startActivity(Intent(this, MultipleLoginActivity::class.java))
                    MultipleLoginActivity.openActivity = true
                }

                if (msgFragment == null) {
                    msgFragment = MessageFragment()
                    transaction.add(R.id.frame, msgFragment!!)
                }
                liveFragment?.let { transaction.hide(it) }
                communityFragment?.let { transaction.hide(it) }
                meFragment?.let { transaction.hide(it) }
                mainFragment?.let { transaction.hide(it) }
                newsFragment?.let { transaction.hide(it) }
                LiveEventBus.get<Boolean>("hidden").post(false)
                transaction.show(msgFragment!!)
            }
            R.id.news -> {
                    if (newsFragment == null) {
                        newsFragment = NewsFragment()
                        transaction.add(R.id.frame, newsFragment!!)
                    }
                    liveFragment?.let { transaction.hide(it) }
                    msgFragment?.let {  transaction.hide(it) }
                    communityFragment?.let { transaction.hide(it) }
                    meFragment?.let { transaction.hide(it) }
                    mainFragment?.let { transaction.hide(it) }
                    LiveEventBus.get<Boolean>("hidden").post(false)
                    transaction.show(newsFragment!!)
            }
            else -> {
                return
            }
        }
        transaction.commitAllowingStateLoss()
    }


    /**
     * Registers the observers that react to view-model and global results; the profile check and
     * deep-link handling run once at the end.
     */
    override fun liveData() {
        mViewModel.endLive.observe(this, Observer {
            if (it != null) {
                // Any non-null end-live result clears the stored room live id.
                Sp.putInt("ROOM_LIVEID", 0)
            }
        })
        // Reset at each start so showInputDialog can show the profile dialog again in this
        // session.
        Sp.putBool("inputDialogIsShow", false)
        // Queues every gift of every group, skipping groups whose list is null, then starts one
        // download pass for the whole queue. A null or empty result does nothing.
        mViewModel.giftGroup.observe(this) {
            if (it == null || it.isEmpty())
                return@observe
            it.forEach { group ->
                if(group.giftList==null)
                    return@forEach
                group.giftList!!.forEach {gift->
                    mViewModel.setDownGiftList(gift)
                }
            }
            mViewModel.downloadGift()
        }

        mViewModel.configuration.observe(this) {
            if (it == null)
                return@observe
            // Persists server values in Sp for other screens; forceType also decides the upgrade
            // path below.
            Sp.putInt("forceType", it.forceType)
            Sp.putString("image_server", it.image_server)
            Sp.putString("feedback_url", it.feedback_url)
            Sp.putString("vote_draw_url", it.vote_draw_url)

            // The VOD config arrives as a JSON string; only its subAppId is kept.
            if (!it.tencent_vod_config.isNullOrBlank()) {
                val vodConfig = GsonUtils.fromJson(it.tencent_vod_config, TencentVodConfig::class.java)
                Sp.putInt("tencent_vod_config_appId", vodConfig.subAppId)
            }


            // index counts positions in the server menu list, not visible items, and that position
            // is what becomes Navigation_Default.
            if (!it.navigation_menu.isNullOrEmpty()) {
                var index = 0
                it.navigation_menu!!.forEach { menu ->
                    val show = menu.show
                    when (menu.menuCode) {
                        "home" -> {
                            // Visibility changes only when the new show flag differs from the
                            // stored one (default true), and then the new flag is stored. "msg"
                            // and "news" both drive menu item 3, so whichever comes later in the
                            // list decides it.
                            if (Sp.getBool(menu.menuCode, true) != show) {
                                navigation.menu.getItem(0).isVisible = show!!
                            }
                        }
                        "live" -> {
                            if (Sp.getBool(menu.menuCode, true) != show) {
                                navigation.menu.getItem(1).isVisible = show!!
                            }
                        }
                        "msg" -> {
                            if (Sp.getBool(menu.menuCode, true) != show) {
                                navigation.menu.getItem(3).isVisible = show!!
                            }
                        }
                        "news" -> {
                            if (Sp.getBool(menu.menuCode, true) != show) {
                                navigation.menu.getItem(3).isVisible = show!!
                            }
                        }
                        "my" -> {
                            if (Sp.getBool(menu.menuCode, true) != show) {
                                navigation.menu.getItem(4).isVisible = show!!
                            }
                        }
                    }
                    Sp.putBool(menu.menuCode,menu.show)

                    // The entry flagged index=true becomes the default tab; it is stored and
                    // selected at once. Example: flagged at list position 3 with the stored "news"
                    // flag true selects news, and with it false selects message. Positions past 4
                    // fall back to home.
                    if (menu.index == true) {
                        Sp.putInt("Navigation_Default", index)
                        var itemId = R.id.home
                        when (index) {
                            0 -> {
                                itemId = R.id.home
                            }
                            1 -> {
                                itemId = R.id.live
                            }
                            2 -> {
                                itemId = R.id.community
                            }
                            3 -> {
                                if(Sp.getBool("news",true)){
                                    itemId = R.id.news
                                }else{
                                    itemId = R.id.message
                                }
                            }
                            4 -> {
                                itemId = R.id.me
                            }
                        }
                        navigation.selectedItemId = itemId
                    }
                    index++
                }
            }

            if (it.appVersion != null) {
                MyLog.i(this,"---appVersion:${it.appVersion}")
                // Versions shorter than three characters, such as "2", are skipped.
                if (it.appVersion!!.length >= 3) {
                    val lv = it.appVersion!!
                    // installed version name
                    val lv1 = "1.8.2"

                    // An update is offered only when compareVersions(server value, installed
                    // value) returns a positive number.
                    if (!lv1.contains("/") && StringUtil.compareVersions(lv, lv1) > 0) {
                        if (!it.appUrl.isNullOrBlank()) {
                            // The in-app download needs network, an http URL containing ".apk" and
                            // forceType 2; every other case uses the store dialog below.
                            if (NetworkUtils.isNetworkAvailable()
                                    &&it.appUrl!!.startsWith("http")
                                    &&it.appUrl!!.contains(".apk")
                                    &&it.forceType==2) {
                                // Returning here also skips the announcement, the profile check
                                // and the helper fields further down for this emission.
                                if(isUpgrade){
                                    MyToast.show(getString(R.string.apk_download_middle))
                                    return@observe
                                }else{
                                    MyToast.show(getString(R.string.download_downloading))
                                    isUpgrade=true
                                    AppUpdateUtil.download(it.appUrl!!) {
                                        // The download callback can run after the user has moved
                                        // on, so the dialog is built on the activity from
                                        // MyApplication's stack rather than on this one. With an
                                        // empty stack nothing is shown. Confirming installs the
                                        // downloaded APK.
                                        val ctx = if (MyApplication.activityStack.size > 0) MyApplication.getActivity() else null
                                        val dialog = ctx?.let {
                                            UpgradeDialog(ctx,{
                                                installUpdate(it)
                                            })
                                        }
                                        dialog?.setData(it.appVersion!!, it.updateMsg, it.forceType==1)
                                        if (dialog != null && !dialog.isShowing) {
                                            dialog.show()
                                        }
                                    }
                                }
                            } else {
                                    // Confirming opens the store page for appUrl; dismissing
                                    // chains to the announcement, which in turn chains to the
                                    // profile check.
                                    val dialog = UpgradeDialog(this as Context,{
                                        transferToGooglePlay(it.appUrl!!)
                                    })
                                    dialog.setData(it.appVersion!!, it.updateMsg, it.forceType == 1)
                                    dialog.setOnDismissListener { _ ->
                                        showAnnouncement(it.platformNotice)
                                    }
                                    dialog.show()
                            }
                        }
                    }
                }
            }
            // Without a server version the announcement is shown directly. Otherwise the profile
            // check runs here, and it runs again after a store dialog and its announcement are
            // dismissed.
            if (it.appVersion.isNullOrBlank() || it.appVersion!!.isBlank()) {
                showAnnouncement(it.platformNotice)
            } else {
                // 检测用户信息是否完整
                checkUserInfoIsFull()
            }

            // Stores the helper account fields used for messaging; a null id or avatar is skipped.
            if (it.helper_msg != null) {
                if (it.helper_msg!!.accid != null)
                    Sp.putString("HelperIMAccount", it.helper_msg!!.accid!!)
                if (it.helper_msg!!.account != null)
                    Sp.putString("HelperAccount", it.helper_msg!!.account!!)
                Sp.putString("HelperNick", it.helper_msg!!.nickname)
                if (it.helper_msg!!.avatar != null)
                    Sp.putString("HelperAvatar", it.helper_msg!!.avatar!!)
            }

        }

        // Each new push token is sent to the server.
        GlobalVar.pushToken.observe(this) {
            mViewModel.bindPushToken(it)
        }

        GlobalVar.pushInitFail.observe(this){
            if(it){
                // After a push init failure the push log is uploaded and the flag is reset to
                // false, so this observer does not upload again for the same failure.
                XGPushManager.uploadLogFile(this, object : HttpRequestCallback {
                    override fun onSuccess(p0: String?) {

                    }

                    override fun onFailure(p0: Int, p1: String?) {
                        MyToast.show("push log fail")
                    }
                })
                GlobalVar.pushInitFail.value=false
            }
        }

        GlobalVar.imLoginStatus.observe(this,Observer {
            if(it!=null&&it==1){
                // After IM login, selecting the message tab and then the previous one again runs
                // the message branch of onTabSelected, which creates its fragment, and leaves the
                // user on the current tab.
                val selectedItemId=navigation.selectedItemId
                navigation.selectedItemId=R.id.message
                navigation.selectedItemId=selectedItemId
            }
        })

        // Also called from the config observer and after an announcement is dismissed.
        checkUserInfoIsFull()
        checkOneLink()
    }

    /**
     * Each call adds another observer on info, so later info updates are checked by every
     * registered observer. A profile counts as incomplete when the nickname is blank, sex is
     * neither 1 nor 2, birthday is 0 or country is blank. For example, sex 0 with everything else
     * set still opens the dialog.
     */
    private fun checkUserInfoIsFull() {
        mViewModel.info.observe(this, Observer {
            val nickIsNull = it.nickname.isBlank()// 是否未设置昵称
            val sexIsNull = when (it.sex) {       // 是否未设置性别
                1, 2 -> false
                else -> true
            }
            val dateIsNull = it.birthday == 0L   // 是否未设置生日
            val countryIsNull = it.country.isNullOrBlank() // 是否未设置国家

            if(nickIsNull || sexIsNull || dateIsNull || countryIsNull){
                showInputDialog()
            }
        })
    }

    /**
     * Accessors for the deep-link tab index and the in-tab page index that onTabSelected consumes.
     */
    fun getPageIndex(): Int {
        return pageIndex
    }

    fun setPageIndex(pageIndex: Int) {
        this.pageIndex = pageIndex
    }

    fun getIndex():Int{
        return index
    }

    fun setIndex(index:Int){
        this.index=index
    }

    private var index:Int=0
    private var pageIndex:Int=0
    /**
     * If GlobalVar.lived is set, this activity finishes at once. Otherwise a link such as
     * ?index=1&pageIndex=2 sets index 1 and pageIndex 2, then after 500 ms selects live, whose
     * branch applies page 2 and zeroes pageIndex. Without an index parameter, pageIndex is
     * ignored; a non-numeric value keeps the previous field.
     */
    private fun checkOneLink(){
        if(GlobalVar.lived){
            finish()
        }else{
            var data=intent.data
           if(data!=null) {
               if(data.getQueryParameter("index").isNullOrEmpty()){
                   return
               }
               if (!TextUtils.isEmpty(data.getQueryParameter("index"))) {
                   index = data.getQueryParameter("index")!!.toIntOrNull() ?: index
               }
               if (!TextUtils.isEmpty(data.getQueryParameter("pageIndex"))) {
                   pageIndex = data.getQueryParameter("pageIndex")!!.toIntOrNull() ?: pageIndex
               }

               Handler().postDelayed({
                   if(index==0){
                       navigation.selectedItemId = R.id.home
                   }else if(index==1){
                       navigation.selectedItemId = R.id.live
                   }else if(index==2){
                       navigation.selectedItemId = R.id.community
                   }else if(index==3){
                       // Slot 3 follows the stored "news" flag, as in the config observer.
                       if(Sp.getBool("news",true)){
                           navigation.selectedItemId = R.id.news
                       }else{
                           navigation.selectedItemId = R.id.message
                       }
                   }else if(index==4){
                       navigation.selectedItemId = R.id.me
                   }
                   onTabSelected(navigation.selectedItemId)
               },500)
           }
        }
    }

    /**
     * A null notice ends the chain without the profile check. A notice is shown only if its id
     * differs from the stored AnnouncementId (default -1) and its content is non-blank, and its id
     * is stored so it is shown once. Example: stored 5 and id 5 go straight to the profile check;
     * id 6 shows the dialog, stores 6 and runs the check after dismissal.
     */
    private fun showAnnouncement(notice: PlatformNotice?) {
        if (notice != null) {
            if (notice.id != null && Sp.getInt("AnnouncementId", -1) != notice.id!!.toInt() && notice.content != null && notice.content!!.isNotBlank()) {
                val dialog = AnnouncementDialog(this)
                dialog.setData(notice.content)
                dialog.show()
                dialog.setOnDismissListener {
                    checkUserInfoIsFull()
                }
                Sp.putInt("AnnouncementId", notice.id!!)
            } else {
                checkUserInfoIsFull()
            }
        }
    }

    private fun initConfig() {
        // Static values that CommonInterceptor reads for outgoing requests: the stored language
        // and the device's Android ID.
        CommonInterceptor.LANGUAGE = Sp.getString("LANGUAGE_VALUE")
        CommonInterceptor.DEVICE_ID = Settings.System.getString(this.contentResolver,
                Settings.Secure.ANDROID_ID)
    }

    /**
     * Restores tab visibility saved from the last configuration (true when absent) and selects the
     * stored default. Slot 3 prefers news, then message for a logged-in user, else home. Item 3 is
     * set twice, so the "news" flag decides it.
     */
    private fun initNavigation() {
        navigation.menu.getItem(0).isVisible = Sp.getBool("home", true)
        navigation.menu.getItem(1).isVisible = Sp.getBool("live", true)
        navigation.menu.getItem(2).isVisible = Sp.getBool("community", true)
        navigation.menu.getItem(3).isVisible = Sp.getBool("msg", true)
        navigation.menu.getItem(3).isVisible = Sp.getBool("news", true)
        navigation.menu.getItem(4).isVisible = Sp.getBool("my", true)


        navigation.selectedItemId = when (Sp.getInt("Navigation_Default")) {
            0 -> R.id.home
            1 -> R.id.live
            2 -> R.id.community
            3 -> {
                when {
                    Sp.getBool("news", true) -> R.id.news
                    Sp.account.isNotBlank() -> R.id.message
                    else -> R.id.home
                }
            }
            4 -> R.id.me
            else -> R.id.home
        }
    }

    /**
     * Shown only to a logged-in user while the inputDialogIsShow flag is false.
     */
    private fun showInputDialog() {
        if (!Sp.token.isBlank() && !Sp.getBool("inputDialogIsShow", false)) {
            InputUserInfoDialog(this).show()
        }
    }

    override fun onResume() {
        super.onResume()

        // The floating view is visible only while a jump address exists; the user info is
        // refreshed each time a logged-in user returns.
        if(VideoTouManager.instance(this)?.getJumpAddress()!!.length>0){
            customViews.visibility=View.VISIBLE
        }else{
            customViews.visibility=View.GONE
        }

        if (!Sp.token.isBlank()) {
            mViewModel.getUserInfo()
        }
    }

    /**
     * Example: presses at 0 ms and 1500 ms finish every activity; at 0 ms and 2500 ms the second
     * press shows the hint again and becomes the new reference time.
     */
    override fun onBackPressed() {
        val now = System.currentTimeMillis()
        if (now - _last <= 2000) {
            finish()
            MyApplication.finishAllActivity()
        } else {
            MySnackBar.show(frame, getString(R.string.two_times_quit))
        }
        _last = now
    }

    /**
     * Lets fragments hide or show the bottom bar.
     */
    fun hideNav(hide: Boolean) {
        navigation.visibility = if (hide) View.GONE else View.VISIBLE
    }

    /**
     * Connects the billing client with this activity as its update listener. Once setup reports
     * OK, it queries owned in-app purchases, logs each state and passes every purchase to
     * handlePurchase, where pending ones are ignored.
     */
    private fun queryCache(){
        val purchasesUpdatedListener = this
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build()
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    billingClient!!.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()) { billingResult, purchaseList ->
                        for (purchase in purchaseList) {
                            MyLog.d(this,"cache -> $purchase")
                            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                MyLog.d(this,"cache purchased")
                            } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                                MyLog.d(this,"cache pending")
                            } else {
                                MyLog.d(this,"cache unspecified")
                            }
                            handlePurchase(purchase)
                        }
                    }
                }
            }
            override fun onBillingServiceDisconnected() {

            }
        })
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        billingResult.responseCode
    }

    /**
     * Acts only on PURCHASED items. The purchase is serialized to JSON and read back as
     * IapProductId to get orderId and purchaseToken. The server report needs a REQUEST_ID and a
     * non-custom BUY_TYPE, but consumption happens either way, so a consumable product can be
     * bought again.
     */
    private fun handlePurchase(purchase: Purchase) {
        launch {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (purchase.products.isNotEmpty()) {
                    val head = GsonUtils.toJson(purchase)
                    var pid = GsonUtils.fromJson(head, IapProductId::class.java)
                    if (BUY_TYPE != BUY_TYPE_CUSTOM && REQUEST_ID != null) {
                        mViewModel.payReport(REQUEST_ID!!, pid.orderId, purchase.packageName, pid.purchaseToken, "", Sp.account, this@MainActivity)
                    }
                }

                consumePurchase(purchase.purchaseToken)
            }
        }
    }

    /**
     * Starts an asynchronous consume and returns at once; the listener logs the same message
     * whatever the result. It needs the billingClient from queryCache.
     */
    suspend fun consumePurchase(token: String) {
        val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(token)
                .build()
        val listener = object : ConsumeResponseListener {
            override fun onConsumeResponse(billingResult: BillingResult, outToken: String) {
                MyLog.d(this,"reward success")
            }
        }
        billingClient!!.consumeAsync(consumeParams, listener)
    }

    private fun installUpdate(activity: Activity) {
        // The APK is exposed through the app's FileProvider authority with read permission granted
        // to the installer; NEW_TASK lets whichever activity came from the stack start it.
        val uri = FileProvider.getUriForFile(activity, "tv.amm.app.fileprovider", AppUpdateUtil.apkFile)
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    /**
     * Pins the view intent to the Play Store package. Any failure, such as the store being absent,
     * is shown as a toast with the exception text.
     */
    internal fun transferToGooglePlay(appUrl:String) {
        try {
            val uri = Uri.parse(appUrl)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage("com.android.vending")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } catch (e: Exception) {
            MyToast.show(e.toString())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the companion reference so it does not outlive this activity.
        configurationHelper = null
    }
}
