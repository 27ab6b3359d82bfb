/*
 * Shows one account's program list as a paged list with pull-to-refresh and auto load-more, and
 * lets the user book or pay for a program from each row. A refresh resets the paging offset and
 * requests the first page, and the list observer either replaces or appends rows depending on that
 * offset. A row tap stores its position, so that a later reservation result updates the same row.
 */
package tv.amm.app.ui.setting

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ConvertUtils
import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.ProgramBean
import tv.amm.app.data.vm.ProfileViewModel
import tv.amm.app.ui.adapter.ProfileAboutAdapter
import tv.amm.app.ui.dialog.LivePaidDialog
import tv.amm.app.ui.dialog.TipsDialog
import tv.amm.app.ui.purchase.PurchaseActivity
import tv.amm.app.util.Sp
import tv.amm.app.widget.AdapterLoadMore

class ProfileAboutFragment : BaseFragment<ProfileViewModel>(), SwipeRefreshLayout.OnRefreshListener {


    companion object {
        val ACCOUNT = "account"

        @JvmStatic
        fun newInstance(account: String) = ProfileAboutFragment().apply {
            arguments = Bundle().apply {
                putString(ACCOUNT, account)
            }
        }
    }

    override fun getLayout(): Int = R.layout.fragment_profile_live

    /**
     * Paging offset sent with each request; it grows by 20 only when a full page arrives.
     */
    private var index = 0
    private var aboutAdapter = ProfileAboutAdapter()
    /**
     * Position of the last tapped row, or -1 before any tap; the isSubscribe observer updates this
     * row.
     */
    private var itemCode=-1

    private var account = ""

    override fun initView(view: View) {
        val aboutRecycler = requireView().findViewById<RecyclerView>(R.id.ab_recycler)
        RecyclerViewDivider
                .with(aboutRecycler.context)
                .inset(ConvertUtils.dp2px(15f), ConvertUtils.dp2px(15f))
                .color(
                        ContextCompat.getColor(aboutRecycler.context, R.color.bg_normal)
                ).size(ConvertUtils.dp2px(1f))
                .build().addTo(aboutRecycler)
        aboutRecycler.layoutManager = LinearLayoutManager(aboutRecycler.context)
        aboutRecycler.adapter = aboutAdapter

        aboutAdapter.setEmptyView(getEmptyView())
        aboutAdapter.loadMoreModule.isAutoLoadMore = true

        aboutAdapter.loadMoreModule.loadMoreView = AdapterLoadMore()
        // Uses the current offset, so after two full pages the request carries index 40.
        aboutAdapter.loadMoreModule.setOnLoadMoreListener {
            mViewModel.getArts(account, index)
        }
        aboutAdapter.addChildClickViewIds(R.id.tv_operation)
        aboutAdapter.setOnItemChildClickListener { _, view, position ->
            itemCode=position

            val bean = aboutAdapter.data[position] as ProgramBean
            // A blank token sends the user to login before any booking or payment call.
            if (Sp.token.isBlank()) {
                startActivity(Intent(context, MultipleLoginActivity::class.java))
                return@setOnItemChildClickListener
            }
            // Paid programs that are not yet reserved go through the payment dialogs; every other
            // case calls operatorReservation with the row's current reservation state.
            if (bean.ticketPrice != 0) {
                //售卖门票
                if (bean.isReservation != 1)
                    palyCostTicket(bean.ticketPrice, bean.id)
                else mViewModel.operatorReservation(bean.isReservation, bean.id.toString())
            } else {
                mViewModel.operatorReservation(bean.isReservation, bean.id.toString())
            }

        }
        val refresh = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh)
        // Shows the spinner right away; the first list result turns it off.
        refresh.isRefreshing = true
        refresh.setOnRefreshListener(this)
    }

    override fun loadData() {
        showLoading(true)
        onRefresh()
    }

    /**
     * Shows two dialogs in a row: a confirmation first, then a dialog showing the price, whose
     * button sends the program id to setLiveProgramPayTicket.
     */
    private fun palyCostTicket(moneySum: Int, i: Int) {
        val context = requireContext()
        val builder = TipsDialog.Builder(context)

        builder.title("")
                .message(getString(R.string.live_play_msg))
                .setNegativeButton(getString(R.string.cancel), {}, ContextCompat.getColor(requireContext(), R.color.color9))
                .setPositiveButton(getString(R.string.go_play), {
                    LivePaidDialog.Builder(requireContext())
                            .moneyText(moneySum)
                            .setPositiveButton {
                                mViewModel.setLiveProgramPayTicket(i)
                            }.build().show()
                }, ContextCompat.getColor(requireContext(), R.color.bg_selected)).build().show()
    }


    override fun liveData() {
        arguments?.let {
            // The !! throws if the arguments hold no string under that key.
            account = it.getString(ProfileLiveFragment.ACCOUNT)!!
        }

        mViewModel.LiveProgramList.observe(this) {
            it?.takeIf { true }?.let {
                // An offset of 0 means a fresh refresh, so the rows are replaced instead of
                // appended.
                if (index == 0) {
                    aboutAdapter.setList(it)
                } else {
                    aboutAdapter.addData(it)
                }
                // Marks the end first, and a full page then switches back to complete. For
                // example, a first page of 20 sets index to 20, and a next page of 7 leaves the
                // list ended with index still at 20.
                aboutAdapter.loadMoreModule.loadMoreEnd()
                // a full page of 20 means more items may follow
                if (it.size == 20) {
                    aboutAdapter.loadMoreModule.loadMoreComplete()
                    index += it.size
                }
            }
            showLoading(false)
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing)
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
        }

        // Shows the recharge prompt on every emission, whatever value it carries.
        mViewModel.isRecharge.observe(this) {
            val context = requireContext()
            val builder = TipsDialog.Builder(context)

            builder.title(getString(R.string.charge_coin))
                    .message(getString(R.string.not_enough))
                    .setNegativeButton(getString(R.string.cancel), {}, ContextCompat.getColor(requireContext(), R.color.color9))
                    .setPositiveButton(getString(R.string.to_recharge), {
                        startActivity(Intent(context, PurchaseActivity::class.java))
                    }, ContextCompat.getColor(requireContext(), R.color.bg_selected)).build().show()
        }

        mViewModel.isSubscribe.observe(this){
            // Skips the update when no row was tapped (-1) or a refresh has shrunk the list below
            // that position.
            if (itemCode !in aboutAdapter.data.indices) return@observe
            val bean=aboutAdapter.data[itemCode] as ProgramBean
            bean.isReservation=if (it) 1 else 0
            aboutAdapter.notifyItemChanged(itemCode)
        }
    }

    private fun getEmptyView(): View {
        val layoutInflater: LayoutInflater = layoutInflater
        val aboutRecycler = requireView().findViewById<RecyclerView>(R.id.ab_recycler)
        // Passing the recycler as parent gives the layout its params; attachToRoot is false
        // because the adapter adds the view itself.
        return layoutInflater.inflate(R.layout.empty_view, aboutRecycler as ViewGroup, false)
    }

    override fun onRefresh() {
        index = 0
        // Clears the old rows at once, so stale items are not shown while the first page loads.
        aboutAdapter.setList(null)
        mViewModel.getAnchorProgramList(account, index)
    }
}
