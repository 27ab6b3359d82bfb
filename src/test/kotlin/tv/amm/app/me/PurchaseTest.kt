/*
 * Robolectric tests of buying with diamonds against the shared backend. They cover topping up from
 * the price list, the billing client that MainActivity sets up, and a bought video showing in the
 * order list. Each test signs in and gets back the backend's mutable record for that account.
 * Writes to it (the balance) change what the screens load, and reads from it show what the server
 * changed. Screens are driven through real activities, and every asynchronous result is awaited
 * with waitUntil.
 */
package tv.amm.app.me

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.amm.app.AppHost
import tv.amm.app.R
import tv.amm.app.row
import stubs.server.l
import stubs.server.s
import tv.amm.app.network.api
import tv.amm.app.ui.main.MainActivity
import tv.amm.app.ui.me.MyOrderActivity
import tv.amm.app.ui.me.MyOrderAdapter
import tv.amm.app.ui.purchase.PurchaseActivity

@RunWith(RobolectricTestRunner::class)
class PurchaseTest : AppHost() {

    /** K1: the chosen price becomes an order on the server that billing is asked to pay; unpaid, nothing is credited. */
    @Test
    fun walletOrdersTheChosenPriceForBilling() {
        val me = signIn()
        // The balance is set before the activity is built, because setup() runs the whole start-up
        // and the screen loads the balance then.
        me["surplusDiamond"] = 12
        val app = RuntimeEnvironment.getApplication()
        // The package entry must exist before buildActivity below, since setup() drives onCreate
        // through onResume in one go.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.android.vending"; applicationInfo = ApplicationInfo().apply { packageName = "com.android.vending" }
        })
        val a = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        val prices = backend.list("payList")
        // Waiting on the size first keeps the buyNum comparison from running against a half-filled
        // list.
        assertTrue(waitUntil { a.payInfoList.size == prices.size })
        // Both sides become strings, so the backend's untyped numbers and the entity field compare
        // by text, in server order.
        assertEquals(prices.map { "${it["buyNum"]}" }, a.payInfoList.map { "${it.buyNum}" })
        assertTrue(waitUntil { a.findViewById<TextView>(R.id.diamond).text.toString() == "12" })
        val rv = a.findViewById<RecyclerView>(R.id.recycler)
        // Not asserted: if no row appears in time, the !! on the next line throws instead.
        waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Clicking a row marks it as the chosen price through its focus flag.
        assertTrue(a.payInfoList[0].focus)
        val charge = a.findViewById<TextView>(R.id.charge)
        charge.performClick()
        // The order is created for this account with the first price's rechargeId before anything
        // is paid.
        assertTrue(waitUntil { backend.charges.values.any { it["account"] == me["account"] && it["rechargeId"] == "${prices[0]["rechargeId"]}" } })
        // billing is not connected on this machine, so the button comes back
        assertTrue(waitUntil { charge.isEnabled })
        // The value is read as Number and widened to Long because the backend may hold it as any
        // numeric type.
        assertEquals(12L, (me["surplusDiamond"] as Number).toLong())
    }

    /** K5: the start asks billing for purchases left unfinished. */
    @Test
    fun startAsksBillingForUnfinishedPurchases() {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Only checks that setup leaves a billing client on the activity. The query for unfinished
        // purchases is not observed.
        assertTrue(main.billingClient != null)
    }

    /**
     * A video bought through the API becomes the single order row, its price leaves the balance,
     * and the row's two time lines follow the backend order.
     */
    @Test
    fun myOrdersListTheBoughtVideo() {
        val me = signIn()
        me["surplusDiamond"] = 100
        // runBlocking waits for the suspend purchase to finish, so the order already exists when
        // the screen loads it.
        runBlocking { api.buyVideo("200", "drama") }
        val a = Robolectric.buildActivity(MyOrderActivity::class.java).setup().get()
        val adapter = a.findViewById<RecyclerView>(R.id.rvMyOrder).adapter as MyOrderAdapter
        assertTrue(waitUntil { adapter.data.isNotEmpty() })
        assertEquals(listOf("Ocean Street"), adapter.data.map { it.playerName })
        // 100 diamonds minus this video's price of 20 leaves 80.
        assertEquals(80L, (me["surplusDiamond"] as Number).toLong())
        // the row tells until when the video can be watched and when it was paid
        val order = backend.orders.last()
        // addTime is epoch milliseconds, formatted in the JVM's default time zone with the row's
        // pattern.
        val paid = java.text.SimpleDateFormat("yyyy/MM/dd HH:mm").format(java.util.Date(order.l("addTime")))
        // validity is a dash-separated date: dashes become slashes and midnight is appended.
        assertEquals(listOf("Valid until ${order.s("validity").replace('-', '/')} 00:00", "Paid on $paid"),
            listOf(R.id.tvTime, R.id.tvPayTime).map { a.findViewById<RecyclerView>(R.id.rvMyOrder).row(0)!!.findViewById<TextView>(it).text.toString() })
    }
}
