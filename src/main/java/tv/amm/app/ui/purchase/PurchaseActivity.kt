/*
 * Runs in-app purchases of coin packs through the Play Billing client and then has the app's
 * server verify each purchase. Without a rechargeId extra, the view model's pay list fills a
 * three-column grid, store prices are merged into it, and a click asks the view model for a
 * charge; with the extra, that charge is requested at once and the activity finishes after the
 * result. A charge comes back through chargeLiveData, its product details are queried, and the
 * billing flow is launched. Results arrive in onPurchasesUpdated and go to handlePurchase, as do
 * purchases found when the billing connection is set up. That path acknowledges and consumes the
 * purchase, has the server verify it, shows the outcome and logs an AppsFlyer event.
 */
package tv.amm.app.ui.purchase

import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.querySkuDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.appsflyer.AppsFlyerLib
import java.io.Serializable
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_purchase.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.BaseRs
import tv.amm.app.data.entity.Charge
import tv.amm.app.data.entity.Pay
import tv.amm.app.data.entity.VerifyCharge
import tv.amm.app.data.vm.PurchaseViewModel
import tv.amm.app.network.api
import tv.amm.app.network.buildUrl
import tv.amm.app.network.fullLayout
import tv.amm.app.ui.web.WebActivity
import tv.amm.app.util.MyLog
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp
import tv.amm.app.util.SystemUtil
import tv.amm.app.widget.GridSpItem

class PurchaseActivity : BaseActivity<PurchaseViewModel>(), PurchasesUpdatedListener {
    override fun getLayout(): Int = R.layout.activity_purchase
    /**
     * Shared by the coroutines below and set to null in onDestroy.
     */
    var billingClient: BillingClient? = null
    /**
     * Backs payAdapter, so it must be changed in place and followed by a notify call.
     */
    val payInfoList = ArrayList<Pay>()
    lateinit var payAdapter: SingleAdapter<Pay>
    /**
     * Set by purchase and read later by handlePurchase for the AppsFlyer event, so it holds the
     * product of the most recent flow launched here.
     */
    var mSkuDetails: SkuDetails? = null
    /**
     * Counts disconnects for connect's retry limit; the connect parameter of the same name shadows
     * it.
     */
    private var retryTime = 0
    /**
     * When set, the activity hides cy_root, charges this id directly and finishes after any
     * result.
     */
    val rechargeId by lazy { intent.getStringExtra("rechargeId") }

    override fun initView() {
        // With no token, the login screen is opened on top, but setup below still runs.
        if (Sp.token.isBlank()) {
            startActivity(Intent(this, MultipleLoginActivity::class.java))
            MultipleLoginActivity.openActivity = true
        }
        if (rechargeId != null) {
            fullLayout(this, false, true)
            window.navigationBarColor = Color.TRANSPARENT
            cy_root.visibility = View.GONE
        }
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
        connect(0)
        mViewModel.getUserInfo()
        // The pay list is loaded only in list mode; in direct mode the charge is requested right
        // away.
        if (rechargeId.isNullOrBlank()) {
            mViewModel.getPayInfo()
        } else {
            mViewModel.getCharge(rechargeId!!)
        }
        payAdapter = object : SingleAdapter<Pay>(payInfoList, R.layout.item_pay) {
            override fun bind(holder: RecyclerViewHolder, data: Pay, position: Int) {
                // Price falls back to payMoney until querySkuDetails has written the store price
                // into the item.
                holder.setText(R.id.count, data.buyNum?.toString())
                holder.getImageView(R.id.bean)?.visibility = if (data.focus) View.VISIBLE else View.GONE
                holder.setText(
                    R.id.price, getString(R.string.price, data.price ?: data.payMoney, data.currency)
                )
                (holder.getView(R.id.cy_content) as RelativeLayout?)?.run {
                    setBackgroundResource(if (data.focus) R.drawable.drawable_pay_select else R.drawable.drawable_pay)
                }
                (holder.getView(R.id.activity) as TextView?)?.run {
                    if (data.eventRemark.isNullOrBlank()) {
                        visibility = View.GONE
                    } else {
                        text = data.eventRemark
                        visibility = View.VISIBLE
                    }
                }
            }
        }.apply {
            // A disabled charge button means a charge is in progress, so clicks are ignored until
            // chargeEnable(true).
            click { data, i ->
                if (!charge.isEnabled) return@click
                chargeEnable(true)
                // Exactly one item ends up focused: the one at the clicked index.
                payInfoList.forEachIndexed { index, iProfile -> iProfile.focus = i == index }
                notifyDataSetChanged()
                total.text = Html.fromHtml(getString(R.string.total, data.price ?: data.payMoney, data.currency))
                total.visibility = View.VISIBLE
                // Rebinds the button on every click, so it always charges the item chosen last.
                charge.setOnClickListener {
                    val productId = data.rechargeId
                    productId?.let {
                        // No charge is requested when the named package is not installed.
                        if (!SystemUtil.isAppExist(this@PurchaseActivity, "com.android.vending")) {
                            MyToast.show("Missing GMS")
                            return@setOnClickListener
                        }
                        mViewModel.getCharge(productId.toString())
                        // Disables the button until chargeLiveData, a billing result or showMsg
                        // enables it again.
                        chargeEnable(false)
                    }
                }
            }
        }
        recycler.layoutManager = GridLayoutManager(this, 3)
        recycler.adapter = payAdapter
        recycler.addItemDecoration(GridSpItem(3, 10, false, false, 3))
        protocol.setOnClickListener {
            val map = hashMapOf(
                "url" to buildUrl("cms/detail/8.html"),
                "title" to getString(R.string.charge_title)
            )
            val intent = Intent(this, WebActivity::class.java)
            // Each map value is passed as a Serializable extra under its key, which gives
            // WebActivity "url" and "title".
            for (key in map.keys) {
                intent.putExtra(key, map[key] as Serializable?)
            }
            startActivity(intent)
        }
    }

    override fun liveData() {
        // A non-null charge starts the product query only when the client is ready; a null charge
        // counts as a failed request, and both failure paths re-enable the button.
        mViewModel.chargeLiveData.observe(this, {
            it?.let {
                MyLog.d(this, it.order_sn)
                if (billingClient!!.isReady) {
                    launch {
                        querySkuDetails(it)
                    }
                } else {
                    MyToast.show(getString(R.string.net_crash))
                    chargeEnable(true)
                }
            }
            if (it == null) {
                MyToast.show(getString(R.string.net_crash))
                chargeEnable(true)
            }
        })
        mViewModel.payInfo.observe(this, {
            it?.let {
                // The list is filled first, so querySkuDetails can write prices into the same Pay
                // objects that the adapter shows.
                payInfoList.addAll(it)
                launch {
                    querySkuDetails(null, payInfoList)
                }
            }
        })
        mViewModel.userInfo.observe(this, {
            it?.let {
                coin.text = it.totalTicket.toString()
                diamond.text = it.surplusDiamond.toString()
            }
        })
    }

    fun chargeEnable(enable: Boolean) {
        charge.setBackgroundColor(resources.getColor(if (enable) R.color.bg_selected else R.color.color9))
        charge.isEnabled = enable
    }

    /**
     * Trace of the limit: the first call passes 0; each disconnect passes the field's current
     * value and then increments it, so after three disconnects a call with 3 shows the toast and
     * stops.
     */
    fun connect(retryTime: Int) {
        if (retryTime > 2) {
            MyToast.show(getString(R.string.billing_disconnected))
            return
        }
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    MyLog.d(this@PurchaseActivity, "onBillingSetupFinished")
                    // Once connected, cached purchases are replayed so that any purchase left
                    // unfinished is handled.
                    launch {
                        queryCache()
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                MyLog.d(this@PurchaseActivity, "onBillingServiceDisconnected")
                connect(this@PurchaseActivity.retryTime++)
            }
        })
    }

    /**
     * Queries INAPP product details for every productId in payList, plus the charge's product_id;
     * every Pay in payList must have a non-null productId.
     */
    suspend fun querySkuDetails(charge: Charge?, payList: ArrayList<Pay>? = null) {
        val skusList = ArrayList<String>()
        payList?.run {
            forEach { skusList.add(it.productId!!) }
        }
        charge?.run {
            skusList.add(product_id)
        }
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skusList).setType(BillingClient.SkuType.INAPP)
        val skuDetailsResult = withContext(Dispatchers.IO) { billingClient!!.querySkuDetails(params.build()) }
        MyLog.d(this, skuDetailsResult.toString())
        skuDetailsResult.skuDetailsList?.run {
            if (skuDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                this.forEach {
                    val sku = it.sku
                    val price = it.price
                    val currency = it.priceCurrencyCode
                    // The part after the currency symbol is the bare amount
                    val pattern = Pattern.compile("\\p{Sc}", Pattern.CASE_INSENSITIVE)
                    val matcher = pattern.matcher(price)
                    while (matcher.find()) {
                        payList?.forEach { p ->
                            if (p.productId == sku) {
                                val c = price.substring(matcher.end(), price.length)
                                p.price = c
                                p.currency = currency
                                MyLog.d(this@PurchaseActivity, "sku $sku price $c currency $currency}")
                            }
                        }
                    }
                    // In charge mode the billing flow is launched once for each detail returned.
                    charge?.run {
                        purchase(it, this)
                    }
                }
            }
            forEach {
                MyLog.d(this@PurchaseActivity, it.toString())
            }
        }
        withContext(Dispatchers.Main) {
            // An empty or missing result re-enables the button so the user can try again.
            if (skuDetailsResult.skuDetailsList == null || skuDetailsResult.skuDetailsList!!.isEmpty()) {
                chargeEnable(true)
            }
            payList?.run {
                // Acts like a click on the first item: focuses it, shows its total and binds the
                // charge button to its rechargeId.
                if (size > 0) {
                    payList[0].focus = true
                    chargeEnable(true)
                    total.text = Html.fromHtml(
                        getString(
                            R.string.total, payList[0].price ?: payList[0].payMoney, payList[0].currency
                        )
                    )
                    total.visibility = View.VISIBLE
                    this@PurchaseActivity.charge.setOnClickListener {
                        val productId = payList[0].rechargeId
                        productId?.let {
                            if (!SystemUtil.isAppExist(this@PurchaseActivity, "com.android.vending")) {
                                MyToast.show("Missing GMS")
                                return@setOnClickListener
                            }
                            mViewModel.getCharge(productId.toString())
                            chargeEnable(false)
                        }
                    }
                }
            }
            payAdapter.notifyDataSetChanged()
        }
    }

    fun purchase(skuDetails: SkuDetails, charge: Charge) {
        mSkuDetails = skuDetails
        val billingFlowParamsBuilder =
            BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(Sp.account)
                .setObfuscatedProfileId(charge.order_sn)
        val result = billingClient!!.launchBillingFlow(this, billingFlowParamsBuilder.build())
        MyLog.d(this, "launchBillingFlow result -> ${result.responseCode}")
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val responseCode = billingResult.responseCode
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // An OK result with no purchases is ignored and leaves the button state unchanged.
                if (purchases == null) return
                MyLog.d(this, "Purchase OK")
                for (purchase in purchases) {
                    handlePurchase(purchase)
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                MyToast.show(getString(R.string.pay_cancel))
                chargeEnable(true)
                // In direct mode, cancelling closes the activity, because there is no list to
                // return to.
                if (rechargeId != null) {
                    finish()
                }
            }
            else -> {
                // The response code is appended to the error text.
                MyToast.show(getString(R.string.net_crash) + responseCode)
                chargeEnable(true)
                if (rechargeId != null) {
                    finish()
                }
            }
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        launch {
            var msg: BaseRs?
            val developerPayload = purchase.developerPayload
            // Only a PURCHASED purchase that is not yet acknowledged is acknowledged; other states
            // skip straight to consuming.
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().run {
                        setPurchaseToken(purchase.purchaseToken)
                    }
                    withContext(Dispatchers.IO) {
                        billingClient?.acknowledgePurchase(acknowledgePurchaseParams.build())
                    }
                }
            }
            consumePurchase(purchase.purchaseToken)
            withContext(Dispatchers.Main) {
                // The progress view stays visible until showMsg hides it.
                progress.visibility = View.VISIBLE
            }
            try {
                // The signature and the original JSON go to the server; a thrown exception is
                // turned into a null result, which showMsg reports as a failure.
                msg = api.verifyCharge("googlePay", VerifyCharge(purchase.signature, purchase.originalJson))
            } catch (e: Exception) {
                msg = null
            }
            if (msg?.code == 0) {
                consumePurchase(purchase.purchaseToken)
            } else {
                consumePurchase(purchase.purchaseToken)
            }
            withContext(Dispatchers.Main) {
                showMsg(msg?.code)
            }
            // Purchases handled before any purchase call in this activity, such as those from
            // queryCache at startup, have no mSkuDetails, so no event is logged for them.
            mSkuDetails?.run {
                val map = HashMap<String, Any>()
                map["af_revenue"] = price
                map["af_currency"] = priceCurrencyCode
                map["af_quantity"] = 1
                map["af_content_id"] = sku
                // An empty string stands in for a missing orderId, so the map never holds null.
                map["order_id"] = purchase.orderId ?: ""
                map["af_receipt_id"] = rechargeId.toString()
                AppsFlyerLib.getInstance().logEvent(applicationContext, "af_purchase", map)
            }
        }
    }

    suspend fun queryCache() {
        // Every cached INAPP purchase is passed to handlePurchase whatever its state; the state is
        // only logged.
        val list = billingClient!!.queryPurchasesAsync(BillingClient.SkuType.INAPP)
        list.purchasesList?.forEach {
            MyLog.d(this@PurchaseActivity, "cache -> $it")
            if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                MyLog.d(this@PurchaseActivity, "cache purchased")
            } else if (it.purchaseState == Purchase.PurchaseState.PENDING) {
                MyLog.d(this@PurchaseActivity, "cache pending")
            } else {
                MyLog.d(this@PurchaseActivity, "cache unspecified")
            }
            handlePurchase(it)
        }
    }

    /**
     * Runs the consume call on the IO dispatcher and suspends until it returns.
     */
    suspend fun consumePurchase(purchaseToken: String) {
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
        val consumeResult = withContext(Dispatchers.IO) {
            billingClient!!.consumePurchase(consumeParams)
        }
        consumeResult.billingResult.responseCode
    }

    fun showMsg(code: Int?) {
        // Only a server code of 0 counts as success; a null or any other code shows the failure
        // text.
        MyToast.show(getString(if (code == 0) R.string.pay_success else R.string.pay_failure))
        chargeEnable(true)
        progress.visibility = View.GONE
        // Reloads user info so the coin and diamond counts show the new balance.
        mViewModel.getUserInfo()
        if (rechargeId != null) {
            finish()
        }
    }

    override fun onDestroy() {
        // The connection is ended before the client is released.
        billingClient?.endConnection()
        billingClient = null
        checkMainActivity()
        super.onDestroy()
    }
}
