/*
 * Shows a pageable list of live programs that the user can sort, filter by price and refresh by
 * swiping, and lets them open a host's profile, reserve a program or pay for its ticket. Every
 * change of sort or filter, a swipe, and a "jump" event on the event bus go through onRefresh.
 * onRefresh resets the paging offset and asks the view model for the first page with the current
 * sorts and filterType values. Results come back through the view model's LiveData, observed in
 * liveData, which either replaces or appends to the adapter rows and advances the offset. Row
 * actions store the tapped position in itemCode so that the later reservation result can update
 * that same row.
 */
package tv.amm.app.ui.home

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ConvertUtils
import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import com.jeremyliao.liveeventbus.LiveEventBus
import java.io.Serializable
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.vm.HomeAboutModel
import tv.amm.app.ui.adapter.HomeAboutAdapter
import tv.amm.app.ui.dialog.LivePaidDialog
import tv.amm.app.ui.dialog.TipsDialog
import tv.amm.app.ui.purchase.PurchaseActivity
import tv.amm.app.ui.setting.ProfileActivity
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp
import tv.amm.app.widget.AdapterLoadMore

class HomeAboutFragment : BaseFragment<HomeAboutModel>(), SwipeRefreshLayout.OnRefreshListener {
    override fun getLayout(): Int = R.layout.fragment_home_about

    /**
     * Holds the loaded rows; its data list is indexed by the positions that row clicks and
     * itemCode refer to.
     */
    private var aboutAdapter = HomeAboutAdapter()

    /**
     * Offset of the next page to request; 0 means the next result replaces the list instead of
     * extending it.
     */
    private var index = 0
    /**
     * Index into the views array built in initView: 0 hottest, 1 latest, 2 oldest; it must stay in
     * step with sorts.
     */
    var sortType = 1
    /**
     * Sort key sent with every list request, paired with sortType as hot/0, new/1, last/2.
     */
    var sorts = "new"
    /**
     * Created on first access, which happens in initPopup during initView.
     */
    val areaPopup: PopupWindow by lazy { PopupWindow(context) }
    var freeFilter: TextView? = null
    var paidFilter: TextView? = null
    var allFilter: TextView? = null

    /**
     * Adapter position of the last tapped row action, read again when the reservation result
     * arrives.
     */
    private var itemCode = 0
    /**
     * Price filter sent with each request and used by showPop to colour the current choice: 0 all,
     * 1 paid, 2 free.
     */
    private var filterType = 0

    override fun initView(view: View) {
        // The popup must be built first, because showPop colours the text views that initPopup
        // assigns.
        initPopup()

        // The array order matches the sortType values, so views[sortType] is always the button
        // currently highlighted.
        val views = arrayOf<TextView>(view.findViewById(R.id.hottest), view.findViewById(R.id.latest), view.findViewById(R.id.oldest))

        // Each of the three handlers ignores a tap on the sort that is already active, so no extra
        // reload is sent.
        view.findViewById<TextView>(R.id.hottest).setOnClickListener {
            if (sortType != 0) {
                val textview = it as TextView
                it.setBackgroundResource(R.drawable.drawable_stroke__m_12)
                textview.setTextColor(resources.getColor(R.color.bg_selected))

                // The old button is reset before sortType is overwritten; swapping these steps
                // would reset the newly chosen button. E.g. moving from latest (1) to hottest:
                // views[1] loses its outline, then sortType becomes 0.
                views[sortType].setBackgroundResource(R.drawable.drawable_bg_12)
                views[sortType].setTextColor(resources.getColor(R.color.color9))
                sortType = 0
                sorts = "hot"
                onRefresh()
            }
        }
        view.findViewById<TextView>(R.id.latest).setOnClickListener {
            if (sortType != 1) {
                val textview = it as TextView
                it.setBackgroundResource(R.drawable.drawable_stroke__m_12)
                textview.setTextColor(resources.getColor(R.color.bg_selected))

                views[sortType].setBackgroundResource(R.drawable.drawable_bg_12)
                views[sortType].setTextColor(resources.getColor(R.color.color9))
                sortType = 1
                sorts = "new"
                onRefresh()
            }
        }
        view.findViewById<TextView>(R.id.oldest).setOnClickListener {
            if (sortType != 2) {
                val textview = it as TextView
                it.setBackgroundResource(R.drawable.drawable_stroke__m_12)
                textview.setTextColor(resources.getColor(R.color.bg_selected))

                views[sortType].setBackgroundResource(R.drawable.drawable_bg_12)
                views[sortType].setTextColor(resources.getColor(R.color.color9))
                sortType = 2
                sorts = "last"
                onRefresh()
            }
        }

        view.findViewById<LinearLayout>(R.id.ly_filter).setOnClickListener {
            areaPopup?.isFocusable = true
            // A tap on the filter bar toggles the popup; the arrow icon is reset here and also by
            // the dismiss listener set in initPopup.
            if (areaPopup.isShowing)
            { // 隐藏窗口，如果设置了点击窗口外小时即不需要此方式隐藏
                view.findViewById<ImageView>(R.id.iv_filter).setImageResource(R.drawable.icon_live_filter_down_default)
                areaPopup.dismiss()
            } else {
                showPop(it)
            }
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler)
        RecyclerViewDivider
            .with(recyclerView.context)
            .inset(ConvertUtils.dp2px(15f), ConvertUtils.dp2px(15f)) // 两边内凹边距
            .color(ContextCompat.getColor(recyclerView.context, R.color.bg_normal))
            .size(ConvertUtils.dp2px(1f))
            .build()
            .addTo(recyclerView)

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = aboutAdapter

        aboutAdapter.loadMoreModule.isAutoLoadMore = true
        aboutAdapter.loadMoreModule.loadMoreView = AdapterLoadMore()
        // Load-more reuses the current offset, sort and filter, so each page continues the list
        // that the last refresh started.
        aboutAdapter.loadMoreModule.setOnLoadMoreListener {
            mViewModel.getRootLiveProgram(index, sorts, filterType)
        }

        aboutAdapter.addChildClickViewIds(R.id.tv_operation, R.id.tv_name)
        aboutAdapter.setOnItemChildClickListener { _, v, position ->
            itemCode = position
            // The row is looked up by the stored position; tv_name opens the profile of that row's
            // account, and tv_operation handles reservation or payment.
            val live = aboutAdapter.data[itemCode]
            when (v.id) {
                R.id.tv_name -> {
                    val params = hashMapOf("account" to aboutAdapter.data[itemCode].account)
                    val intent = Intent(context, ProfileActivity::class.java)
                    // Every entry of params is put as a Serializable extra, so ProfileActivity
                    // receives the account under the key "account".
                    for (key in params.keys) {
                        intent.putExtra(key, params[key] as Serializable?)
                    }
                    startActivity(intent)
                }
                R.id.tv_operation -> {
                    // With a blank token the user is sent to login instead, and the static
                    // openActivity flag is set on that activity class.
                    if (Sp.token.isBlank()) {
                        startActivity(Intent(context, MultipleLoginActivity::class.java))
                        MultipleLoginActivity.openActivity = true
                    } else {
                        // Free programs and programs already reserved go straight to the
                        // reservation call with the row's current flag and its id as a string. A
                        // priced program that is not reserved goes through the ticket dialogs.
                        // E.g. ticketPrice 0 with isReservation 0 takes the first branch.
                        if (live.ticketPrice == 0 || live.isReservation == 1) {
                            mViewModel.operatorReservation(live.isReservation, live.id.toString())
                        } else {
                            palyCostTicket(live.ticketPrice, live.id)
                        }
                    }
                }
            }
        }

        // Shows the spinner for the first load; the list observer in liveData switches it off once
        // a result arrives.
        view.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = true
        view.findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener(this)
    }

    /**
     * Purchase runs in two steps: a confirm dialog, then a dialog showing moneySum. Only that
     * second dialog's positive button sends the pay request for program i, and cancel does
     * nothing.
     */
    private fun palyCostTicket(moneySum: Int, i: Int) {
        TipsDialog.Builder(requireContext())
            .title("")
            .message(getString(R.string.live_play_msg))
            .setNegativeButton(
                getString(R.string.cancel),
                { dialog -> },
                ContextCompat.getColor(requireContext(), R.color.color9)
            )
            .setPositiveButton(
                getString(R.string.go_play),
                { dialog ->
                    LivePaidDialog.Builder(requireContext())
                        .moneyText(moneySum)
                        .setPositiveButton {
                            mViewModel.setLiveProgramPayTicket(i)
                        }.build().show()
                },
                ContextCompat.getColor(requireContext(), R.color.bg_selected)
            )
            .build()
            .show()
    }

    private fun initPopup() {
        // Inflated without a parent, since the content belongs to the popup and not to the
        // fragment's view tree.
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_tickets_lay, null)

        allFilter = contentView.findViewById(R.id.all)
        allFilter?.setOnClickListener {
            // Each choice stores the filter, shows its label in the bar, closes the popup and
            // reloads from offset 0.
            filterType = 0
            view!!.findViewById<TextView>(R.id.filter).text = getString(R.string.all)
            areaPopup.dismiss()
            onRefresh()
        }

        paidFilter = contentView.findViewById(R.id.paid)
        paidFilter?.setOnClickListener {
            filterType = 1
            view!!.findViewById<TextView>(R.id.filter).text = getString(R.string.paid)
            areaPopup.dismiss()
            onRefresh()
        }

        freeFilter = contentView.findViewById(R.id.free)
        freeFilter?.setOnClickListener {
            filterType = 2
            view!!.findViewById<TextView>(R.id.filter).text = getString(R.string.free)
            areaPopup.dismiss()
            onRefresh()
        }

        contentView.measure(0, 0) // 不调用 getContentView().getWidth() 为0
        areaPopup.contentView = contentView
        areaPopup.setBackgroundDrawable(ColorDrawable(0))
        // 周围可点击，否则 PopupWindow 显示之后不会消失
        areaPopup.isOutsideTouchable = true
        // Any dismissal, including a tap outside, puts the arrow icon back to its closed state.
        areaPopup.setOnDismissListener {
            view!!.findViewById<ImageView>(R.id.iv_filter).setImageResource(R.drawable.icon_live_filter_down_default)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private fun showPop(it: View) {
        // Before showing, colours the current filter choice as selected and the other two as
        // plain; a filterType outside 0..2 leaves the colours unchanged.
        when (filterType) {
            0 -> {
                allFilter?.setTextColor(resources.getColor(R.color.bg_selected))
                paidFilter?.setTextColor(resources.getColor(R.color.divide_color))
                freeFilter?.setTextColor(resources.getColor(R.color.divide_color))
            }
            1 -> {
                allFilter?.setTextColor(resources.getColor(R.color.divide_color))
                paidFilter?.setTextColor(resources.getColor(R.color.bg_selected))
                freeFilter?.setTextColor(resources.getColor(R.color.divide_color))
            }
            2 -> {
                allFilter?.setTextColor(resources.getColor(R.color.divide_color))
                paidFilter?.setTextColor(resources.getColor(R.color.divide_color))
                freeFilter?.setTextColor(resources.getColor(R.color.bg_selected))
            }
        }

        view!!.findViewById<ImageView>(R.id.iv_filter).setImageResource(R.drawable.icon_live_filter_on_default)
        // Drops below the tapped filter bar, shifted 15 pixels down.
        areaPopup.showAsDropDown(it, 0, 15)
    }

    override fun loadData() {
        // The loading indicator is hidden again in the list observer.
        showLoading(true)
        onRefresh()
    }

    override fun liveData() {
        // Null results skip the adapter but still update the empty state and stop the loading and
        // refresh indicators.
        mViewModel.LiveProgramList.observe(this) { live ->
            live?.run {
                if (index == 0) {
                    aboutAdapter.setList(live)
                } else {
                    aboutAdapter.addData(live)
                }

                // Loading is marked as ended first, and only a full page of exactly 20 rows
                // reopens it and advances the offset. E.g. with pages of 20 then 7 rows, index
                // goes from 0 to 20, the 7 rows are appended, loading stays ended and index stays
                // 20.
                aboutAdapter.loadMoreModule.loadMoreEnd()
                if (live.size == 20) {
                    aboutAdapter.loadMoreModule.loadMoreComplete()
                    index += live.size
                }
            }
            if (aboutAdapter.data.isEmpty()) showEmpty(true) else showEmpty(false)
            showLoading(false)
            if (view?.findViewById<SwipeRefreshLayout>(R.id.refresh)!!.isRefreshing) view?.findViewById<SwipeRefreshLayout>(R.id.refresh)!!.isRefreshing = false
        }

        // Shown whenever the view model posts to isRecharge; the posted value is not read, and the
        // positive button opens PurchaseActivity.
        mViewModel.isRecharge.observe(this) { status ->
            TipsDialog.Builder(requireContext())
                .title(getString(R.string.charge_coin))
                .message(getString(R.string.not_enough))
                .setNegativeButton(
                    getString(R.string.cancel),
                    { dialog -> },
                    ContextCompat.getColor(requireContext(), R.color.color9)
                )
                .setPositiveButton(
                    getString(R.string.to_recharge),
                    { dialog ->
                        startActivity(Intent(context, PurchaseActivity::class.java))
                    },
                    ContextCompat.getColor(requireContext(), R.color.bg_selected)
                )
                .build()
                .show()
        }

        mViewModel.isSubscribe.observe(this) { status ->
            val live = aboutAdapter.data[itemCode]
            live.isReservation = if (status) 1 else 0

            aboutAdapter.notifyItemChanged(itemCode)
            MyToast.show(
                getString(
                    if (status)
                        R.string.appointment_successful
                    else
                        R.string.cancel_appointment
                )
            )
        }

        // Any Int posted under the "jump" key reloads the list from the start.
        LiveEventBus.get("jump", Int::class.java).observe(this) {
            onRefresh()
        }
    }

    override fun onRefresh() {
        // Clearing the adapter and zeroing index means the next result is applied with setList
        // instead of being appended.
        index = 0
        aboutAdapter.setList(null)
        mViewModel.getRootLiveProgram(index, sorts, filterType)
    }
}
