/*
 * Runs an in-app purchase for one recharge item through Google Play Billing and reports the result
 * to the server. initView builds the billing client and connects. Once setup succeeds, the view
 * model fetches a Charge for the rechargeId extra, and queryCache replays purchases that Play
 * still holds. The charge arriving through chargeLiveData triggers a product lookup and the
 * billing flow. Play returns results to onPurchasesUpdated, which passes each purchase to
 * handlePurchase to acknowledge, consume and verify it with the server. All these steps share
 * billingClient, which onDestroy clears, so the !! dereferences depend on running before that.
 */
package tv.amm.app.ui.purchase

import android.graphics.Color
import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.Charge
import tv.amm.app.data.entity.VerifyCharge
import tv.amm.app.data.vm.PurchaseViewModel
import tv.amm.app.network.api
import tv.amm.app.network.fullLayout
import tv.amm.app.util.MyLog
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp

class PurchaseLiveActivity : BaseActivity<PurchaseViewModel>(), PurchasesUpdatedListener {

    override fun getLayout() = R.layout.activity_purchase

    private var billingClient: BillingClient? = null

    /**
     * Counts reconnect attempts after the billing service disconnects; the listener in connect
     * increments it.
     */
    private var retryTime = 0

    /**
     * Read once from the intent; when it is null no charge is requested, and only cached purchases
     * are processed after setup.
     */
    val rechargeId: String? by lazy {
        intent.getStringExtra("rechargeId")
    }

    override fun initView() {
        // With a rechargeId the activity draws full screen and hides the cy_root container, so
        // mostly the progress indicator is seen.
        rechargeId?.let {
            fullLayout(this, false)
            window.navigationBarColor = Color.TRANSPARENT
            findViewById<ConstraintLayout>(R.id.cy_root).visibility = View.GONE
        }

        // The activity itself is the purchases listener, so every result of launchBillingFlow
        // comes back through onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        connect(0)
    }

    override fun liveData() {

        // A null charge means the request gave nothing, and the activity closes; a charge only
        // proceeds if the client is still connected.
        mViewModel.chargeLiveData.observe(this) {
            it?.let { charge ->
                MyLog.d(this, charge.order_sn)
                if (billingClient!!.isReady) {

                    launch {
                        querySkuDetails(charge)
                    }

                    findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                } else {
                    MyToast.show(getString(R.string.net_crash))
                    finish()
                }
            }
            it ?: let {
                MyToast.show(getString(R.string.net_crash))
                finish()
            }
        }

    }

    /**
     * Gives up and closes the activity once the passed attempt count exceeds 2; otherwise it
     * starts or restarts the connection.
     */
    fun connect(retryTime: Int) {
        if (retryTime > 2) {
            MyToast.show(getString(R.string.billing_disconnected))
            finish()
            return
        }
        billingClient?.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only an OK setup requests the charge and replays cached purchases.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    MyLog.d(this@PurchaseLiveActivity, "onBillingSetupFinished")
                    rechargeId?.let { mViewModel.getCharge(it) }

                    launch {
                        queryCache()
                    }


                }
            }

            override fun onBillingServiceDisconnected() {
                MyLog.d(this@PurchaseLiveActivity, "onBillingServiceDisconnected")
                // The field is passed before it increments. Starting from 0, disconnects pass 0,
                // 1, 2 and then 3, so the fourth disconnect shows billing_disconnected and
                // finishes.
                connect(this@PurchaseLiveActivity.retryTime++)
            }
        })

    }

    /**
     * Looks up the single product_id as an INAPP product on the IO dispatcher, then launches a
     * billing flow for each returned SkuDetails. A non-OK result or an empty list closes the
     * activity.
     */
    private suspend fun querySkuDetails(it: Charge) {
        val skuList = ArrayList<String>()
        skuList.add(it.product_id)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        val skuDetailsResult = withContext(Dispatchers.IO) {
            billingClient!!.querySkuDetails(params.build())
        }
        MyLog.d(this, skuDetailsResult.toString())
        withContext(Dispatchers.Main){
            findViewById<ProgressBar>(R.id.progress).visibility =View.VISIBLE
        }
        if (skuDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK
        ) {
            skuDetailsResult.skuDetailsList?.forEach { skuDetails ->
                purchase(skuDetails, it)
            }
            skuDetailsResult.skuDetailsList?.forEach { skuDetails ->
                MyLog.d(this, skuDetails.toString())
            }

            if (skuDetailsResult.skuDetailsList?.isEmpty() == true) {
                withContext(Dispatchers.Main) {
                    MyToast.show(getString(R.string.net_crash))
                    finish()
                }
            }

        } else withContext(Dispatchers.Main) {
            MyToast.show(getString(R.string.net_crash))
            finish()
        }
    }

    /**
     * The account id from Sp and the charge's order_sn go into the flow params, which tie the Play
     * purchase to the user and the server order.
     */
    private suspend fun purchase(skuDetails: SkuDetails, charge: Charge) {
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .setObfuscatedAccountId(Sp.account)
            .setObfuscatedProfileId(charge.order_sn)
            .build()
        val result = billingClient!!.launchBillingFlow(this, flowParams)
        MyLog.d(this, "launchBillingFlow result -> ${result.responseCode}")
        // Only a failed launch is handled here; a successful launch finishes later in
        // onPurchasesUpdated.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            withContext(Dispatchers.Main) {
                MyToast.show(getString(R.string.net_crash))
                finish()
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // OK with a null list does nothing; a cancel or any other code closes the activity, and
        // the toast for other codes appends the numeric response code.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> purchases?.let {
                MyLog.d(this, "Purchase OK")
                for (purchase in purchases) {
                    handlePurchase(purchase)
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                MyToast.show(getString(R.string.pay_cancel))
                finish()
            }
            else -> {
                MyToast.show(getString(R.string.net_crash) + billingResult.responseCode)
                finish()
            }
        }
    }

    /**
     * Per purchase, the work runs in this order: acknowledge if it is PURCHASED and not yet
     * acknowledged, consume, verify with the server using the signature and original JSON, consume
     * again, then report. It runs in a coroutine so the Play callback returns at once.
     */
    private fun handlePurchase(purchase: Purchase) {
        launch {
            val obfuscatedProfileId = purchase.developerPayload
            MyLog.d(this, "handlePurchase -> $purchase")
            MyLog.d(this, "handlePurchase -> ${purchase.purchaseToken}")
            MyLog.d(this, "handlePurchase -> ${purchase.orderId}")
            MyLog.d(this, "handlePurchase -> ${purchase.signature}")
            MyLog.d(this, "handlePurchase -> ${purchase.originalJson}")
            MyLog.d(this, "handlePurchase -> ${purchase.developerPayload}")
            MyLog.d(this, "handlePurchase -> ${purchase.accountIdentifiers?.obfuscatedAccountId}")

            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                    withContext(Dispatchers.IO) {
                        billingClient?.acknowledgePurchase(acknowledgePurchaseParams.build())
                    }
                }
            }
            MyLog.d(this@PurchaseLiveActivity, "Thread name1 ${Thread.currentThread().name}")

            // Consumes whatever the purchase state, before the server has verified it.
            consumePurchase(purchase.purchaseToken)

            withContext(Dispatchers.Main) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
            }
            // Any exception from verifyCharge becomes null, which showMsg reports as a failure.
            val rs = try {
                api.verifyCharge(
                    paymentCode = "googlePay",
                     verifyCharge = VerifyCharge( purchase.signature, purchase.originalJson)
                )
            } catch (e: Exception) {
                null
            }
            MyLog.d(this@PurchaseLiveActivity, "Thread name2 ${Thread.currentThread().name}")
            // Both outcomes consume the token again and differ only in the log; server code 0
            // counts as success.
            rs?.takeIf { it.code == 0 }?.let {
                consumePurchase(purchase.purchaseToken)
                MyLog.d(this@PurchaseLiveActivity, "Pay success")
            } ?: let {
                consumePurchase(purchase.purchaseToken)
                MyLog.d(this@PurchaseLiveActivity, "Pay failure")
            }

            // showMsg touches views and finishes the activity, so it is switched to the main
            // thread.
            withContext(Dispatchers.Main) {
                showMsg(rs?.code)
            }

        }

    }

    /**
     * Replays every owned INAPP purchase through handlePurchase, whatever its state; the state
     * checks only log. Each replay ends in showMsg, which finishes the activity.
     */
    suspend fun queryCache() {
        val purchaseResult = billingClient!!.queryPurchasesAsync(BillingClient.SkuType.INAPP)
        purchaseResult?.purchasesList?.forEach {
            MyLog.d(this, "cache -> $it")
            if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                MyLog.d(this, "cache purchased")
            } else if (it.purchaseState == Purchase.PurchaseState.PENDING) {
                MyLog.d(this, "cache pending")
            } else {
                MyLog.d(this, "cache unspecified")
            }
            handlePurchase(it)
        }
    }

    /**
     * The consume call runs on IO; its response code is only logged, and callers get no result.
     */
    private suspend fun consumePurchase(token: String) {
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(token)
            .build()
        val consumeResult = withContext(Dispatchers.IO) {
            billingClient!!.consumePurchase(consumeParams)
        }
        MyLog.d(this, consumeResult.billingResult.responseCode.toString())
        consumeResult.billingResult.responseCode
    }

    /**
     * Code 0 shows pay_success; null or any other code shows pay_failure. It then refreshes user
     * info and closes.
     */
    private fun showMsg(code: Int?) {
        MyToast.show(getString(if (code == 0) R.string.pay_success else R.string.pay_failure))
        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        mViewModel.getUserInfo()
        finish()
    }

    /**
     * Ends the connection and clears the reference, so later callbacks that use ?. on
     * billingClient skip their billing calls.
     */
    override fun onDestroy() {
        billingClient?.endConnection()
        billingClient = null
        super.onDestroy()
    }


}
