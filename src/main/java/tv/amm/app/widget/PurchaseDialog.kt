/*
 * A bottom dialog that shows purchase options from payInfoList in a three-column grid and lets the
 * user select one. It then shows that option's total. When the pay button is pressed, it checks
 * for the Play Store package before hiding the charge panels. Each Pay's focus flag drives both
 * its tick icon and its highlighted background, and a click rewrites focus across the whole list.
 * payInfoList starts empty in this class, and the adapter renders it directly.
 */
package tv.amm.app.widget

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import tv.amm.app.R
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.Pay
import tv.amm.app.util.MyToast
import tv.amm.app.util.SystemUtil

class PurchaseDialog(context: Context?, val observer: (Pay) -> Unit) : BaseBottomDialog(context) {
    val payList: MutableLiveData<ArrayList<Pay>> = MutableLiveData()
    private var payAdapter: SingleAdapter<Pay>? = null
    val payInfoList: ArrayList<Pay>

    init {
        payInfoList = ArrayList()
    }

    override fun contentView(): Int {
        return R.layout.dialog_purchase
    }

    override fun doBusiness() {
        findViewById<TextView>(R.id.my_wallet2).text =
            context.getString(
                R.string.my_wallet,
                "0"
            )
        // Each row falls back to payMoney when price is null and pairs it with currency through
        // R.string.price.
        payAdapter = object : SingleAdapter<Pay>(payInfoList, R.layout.item_pay) {
            override fun bind(holder: RecyclerViewHolder, data: Pay, position: Int) {
                holder.setText(R.id.count, " " + data.buyNum)
                holder.getTextView(R.id.count)?.setTextColor(context.resources.getColor(R.color.divide_color))
                holder.getImageView(R.id.iv_select)?.visibility =
                    if (data.focus) View.VISIBLE else View.GONE
                holder.setText(
                    R.id.price,
                    context.getString(R.string.price, data.price ?: data.payMoney, data.currency)
                )
                (holder.getView(R.id.rly_price) as RelativeLayout?)?.setBackgroundResource(
                    if (data.focus) R.drawable.drawable_pay_live_select
                    else R.drawable.drawable_live_pay
                )
                var tvNote = holder.getView(R.id.tv_note) as TextView?
                if (tvNote != null) {
                    // A null, empty or whitespace-only remark hides the note view, so stale text
                    // from a recycled row is not shown.
                    if (data.eventRemark.isNullOrBlank()) {
                        tvNote.visibility = View.GONE
                    } else {
                        tvNote.text = data.eventRemark
                        tvNote.visibility = View.VISIBLE
                    }
                }
            }
        }
        // Tapping position pos sets focus to true only at that index and false everywhere else, so
        // one row is highlighted; for example, tapping index 2 of five clears 0, 1, 3 and 4. The
        // full refresh then redraws every row.
        payAdapter?.click {
                pay: Pay, pos: Int ->
            payInfoList.forEachIndexed(
                action = { index: Int, p: Pay ->
                    p.focus = index == pos
                }
            )
            payAdapter?.notifyDataSetChanged()
            // Html.fromHtml renders any markup inside the R.string.total text.
            findViewById<TextView>(R.id.total).text =
                Html.fromHtml(
                    payAdapter?.context?.getString(
                        R.string.total,
                        pay.price ?: pay.payMoney,
                        pay.currency
                    )
                )
            findViewById<TextView>(R.id.total).visibility = View.VISIBLE
            // Each item click replaces this listener, so the button acts on the most recently
            // selected Pay; before any selection, this code sets no listener.
            findViewById<TextView>(R.id.pay).setOnClickListener {
                // The payment needs the Play Store package on the device; without it, only a toast
                // is shown.
                if (!SystemUtil.isAppExist(payAdapter?.context, "com.android.vending")) {
                    MyToast.show("Missing GMS")
                    return@setOnClickListener
                }
                val rechargeId = pay.rechargeId
                // A selected option with no rechargeId does nothing; otherwise the charge list and
                // back area are hidden.
                if (rechargeId == null) {
                    return@setOnClickListener
                } else {
                    findViewById<LinearLayout>(R.id.ly_charge).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.fl_back).visibility = View.GONE
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler_charge).layoutManager =
            GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.recycler_charge).adapter = payAdapter
        findViewById<RecyclerView>(R.id.recycler_charge).addItemDecoration(
            GridSpItem(
                3,
                10,
                true
            )
        )
    }
}
