/*
 * Shows an account's programs as a paged list with pull-to-refresh, load-more and per-row action
 * buttons. onRefresh resets the offset and asks for the first page, load-more asks for the page at
 * the current offset, and the LiveProgramList observer either replaces or appends rows and
 * advances the offset. Each row button stores its position in itemCode before calling the view
 * model. The result observers in liveData then act on that same position, so every result is
 * applied to the row tapped most recently.
 */
package tv.amm.app.ui.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ConvertUtils
import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import java.io.Serializable
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.ProgramBean
import tv.amm.app.data.vm.ProfileViewModel
import tv.amm.app.router.Router
import tv.amm.app.ui.adapter.ProgramAdapter
import tv.amm.app.ui.dialog.TipsDialog
import tv.amm.app.ui.live.PushActivity
import tv.amm.app.widget.AdapterLoadMore

class MyProfileAboutFragment : BaseFragment<ProfileViewModel>(),
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Offset of the next page to request; while it is 0 the next result replaces the list instead
     * of being appended.
     */
    private var index = 0

    override fun getLayout(): Int = R.layout.fragment_profile_live

    private val programAdapter = ProgramAdapter()
    /**
     * Position of the row whose button was tapped last; -1 until the first tap, and read by every
     * result observer.
     */
    private var itemCode = -1

    var tipsDialog: TipsDialog? = null

    private var account = ""

    override fun initView(view: View) {
        requireView().findViewById<RecyclerView>(R.id.ab_recycler).apply {
            val divider =
                RecyclerViewDivider.with(context).inset(ConvertUtils.dp2px(15f), ConvertUtils.dp2px(15f))
                    .color(
                        ContextCompat.getColor(
                            context,
                            R.color.bg_normal
                        )
                    )
                    .size(ConvertUtils.dp2px(1f))
                    .build()
            divider.addTo(this)
            layoutManager = LinearLayoutManager(context)
            this.adapter = programAdapter
            programAdapter.setEmptyView(getEmptyView())
            // Auto load-more calls the listener as the end of the list is reached, fetching from
            // the current offset.
            programAdapter.loadMoreModule.isAutoLoadMore = true
            programAdapter.loadMoreModule.loadMoreView = AdapterLoadMore()
            programAdapter.loadMoreModule.setOnLoadMoreListener {
                mViewModel.getArts(account, index)
            }

            programAdapter.addChildClickViewIds(
                R.id.btn_edit,
                R.id.btn_hide,
                R.id.btn_delete,
                R.id.btn_record,
                R.id.btn_open,
                R.id.btn_again
            )
            // The position is stored first so the results arriving later through liveData know
            // which row to update.
            programAdapter.setOnItemChildClickListener { adapter, view, position ->
                itemCode = position
                when (view.id) {
                    R.id.btn_edit -> {
                        mViewModel.getIsEdit((programAdapter.data[itemCode] as ProgramBean).id)
                    }
                    R.id.btn_hide -> {
                        mViewModel.hideProgram(
                            (programAdapter.data[itemCode] as ProgramBean).id,
                            (programAdapter.data[itemCode] as ProgramBean).isHide
                        )
                    }
                    R.id.btn_delete -> {
                        // The dialog is built once and reused for every delete
                        if (tipsDialog == null) {
                            tipsDialog = this@MyProfileAboutFragment.context?.let {
                                val title = getString(R.string.cozy_tips)
                                val message = getString(R.string.deletl_program_tips)
                                val delete = getString(R.string.delete)
                                val cancel = getString(R.string.cancel)
                                TipsDialog.Builder(it)
                                    .title(title)
                                    .message(message)
                                    .setNegativeButton(delete, {
                                        // itemCode is read when the button is pressed, not when
                                        // the dialog was built, so the reused dialog deletes the
                                        // row tapped most recently.
                                        mViewModel.deleteProgram((programAdapter.data[itemCode] as ProgramBean).id)
                                    })
                                    .setPositiveButton(cancel).build()
                            }
                        }
                        tipsDialog?.show()
                    }
                    R.id.btn_record -> {
                        // Rows whose liveId is 0 are ignored; only others navigate to their jump
                        // address.
                        if ((programAdapter.data[itemCode] as ProgramBean).liveId != 0) {
                            this@MyProfileAboutFragment.context?.let {
                                Router.go(
                                    (programAdapter.data[itemCode] as ProgramBean).getJumpAddress(),
                                    it
                                )
                            }
                        }
                    }
                    R.id.btn_open -> {
                        mViewModel.programDebutLive((programAdapter.data[itemCode] as ProgramBean).id)
                    }
                    R.id.btn_again -> {
                        // Opens AddProgramActivity with type 2 and request code 10001, passing the
                        // tapped row as the serialized "data" extra.
                        val intent =
                            Intent(MyApplication.context, AddProgramActivity::class.java)
                        intent.putExtra(
                            "data",
                            programAdapter.data[position] as Serializable
                        )
                        intent.putExtra("type", 2)
                        startActivityForResult(intent, 10001)
                    }
                }
            }
        }
        // The spinner is shown at once and cleared by the list observer when a result arrives.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener(this)
    }

    override fun loadData() {
        showLoading(true)
        // The loading indicator turned on here is turned off in the LiveProgramList observer.
        onRefresh()
    }

    private fun getEmptyView(): View {
        // Inflated against the RecyclerView only for its layout parameters; attachToRoot is false
        // so the adapter can place it.
        return layoutInflater.inflate(
            R.layout.empty_view,
            requireView().findViewById<RecyclerView>(R.id.ab_recycler),
            false
        )
    }

    override fun liveData() {
        arguments?.let {
            // The !! throws if arguments exist but hold no string under this key.
            account = it.getString(ProfileLiveFragment.ACCOUNT)!!
        }

        (mViewModel as ProfileViewModel).LiveProgramList.observe(this) {
            // A null result leaves the rows unchanged but still ends the loading and refresh
            // indicators.
            if (it != null) {
                if (index == 0) {
                    programAdapter.setList(it)
                } else {
                    programAdapter.addData(it)
                }
                // Load-more is ended first and reopened only for a full page: a page of 20 moves
                // the offset, e.g. from 0 to 20, while a following page of 7 is appended and
                // leaves it at 20.
                programAdapter.loadMoreModule.loadMoreEnd()
                if (it.size == 20) {
                    programAdapter.loadMoreModule.loadMoreComplete()
                    index += it.size
                }
            }
            showLoading(false)
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
            }
        }
        (mViewModel as ProfileViewModel).isSubscribe.observe(this) {
            // Marks the tapped row as reserved (1) or not (0) and redraws only that row.
            val isSubscribe = programAdapter.data[itemCode] as ProgramBean
            isSubscribe.isReservation = if (it) 1 else 0
            programAdapter.notifyItemChanged(itemCode)
        }
        (mViewModel as ProfileViewModel).isDelete.observe(this) {
            // Removes the row at the position recorded when its delete button was tapped.
            programAdapter.removeAt(itemCode)
        }
        (mViewModel as ProfileViewModel).isHide.observe(this) {
            val hide = programAdapter.data[itemCode] as ProgramBean
            hide.isHide = if (it) 1 else 0
            programAdapter.notifyItemChanged(itemCode)
        }
        (mViewModel as ProfileViewModel).isEdit.observe(this) {
            // The edit screen opens only after the view model reports through isEdit, with type 1
            // and request code 10002.
            val intent =
                Intent(MyApplication.context, AddProgramActivity::class.java)
            intent.putExtra("data", programAdapter.data[itemCode] as Serializable)
            intent.putExtra("type", 1)
            startActivityForResult(intent, 10002)
        }
        (mViewModel as ProfileViewModel).isBroadcast.observe(this) {
            val intent =
                Intent(MyApplication.context, PushActivity::class.java)
            intent.putExtra("data", programAdapter.data[itemCode] as Serializable)
            intent.putExtra("type", 1)
            startActivity(intent)

            // The list is reloaded from the first page 5000 ms after the push screen is started.
            requireView().findViewById<RecyclerView>(R.id.ab_recycler).postDelayed({
                onRefresh()
            }, 5000L)
        }
    }

    override fun onRefresh() {
        // Resetting the offset before the request makes the next result replace the list; the rows
        // are cleared at once.
        index = 0
        programAdapter.setList(null)
        mViewModel.getAnchorProgramList(account, index)
    }

    companion object {

        /**
         * Key that newInstance stores the account under in the arguments.
         */
        val ACCOUNT = "account"

        @JvmStatic
        fun newInstance(account: String): MyProfileAboutFragment {
            val fragment = MyProfileAboutFragment()
            val args = Bundle()
            args.putString(ACCOUNT, account)
            fragment.arguments = args
            return fragment
        }

    }
}
