/*
 * Hosts a live-room screen: it reads the room id and options from intent extras or the intent URI,
 * fills several overlay frames with fragments, and shows a two-page ViewPager2 whose page 0 is
 * blank and page 1 is the live fragment, sliding the overlay frames along as the user swipes. Once
 * the view model posts live event 0 and the room is not a recording, it connects the billing
 * client, looks up store prices for the view model's pay items and publishes them back to the view
 * model. Phone-call broadcasts are mapped onto the view model's callState. onDestroy removes the
 * receiver, listener, pager callback and billing connection that initView set up.
 */
package tv.amm.app.ui.live

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback

import com.aliyun.svideo.common.utils.ScreenUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.jeremyliao.liveeventbus.LiveEventBus

import java.lang.ref.WeakReference
import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.base.BlankFragment
import tv.amm.app.data.entity.Charge
import tv.amm.app.data.entity.Pay
import tv.amm.app.data.vm.LiveViewModel
import tv.amm.app.im.IMTool
import tv.amm.app.network.fullLayout
import tv.amm.app.router.UriParser
import tv.amm.app.tag.GlobalVar
import tv.amm.app.ui.home.MessageFragment
import tv.amm.app.ui.setting.ProfileLiveFragment
import tv.amm.app.util.MyLog
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp

/**
 * Implements PurchasesUpdatedListener so it can be handed to the billing client builder; the
 * purchase callback below is empty.
 */
class PlayActivity : BaseActivity<LiveViewModel>(),
    PurchasesUpdatedListener {
    var pagerCallback:OnPageChangeCallback? = null
    private var callReceiver: CallReceiver? = null
    private var phoneListener: PhoneStateListener? = null
    var adapter: FragmentStateAdapter? = null
    private var billingClient: BillingClient? = null
    /**
     * Both adapters return this one instance for every position other than 0, so it must be set
     * before the pager creates page 1.
     */
    var fragment: LiveFragment? = null
    /**
     * Counts onPageScrolled calls with zero pixel offset; only the second such call (count == 1)
     * snaps the overlay frames back to 0.
     */
    private var count = 0
    /**
     * connect gives up with a toast once the value it is given exceeds 2.
     */
    private var retryTime = 0
    /**
     * Set in initView after the dataId check; live event 2 calls destroy on it, so that event must
     * not arrive if initView returned early.
     */
    lateinit var messageFragment: MessageFragment

    /**
     * The navigation bar starts transparent here; initView later recolours it and makes it
     * translucent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        fullLayout(this, false)
        window.navigationBarColor = Color.TRANSPARENT
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.navigationBarColor = Color.parseColor("#1B1B1C")
        window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

        // A missing id in both the extra and the URI ends setup here, leaving fragments, billing
        // client, pager adapter and call receiver unset and GlobalVar.lived unchanged.
        val dataId = intent.getStringExtra("dataId")?: UriParser.parse("${intent.data}")?.get("dataId")
        if (dataId==null) return
        GlobalVar.lived = true
        val password = intent.getStringExtra("password")?: UriParser.parse("${intent.data}")?.get("password")
        val pwd = password ?: ""
        val exModeId = intent.getStringExtra("commentId")?: UriParser.parse("${intent.data}")?.get("commentId")
        // The reply id comes from the "reply" extra, falling back to the URI's "commentId"
        // parameter.
        val commentId = intent.getStringExtra("reply")?: UriParser.parse("${intent.data}")?.get("commentId")
        // Null or blank gives 0; a non-numeric string such as "abc" throws inside toLong, is
        // caught and also gives 0.
        val commentIdL = try {
            if(commentId.isNullOrBlank()) 0L else commentId?.toLong() ?: 0L
        } catch (e: Exception) { e.printStackTrace(); 0L }
        fragment = LiveFragment.newInstance(1, dataId, exModeId, commentIdL)
        supportFragmentManager.beginTransaction().replace(R.id.frame_preview, PreviewFragment.newInstance(1, dataId, pwd)).commit()
        supportFragmentManager.beginTransaction().replace(R.id.frame_bullet, BulletFragment()).commit()
        supportFragmentManager.beginTransaction().replace(R.id.frame_banner, GifBannerFragment()).commit()
        messageFragment = MessageFragment()
        supportFragmentManager.beginTransaction().replace(R.id.frame_message, messageFragment).commit()
        supportFragmentManager.beginTransaction().replace(R.id.frame_anim, AnimFragment.newInstance()).commit()

        // Purchase results from this client are delivered to onPurchasesUpdated of this activity.
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases().setListener(this).build()

        // Page count follows list.size (2): position 0 is a blank page, any other position is the
        // shared live fragment.
        adapter = object : FragmentStateAdapter(this) {

            override fun getItemCount(): Int = list.size

            override fun createFragment(position: Int): Fragment = if (position == 0) BlankFragment() else fragment!!
        }
        findViewById<ViewPager2>(R.id.pager).adapter = adapter
        // With a limit equal to the page count, both pages stay alive while either is shown.
        findViewById<ViewPager2>(R.id.pager).offscreenPageLimit = list.size// 为所有页保存状态
        // Opens on the live page, so the blank page is reached by swiping toward position 0.
        findViewById<ViewPager2>(R.id.pager).currentItem = 1

        pagerCallback = object : OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                //positionOffsetPixels 从screen width -0为页面位置变化为选中状态的过程
                // positionOffset 0->1
                if(positionOffsetPixels!=0) {
                    findViewById<FrameLayout>(R.id.frame_info)?.translationX = (ScreenUtils.getWidth(this@PlayActivity) - positionOffsetPixels).toFloat()
                    findViewById<FrameLayout>(R.id.frame_anim)?.translationX = (ScreenUtils.getWidth(this@PlayActivity) - positionOffsetPixels).toFloat()
                    findViewById<FrameLayout>(R.id.frame_banner)?.translationX = (ScreenUtils.getWidth(this@PlayActivity) - positionOffsetPixels).toFloat()
                } else {
                    if(count==1) {
                        findViewById<FrameLayout>(R.id.frame_info)?.translationX = 0f
                        findViewById<FrameLayout>(R.id.frame_anim)?.translationX = 0f
                        findViewById<FrameLayout>(R.id.frame_banner)?.translationX = 0f
                    }
                    count++
                }
                MyLog.d("translationX", "positionOffset："+positionOffset)
                MyLog.d("translationX", "positionOffsetPixels："+positionOffsetPixels)
            }
        }
        findViewById<ViewPager2>(R.id.pager).registerOnPageChangeCallback(pagerCallback!!)
        // The receiver instance is stored so onDestroy can unregister it.
        IntentFilter().apply {
            addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            registerReceiver(CallReceiver().also { callReceiver = it }, this)
        }
        updateServiceState()
    }

    /**
     * Only its size is read; as a property initialiser it is ready before initView runs.
     */
    val list = arrayListOf(0, 1)

    override fun liveData() {
        mViewModel.liveEvent.observe(this) {
            when (it) {
                // Event 0: billing connects with the current retry count and pay info is
                // requested; a successful billing setup requests it again.
                0 -> {
                    if (!mViewModel.isRecord)
                    {
                        connect(retryTime)
                        mViewModel.loadPayInfo()
                    }

                    findViewById<ViewPager2>(R.id.pager).visibility = View.VISIBLE
                    // Returns unless the current adapter reports exactly one page; then the pager
                    // is detached and a fixed two-page adapter is attached on page 1.
                    if (adapter == null || adapter!!.itemCount != 1) return@observe

                    findViewById<ViewPager2>(R.id.pager).adapter = null
                    adapter = object : FragmentStateAdapter(this) {

                        override fun createFragment(position: Int): Fragment =
                            if (position == 0) BlankFragment() else fragment!!

                        override fun getItemCount(): Int = 2
                    }
                    findViewById<ViewPager2>(R.id.pager).adapter = adapter
                    findViewById<ViewPager2>(R.id.pager).currentItem = 1
                    findViewById<ViewPager2>(R.id.pager).visibility = View.VISIBLE
                }
                // Event 2 ends the session: the IM login is dropped when no token is stored, the
                // message fragment is torn down and the activity finishes.
                2 -> {
                    if(Sp.token.isBlank()) IMTool.logout()

                    messageFragment.destroy()
                    MyLog.d(this, "LiveEvent LIVE_END")
                    finish()
                }
            }
        }
        mViewModel.payInfo.observe(this) {
            // A null pay list is ignored; otherwise prices are looked up in a coroutine.
            it?.let { launch { querySkuDetails(null, it) } }
        }
        mViewModel.showMsg.observe(this) {
            findViewById<FrameLayout>(R.id.frame_message).visibility = if (it) View.VISIBLE else View.GONE
        }
        mViewModel.scrollDistance.observe(this) {
        }
        // Any value posted on this bus key closes the screen.
        LiveEventBus.get( ProfileLiveFragment.PLAY, Int::class.java).observe(this) { finish() }
    }

    /**
     * Trace: the field starts at 0; each disconnect passes the current value and then increments
     * it, so the fourth disconnect passes 3 and shows the toast instead of reconnecting.
     */
    private fun connect(retryTime: Int) {
        if(retryTime>2) { MyToast.show(getString(R.string.billing_disconnected)); return }
        billingClient?.apply {
            startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        MyLog.d(this,"onBillingSetupFinished")
                        // 获取商品
                        mViewModel.loadPayInfo()
                    }
                }
                override fun onBillingServiceDisconnected() {
                    // Reconnect right away, passing the current attempt count
                    MyLog.d(this,"onBillingServiceDisconnected")
                    connect(this@PlayActivity.retryTime++)
                }
            })
        }
    }

    /**
     * Gathers product ids from the pay list (each productId must be non-null) and the charge,
     * queries them as in-app items, and copies each returned price and currency code onto every
     * Pay with the same id; requires the billing client built in initView and not yet cleared.
     */
    private suspend fun querySkuDetails(charge:Charge?, payList: ArrayList<Pay>?=null) {
        val skuList = ArrayList<String>()
        payList?.forEach {
            skuList.add(it.productId!!)
        }
        charge?.let {
            skuList.add(it.product_id)
        }

        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient!!.querySkuDetailsAsync(params.build()) { result, list ->
            if(list!=null) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {// 解析返回的商品数据
                    list.forEach {
                        val sku = it.sku
                        val price = it.price
                        val currency = it.priceCurrencyCode
                        // \p{Sc} matches any currency symbol; the text after the match becomes the
                        // price, e.g. "$4.99" gives "4.99"; a price with no symbol leaves the Pay
                        // unchanged, and with several symbols the last match wins.
                        val p: Pattern = Pattern.compile("""\p{Sc}""", Pattern.CASE_INSENSITIVE)
                        val m: Matcher = p.matcher(price)
                        while (m.find()) {
                            val pricel: String = price.substring(m.end(), price.length)
                            // 返回的商品数据对应通过pid进行拷贝
                            payList?.let {
                                for (i in 0 until it.size) if (it[i].productId == sku) {
                                    it[i].price = pricel
                                    it[i].currency = currency
                                    MyLog.d(this, "sku $sku " + "price $pricel " + "currency $currency" + "}")
                                }
                            }
                        }
                    }
                    // update UI with new prices
                    payList?.let { mViewModel.payList.value = it }
                }
                // A non-OK result with items only logs them; an empty result publishes the pay
                // list unchanged, which may be null.
                list.forEach { MyLog.d(this, it.toString()) }
                // 当没有获取到可购买商品时
                if(list.isEmpty())  mViewModel.payList.value = payList
            }
        }
    }

    /**
     * Does not call super; with no live fragment the press does nothing. A normal exit first
     * leaves big mode if active, otherwise posts live event 3.
     */
    override fun onBackPressed() {
        fragment?.backPress {// 是否普通退出
            if(it) if(mViewModel.isBigModel) mViewModel.bigModel.value = false else mViewModel.liveEvent.value = 3
        }
    }

    /**
     * Removes this activity's observers from the given data only when it has at least one active
     * observer.
     */
    private fun <T> removeObserver(data: MutableLiveData<T>) { if (data.hasActiveObservers()) data.removeObservers(this)}

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun getLayout(): Int { return R.layout.activity_play }

    /**
     * Registers on the main thread for service-state events only, whose handler is empty; the
     * listener is kept so onDestroy can pass it again with LISTEN_NONE.
     */
    private fun updateServiceState() { launch { withContext(Dispatchers.Main) { (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen( object : PhoneStateListener() {
                override fun onCallStateChanged(state: Int, incomingNumber: String?) {
                    super.onCallStateChanged(state, incomingNumber)
                    when (state) {
                        TelephonyManager.CALL_STATE_IDLE -> { MyLog.d(this,"CALL_STATE_IDLE") }
                        TelephonyManager.CALL_STATE_RINGING -> { MyLog.d(this,"CALL_STATE_RINGING") }
                        TelephonyManager.CALL_STATE_OFFHOOK -> { MyLog.d(this,"CALL_STATE_OFFHOOK") }
                    }
                }
                override fun onServiceStateChanged(state: ServiceState) {}
            }.also { phoneListener = it }, PhoneStateListener.LISTEN_SERVICE_STATE) } } }

    /**
     * When initView returned early, the null receiver and listener are skipped, while the pager
     * adapter is still cleared.
     */
    override fun onDestroy() {
        MyLog.d(this, "---onDestroy()")
        callReceiver?.let { unregisterReceiver(it) }
        phoneListener?.let { (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(it, PhoneStateListener.LISTEN_NONE) }
        phoneListener = null
        fragment = null
        adapter = null
        findViewById<ViewPager2>(R.id.pager).adapter = null
        pagerCallback?.let { findViewById<ViewPager2>(R.id.pager).unregisterOnPageChangeCallback(it) }
        pagerCallback = null
        billingClient?.endConnection()
        billingClient = null
        callReceiver = null
        // Cleared here as the counterpart of initView setting it once a room id is found.
        GlobalVar.lived = false
        super.onDestroy()
    }

    /**
     * Logs the reported number and the call state.
     */
    inner class MyPhoneStateListener: PhoneStateListener() {
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            super.onCallStateChanged(state, phoneNumber)
            MyLog.d(this,"incomingNumber $phoneNumber")
            when (state) {
                TelephonyManager.CALL_STATE_IDLE -> { MyLog.d(this,"CALL_STATE_IDLE") }
                TelephonyManager.CALL_STATE_RINGING -> { MyLog.d(this,"CALL_STATE_RINGING") }
                TelephonyManager.CALL_STATE_OFFHOOK -> { MyLog.d(this,"CALL_STATE_OFFHOOK") }
            }
        }
    }

    /**
     * Maps EXTRA_STATE to callState: off-hook 1, ringing 2, idle 0; any other value leaves
     * callState unchanged.
     */
    inner class CallReceiver : BroadcastReceiver() {
        /**
         * The activity is reached through this reference, and nothing is written once it has been
         * cleared.
         */
        private val weak = WeakReference(this@PlayActivity)

        override fun onReceive(context: Context?, intent: Intent) {
            val phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE)
            MyLog.d(this,"Calling $phoneState")
            when(phoneState) {
                TelephonyManager.EXTRA_STATE_OFFHOOK -> weak.get()?.mViewModel?.callState?.value = 1 // 摘机、通话中
                TelephonyManager.EXTRA_STATE_RINGING -> weak.get()?.mViewModel?.callState?.value = 2 // 来电 ，响铃
                TelephonyManager.EXTRA_STATE_IDLE -> weak.get()?.mViewModel?.callState?.value = 0 // 静止挂机
            }
        }
    }

    /**
     * Purchase results reach this method but are not acted on.
     */
    override fun onPurchasesUpdated(p0: BillingResult, p1: MutableList<Purchase>?) {}
}
