/*
 * Lets the user pick one recharge package from a three-column grid and start buying it. The first
 * package is preselected and its price shown in the total; tapping another item moves the single
 * focus flag and updates the total. Pressing pay checks that the Play Store app is installed, then
 * opens `PurchaseLiveActivity` with the selected `rechargeId` and closes the popup. The popup also
 * shows the stored balance and opens a web page for the recharge terms. The constructor's
 * `context` is cast to `Activity` when starting those screens.
 */
package tv.amm.app.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.core.BottomPopupView
import java.io.Serializable
import tv.amm.app.R
import tv.amm.app.config.URL
import tv.amm.app.data.entity.Pay
import tv.amm.app.ui.adapter.LivePayAdapter
import tv.amm.app.ui.purchase.PurchaseLiveActivity
import tv.amm.app.ui.web.WebActivity
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp
import tv.amm.app.util.SystemUtil
import tv.amm.app.widget.GridSpItem

open class RechargeDialog(context: Context, var payList: ArrayList<Pay>) :
        BottomPopupView(context) {
    /**
     * The selected package. It stays null when `payList` is empty, because only `initData` and the
     * item click set it.
     */
    private var payBean: Pay? = null
    private var payAdapter = LivePayAdapter()

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.iconClose).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.pay).setOnClickListener {
            // With no packages there is nothing to buy, so the click is ignored before the Play
            // Store check.
            if (payList.isEmpty()) return@setOnClickListener
            // Purchases go through Google Play, so the Play Store app must be installed
            val hasGms = SystemUtil.isAppExist(context, "com.android.vending")
            if (!hasGms) {
                MyToast.show("Missing GMS")
                return@setOnClickListener
            }

            // A null selection or a null `rechargeId` skips the launch and leaves the popup open.
            payBean?.let {
                it.rechargeId?.let {
                    val rechargeId = it.toLong()
                    findViewById<LinearLayout>(R.id.ly_charge).visibility = View.GONE
                    val activity = context as Activity
                    // The id is passed as a String extra under the key `rechargeId`, not as a
                    // Long.
                    val map = hashMapOf("rechargeId" to rechargeId.toString())
                    val intent = Intent(activity, PurchaseLiveActivity::class.java)
                    map.keys.forEach { key ->
                        intent.putExtra(key, map[key] as Serializable)
                    }
                    activity.startActivity(intent)
                    dismiss()
                }
            }
        }

        findViewById<TextView>(R.id.protocol).setOnClickListener {
            val activity = context as Activity
            // The terms page URL is built from `URL.BASE_URL` and opened with a localized title.
            val map = hashMapOf(
                    "url" to URL.BASE_URL + "cms/detail/8.html",
                    "title" to context.getString(R.string.charge_title))
            val intent = Intent(activity, WebActivity::class.java)
            map.keys.forEach { key ->
                intent.putExtra(key, map[key] as Serializable)
            }
            activity.startActivity(intent)
        }

        // Shows the balance stored under `balance`, which is 0 when nothing has been saved yet.
        findViewById<TextView>(R.id.my_wallet).text = context.getString(R.string.my_wallet, Sp.getLongValue("balance", 0).toString())

        initData()
    }

    private fun initData() {
        if (payList.isEmpty()) return
        // Sets the first package's focus before `setList`, so it is drawn as selected and also
        // matches `payBean`.
        payList[0].focus = true
        val bean = payList[0]
        payBean = bean
        // Uses `price` when it is not null and falls back to `payMoney` otherwise.
        findViewById<TextView>(R.id.total).text = Html.fromHtml(context.getString(R.string.total, bean.price
                ?: bean.payMoney, bean.currency))
        findViewById<TextView>(R.id.total).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.recycler_charge).layoutManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.recycler_charge).adapter = payAdapter
        payAdapter.setOnItemClickListener { _, _, position ->
            payBean = payAdapter.data[position]
            // Keeps exactly one item focused. For example, a tap at position 2 sets focus true
            // only for index 2 and clears it for all the others.
            payAdapter.data.forEachIndexed { index, pay ->
                pay.focus = index == position
            }
            payAdapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.total).text = Html.fromHtml(context.getString(R.string.total, payBean!!.price
                    ?: payBean!!.payMoney, payBean!!.currency))
            findViewById<TextView>(R.id.total).visibility = View.VISIBLE
        }
        // The decoration's first argument, 3, matches the grid's span count of 3 set above.
        findViewById<RecyclerView>(R.id.recycler_charge).addItemDecoration(GridSpItem(3, 10, true, false, 3))
        payAdapter.setList(payList)
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_recharge
}
