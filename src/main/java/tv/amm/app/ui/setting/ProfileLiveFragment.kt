/*
 * Lists one account's live entries in a two-column staggered grid with pull-to-refresh and paged
 * loading, and lets the user open, delete, pin or change the visibility of an entry from a popup.
 * newInstance stores the account in the arguments; liveData() reads it, registers the
 * ProfileViewModel observers and starts the first load through onRefresh. A tap records the
 * position in itemCode and asks for ticket verification; the ticket observers then show a
 * password, paid or refusal dialog, or post to the PLAY bus, finish the host activity and route to
 * the entry's jump address. index is the paging offset shared by onRefresh, load-more and the arts
 * observer.
 */
package tv.amm.app.ui.setting

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.arjinmc.recyclerviewdecoration.RecyclerViewGridSpaceItemDecoration
import com.blankj.utilcode.util.ConvertUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.fragment_profile_live.view.*
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.vm.ProfileViewModel
import tv.amm.app.router.Router
import tv.amm.app.ui.adapter.ProfileLiveAdapter
import tv.amm.app.ui.dialog.LivePaidDialog
import tv.amm.app.ui.dialog.TipsDialog
import tv.amm.app.ui.live.PasswordDialog
import tv.amm.app.ui.live.PushActivity
import tv.amm.app.ui.purchase.PurchaseActivity
import tv.amm.app.util.Sp
import tv.amm.app.widget.AdapterLoadMore

class ProfileLiveFragment : BaseFragment<ProfileViewModel>(),
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Offset passed to getArts: onRefresh resets it to 0, and the arts observer moves it forward
     * only after a full page of 20.
     */
    private var index: Int = 0
    private val liveAdapter = ProfileLiveAdapter()
    private var account = ""
    /**
     * Position of the last tapped item; both ticket observers read liveAdapter.data[itemCode], so
     * it is set before getVerifyLiveTicket is called.
     */
    var itemCode = 0
    private val popup by lazy { PopupWindow(context) }
    /**
     * Stays -1 until a child view is clicked; every popup button indexes the adapter data with it,
     * so the popup is only shown after it is set.
     */
    var operatePosition = -1
    /**
     * Assigned in initPop and relabelled by showPop each time the popup opens.
     */
    var toTop: TextView? = null
    var privacy: TextView? = null

    override fun getLayout(): Int = R.layout.fragment_profile_live

    override fun loadData() {}

    override fun initView(view: View) {
        requireView().ab_recycler.apply {
            addItemDecoration(
                RecyclerViewGridSpaceItemDecoration.Builder(context)
                    .marginVertical(ConvertUtils.dp2px(10f))
                    .marginHorizontal(ConvertUtils.dp2px(10f))
                    .create()
            )
            // Two columns with spans stacked vertically; item heights vary with itemType.
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            adapter = liveAdapter
        }
        liveAdapter.setEmptyView(getEmptyView())
        liveAdapter.loadMoreModule.isAutoLoadMore = true
        liveAdapter.loadMoreModule.loadMoreView = AdapterLoadMore()
        // The next page is requested from the current offset, which the arts observer has already
        // advanced.
        liveAdapter.loadMoreModule.setOnLoadMoreListener {
            mViewModel.getArts(account, index)
        }
        // While the popup is open, a tap only closes it and opens nothing.
        liveAdapter.setOnItemClickListener { adapter, view, position ->
            if (popup.isShowing) popup.dismiss()
            else {

                itemCode = position
                // activity 栈中页面不多于一个时不校验门票
                val activityCounts = MyApplication.activityStack.size
                // With no more than one activity, the tap ends here, so nothing opens.
                if (activityCounts <= 1) return@setOnItemClickListener
                mViewModel.getVerifyLiveTicket(liveAdapter.data[position].dataId.toString())
            }
        }
        // Any open popup is closed first and then shown again under the clicked child; its labels
        // come from the entry's current top flag and from whether authState is 0.
        liveAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (popup.isShowing) popup.dismiss()
            operatePosition = position
            showPop(
                liveAdapter.data[position].top, liveAdapter.data[position].authState == 0, view
            )
        }
        initPop()
        // The spinner shows until the first arts result, where the observer turns it off.
        requireView().refresh.isRefreshing = true
        requireView().refresh.setOnRefreshListener(this)
    }

    private fun initPop() {
        val pop: View = LayoutInflater.from(context).inflate(R.layout.popup_my_live, null)
        val delete = pop.findViewById<TextView>(R.id.delete)
        toTop = pop.findViewById<TextView>(R.id.toTop)
        privacy = pop.findViewById<TextView>(R.id.privacy)

        //设置按钮监听
        delete.setOnClickListener {
            // The row is removed at once without waiting for the delete result; with a null dataId
            // nothing happens and the popup stays open.
            val id = liveAdapter.data[operatePosition].dataId
            id?.let {
                mViewModel.delete(it.toString())
                liveAdapter.removeAt(operatePosition)
                popup.dismiss()
            }
        }

        toTop?.setOnClickListener {
            if (liveAdapter.data[operatePosition].dataId == null) return@setOnClickListener
            // Sends the opposite of the current top flag; the row is not changed here, because
            // toTopResult triggers a full refresh.
            if (liveAdapter.data[operatePosition].top) {
                mViewModel.liveListToTop(
                    liveAdapter.data[operatePosition].dataId!!, top = false
                )
            } else {
                mViewModel.liveListToTop(liveAdapter.data[operatePosition].dataId!!, top = true)
            }
            popup.dismiss()
        }

        privacy?.setOnClickListener {
            liveAdapter.data[operatePosition].dataId?.let {
                // hide is told whether authState was 0, then the local state flips: 0 becomes 1
                // and any other value becomes 0, and only that row is redrawn.
                mViewModel.hide(
                    it.toString(), liveAdapter.data[operatePosition].authState == 0
                )
                if (liveAdapter.data[operatePosition].authState == 0) {
                    liveAdapter.data[operatePosition].authState = 1
                } else {
                    liveAdapter.data[operatePosition].authState = 0
                }
                liveAdapter.notifyItemChanged(operatePosition)
                popup.dismiss()
            }
        }

        // 设置 popup 的 contentView
        popup.contentView = pop

        // The transparent background together with outside touch lets a tap outside close the
        // popup.
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popup.isOutsideTouchable = true
    }


    /**
     * The host context must be a ProfileActivity, or the cast throws. On confirm, a blank password
     * is ignored, a PushActivity anywhere on the stack stops it, and otherwise 1 is posted on
     * PLAY, the host activity finishes and the route opens.
     */
    private fun showPasswordDialog(routerIt: String?, dataId: String) {
        context?.let { context ->
            val dialog = PasswordDialog(context as ProfileActivity, context.getString(R.string.input_password), dataId)
            dialog.setConfirmListener {
                if (!dialog.getPassWord().isBlank()) {
                    for (activity in MyApplication.activityStack) {
                        if (activity is PushActivity) {
                            return@setConfirmListener
                        }
                    }
                    LiveEventBus.get<Int>(PLAY).post(1)
                    context.also {
                        activity?.finish()
                    }

                    // The password is URL-encoded and appended as an extra query parameter, e.g.
                    // route "x?id=5" with password "a b" becomes "x?id=5&password=a%20b".
                    Router.go("$routerIt&password=${Uri.encode(dialog.getPassWord())}", context)
                }
            }
            dialog.show()
        }
    }

    /**
     * The recycler is passed only for layout params; attachToRoot is false, so the adapter owns
     * the view.
     */
    private fun getEmptyView(): View {
        val layoutInflater = layoutInflater
        val view = layoutInflater.inflate(
            R.layout.empty_view, requireView().ab_recycler, false
        )
        return view
    }

    /**
     * The arguments must hold ACCOUNT, or the non-null assertion throws; without arguments, no
     * account is set and no load starts.
     */
    override fun liveData() {
        arguments?.let {
            it.getString(ACCOUNT)!!.also { it1 ->
                account = it1
                liveAdapter.account = it1
            }
            onRefresh()
        }
        // When pay is true, a private entry of a different account than the signed-in one needs a
        // password; other entries open directly unless a PushActivity is running.
        mViewModel.liveTicket.observe(this) {
            val video = liveAdapter.data[itemCode]
            if (it.pay) {
                if ("private" == video.dataType && Sp.account != account) {
                    showPasswordDialog(video.jumpAddress!!, video.dataId.toString())
                } else {
                    for (activity in MyApplication.activityStack) {
                        if (activity is PushActivity) {

                            TipsDialog.Builder(requireContext()).title(getString(R.string.tips))
                                .message(getString(R.string.refuse_live)).setNegativeButtonVisible(false)
                                .setNegativeButton(
                                    getString(R.string.cancel), {},
                                    ContextCompat.getColor(requireContext(), R.color.color9)
                                )
                                .setPositiveButton(
                                    getString(R.string.i_know), {},
                                    ContextCompat.getColor(requireContext(), R.color.bg)
                                )
                                .build().show()
                            return@observe
                        }
                    }

                    context?.let { it1 ->
                        LiveEventBus.get<Int>(PLAY).post(1)
                        activity?.finish()
                        Router.go(video.jumpAddress!!, it1)
                    }
                }
            } else {
                // If pay is false, the ticket price in diamonds is shown, and confirming buys it;
                // the result arrives at isPlayLieveTicket.
                LivePaidDialog.Builder(requireContext()).
                moneyText(it.ticketDiamond).
                setPositiveButton {
                    mViewModel.playLieveTicket(video.dataId.toString())
                }.build().show()
            }
        }
        // A successful purchase takes the same opening path as an already-paid ticket; a failure
        // offers a charge button that opens PurchaseActivity.
        mViewModel.isPlayLieveTicket.observe(this) {
            val video = liveAdapter.data[itemCode]
            if (it) {
                for (activity in MyApplication.activityStack) {
                    if (activity is PushActivity) {
                        TipsDialog.Builder(requireContext()).title(getString(R.string.tips))
                            .message(getString(R.string.refuse_live))
                            .setNegativeButtonVisible(false).setNegativeButton(
                                getString(R.string.cancel), {},
                                ContextCompat.getColor(requireContext(), R.color.color9)
                            )
                            .setPositiveButton(
                                getString(R.string.i_know), {},
                                ContextCompat.getColor(requireContext(), R.color.bg)
                            )
                            .build().show()
                        return@observe
                    }
                }

                context?.let { lastC ->
                    LiveEventBus.get<Int>(PLAY).post(1)
                    activity?.finish()
                    Router.go(video.jumpAddress!!, lastC)
                }
            } else {
                TipsDialog.Builder(requireContext()).
                title(requireContext().getString(R.string.charge_coin)).message(
                    requireContext().getString(
                        R.string.not_enough
                    )
                ).setNegativeButton(requireContext().getString(R.string.charge), {
                    val purchaseContext = requireContext()
                    purchaseContext.startActivity(Intent(purchaseContext, PurchaseActivity::class.java))
                }).setPositiveButton(requireContext().getString(R.string.cancel)).build().show()
            }
        }

        mViewModel.arts.observe(this, Observer {
            // map is used only for its side effect: isHorizontal 1 gives itemType 0, and any other
            // value gives 1.
            it.map { v ->
                v.itemType = if (v.isHorizontal == 1) 0 else 1
            }
            // Offset 0 replaces the list, as after a refresh, while a later offset appends.
            if (index == 0) {
                liveAdapter.setList(it)
            } else {
                liveAdapter.addData(it)
            }

            // Paging is marked ended first and reopened only for a full page: from index 0, 20
            // items move index to 20, and a following page of 7 is appended with index left at 20
            // and load-more ended.
            liveAdapter.loadMoreModule.loadMoreEnd()
            if (it.size == 20) {
                liveAdapter.loadMoreModule.loadMoreComplete()
                index += it.size
            }
            if (requireView().refresh.isRefreshing) {
                requireView().refresh.isRefreshing = false
            }
        })

        // Observed with the activity as owner, so it lives as long as the host activity; each
        // result reloads from offset 0.
        mViewModel.toTopResult.observe(requireActivity()) {
            onRefresh()

        }
    }

    companion object {
        @JvmStatic
        fun newInstance(account: String) = ProfileLiveFragment().apply {
            arguments = Bundle().apply {
                putString(ACCOUNT, account)
            }
        }

        /**
         * ACCOUNT is the argument key; PLAY names the LiveEventBus channel that receives 1 before
         * a live page opens.
         */
        val ACCOUNT = "account"
        val PLAY = "play"
    }

    /**
     * If the entry is pinned, the pin button reads as unpin; if authState is 0, the privacy button
     * offers the private option, and otherwise the public one.
     */
    private fun showPop(isToTop: Boolean, showPrivate: Boolean, view: View) {
        privacy?.text = getString(
            if (showPrivate) R.string.live_private else R.string.live_public
        )
        toTop?.text = getString(
            if (isToTop) R.string.un_top else R.string.top
        )
        popup.showAsDropDown(view)
    }

    /**
     * Resetting index makes the arts observer replace the list instead of appending.
     */
    override fun onRefresh() {
        index = 0
        mViewModel.getArts(account, index)
    }
}
