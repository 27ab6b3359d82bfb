package tv.amm.app.me

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.amm.app.AppHost
import tv.amm.app.R
import tv.amm.app.network.api
import tv.amm.app.ui.main.MainActivity
import tv.amm.app.ui.me.MyOrderActivity
import tv.amm.app.ui.me.MyOrderAdapter
import tv.amm.app.ui.purchase.PurchaseActivity

@RunWith(RobolectricTestRunner::class)
class PurchaseTest : AppHost() {

    @Test
    fun walletListsTheServersPricesAndUnpaidBillingGrantsNothing() {
        val me = signIn()
        me["surplusDiamond"] = 12
        val a = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        val prices = backend.list("payList")
        assertTrue(waitUntil { a.payInfoList.size == prices.size })
        assertEquals(prices.map { "${it["buyNum"]}" }, a.payInfoList.map { "${it.buyNum}" })
        assertTrue(waitUntil { a.findViewById<TextView>(R.id.diamond).text.toString() == "12" })
        val rv = a.findViewById<RecyclerView>(R.id.recycler)
        waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(a.payInfoList[0].focus)
        a.findViewById<TextView>(R.id.charge).performClick()
        waitUntil(1500) { false }
        assertEquals(12L, (me["surplusDiamond"] as Number).toLong())
    }

    @Test
    fun myOrdersListTheBoughtVideo() {
        val me = signIn()
        me["surplusDiamond"] = 100
        runBlocking { api.buyVideo("200", "drama") }
        val a = Robolectric.buildActivity(MyOrderActivity::class.java).setup().get()
        val adapter = a.findViewById<RecyclerView>(R.id.rvMyOrder).adapter as MyOrderAdapter
        assertTrue(waitUntil { adapter.data.isNotEmpty() })
        assertEquals(listOf("Ocean Street"), adapter.data.map { it.playerName })
        assertEquals(80L, (me["surplusDiamond"] as Number).toLong())
    }

    @Test
    fun buyingWithTooFewDiamondsRecordsNoOrder() {
        val me = signIn()
        val rs = runCatching { runBlocking { api.buyVideo("200", "drama") } }
        assertTrue(rs.isFailure || rs.getOrNull()!!.code == 2202)
        assertTrue(backend.orders.none { it["account"] == me["account"] })
    }
}
