/*
 * Shows a paged, searchable list of a live room's audience from which the host can invite someone
 * to connect. liveData reads the live id and calls onRefresh, which clears the rows and requests
 * the first page. Scrolling requests later pages, and each batch from the contributions LiveData
 * is either set or appended, depending on whether the adapter is empty. An invite tap records the
 * row's account, and the anchor result then marks that row as invited.
 */
package tv.amm.app.ui.live

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import com.blankj.utilcode.util.KeyboardUtils
import java.io.Serializable
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.User
import tv.amm.app.data.vm.LianMaiModel
import tv.amm.app.ui.adapter.InviteConnencAdapter
import tv.amm.app.ui.setting.ProfileActivity
import tv.amm.app.widget.AdapterLoadMore

class InviteConnectionFragment : BaseFragment<LianMaiModel>(), OnRefreshListener {
    private val layout = R.layout.fragment_invite_connection
    private val inviteConnencAdapter = InviteConnencAdapter()
    private var liveId: Long = 0
    /**
     * Holds the rows loaded while the search box is empty, so clearing a search can restore them.
     * It is reset whenever a batch arrives into an empty adapter with no search text.
     */
    var contributions = arrayListOf<User>()

    override fun getLayout(): Int {
        return layout
    }

    override fun initView(view: View) {
        requireView().findViewById<RecyclerView>(R.id.invte_recycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = inviteConnencAdapter
        }
        inviteConnencAdapter.setEmptyView(getEmptyView())
        inviteConnencAdapter.loadMoreModule.isAutoLoadMore = true
        inviteConnencAdapter.loadMoreModule.loadMoreView= AdapterLoadMore()
        inviteConnencAdapter.loadMoreModule
            .setOnLoadMoreListener {
                // The next page is requested after the addTime of the last loaded row, filtered by
                // the current search text.
                mViewModel.getAudiences(
                    liveId,
                    inviteConnencAdapter.data.lastOrNull()?.addTime!!,
                    requireView().findViewById<EditText>(R.id.edit_nick).text.toString()
                )
            }
        inviteConnencAdapter.addChildClickViewIds(R.id.item_button_invite, R.id.item_button_head)
        inviteConnencAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.getId()) {
                R.id.item_button_invite -> {
                    // An invite is sent only when the row is neither invited nor connected (both
                    // flags 0); otherwise the tap does nothing.
                    if (inviteConnencAdapter.data[position].inviteConnect == 0 && inviteConnencAdapter.data[position].alreadyConnect==0) {
                        itemCode = position
                        // The account is kept because the anchor observer finds the row by
                        // account, not by the saved position, which a reset list could make stale.
                        invitedAccount = inviteConnencAdapter.data[position].account
                        mViewModel.setAnchorInvite(inviteConnencAdapter.data[position].account, liveId)
                    }
                }
                else -> {
                    context?.let {
                        val map = hashMapOf("account" to inviteConnencAdapter.data[position].account)
                        val intent = Intent(it, ProfileActivity::class.java)
                        for (key in map.keys) {
                            // ProfileActivity receives the tapped row's account under the key
                            // "account".
                            intent.putExtra(key, map[key] as Serializable)
                        }
                        it.startActivity(intent)
                    }
                }
            }
        }
        requireView().findViewById<EditText>(R.id.edit_nick).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.edit_nick))
                // Clearing the rows first makes the observer treat the reply as a fresh first page
                // and set it rather than append it; cursor 0 asks for the start.
                inviteConnencAdapter.setList(null)
                mViewModel.getAudiences(
                    liveId,
                    0,
                    requireView().findViewById<EditText>(R.id.edit_nick).text.toString()
                )
                return@setOnEditorActionListener false
            }
            return@setOnEditorActionListener false
        }
        requireView().findViewById<EditText>(R.id.edit_nick).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // An emptied search box shows the unfiltered list again
                if (s.length == 0) {
                    inviteConnencAdapter.setList(null)
                    inviteConnencAdapter.setList(contributions)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // The spinner stays on until the first batch arrives and the contributions observer
        // switches it off.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).setRefreshing(true)
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener(this)
    }

    private fun getEmptyView(): View {
        return layoutInflater.inflate(R.layout.empty_view_white, requireView().findViewById(R.id.invte_recycler), false)
    }

    private var itemCode = 0
    private var invitedAccount: Any? = null
    override fun liveData() {
        arguments?.let {
            // liveId must be set before onRefresh, since every request carries it. Without
            // arguments no first load starts here.
            liveId = it.getLong(LIVEID)
            onRefresh()
        }
        mViewModel.anchor.observe(this) {
            // This marks the row whose invite was sent last as invited, if it is still listed.
            val index = inviteConnencAdapter.data.indexOfFirst { row -> row.account == invitedAccount }
            if (index >= 0) {
                itemCode = index
                // Setting inviteConnect to 1 makes the invite guard refuse a second invite for
                // this row.
                inviteConnencAdapter.data[itemCode].inviteConnect = 1
                inviteConnencAdapter.notifyItemChanged(itemCode)
            }
        }
        mViewModel.contributions.observe(this) {
            if (requireView().findViewById<EditText>(R.id.edit_nick).text.toString()
                    .equals("")
            ) {
                // With an empty search, a first page of 10 rows replaces contributions and is
                // shown. A next page of 4 is appended to both, giving 14 rows.
                if (inviteConnencAdapter.data.size == 0) {
                    contributions.clear()
                    contributions.addAll(it)
                    inviteConnencAdapter.setList(it)
                } else {
                    contributions.addAll(it)
                    inviteConnencAdapter.addData(it)
                }
            } else {
                if (inviteConnencAdapter.data.size == 0) {
                    inviteConnencAdapter.setList(it)
                } else {
                    inviteConnencAdapter.addData(it)
                }
            }
            // Every batch first ends loading. A full page of 10 then switches it back with
            // loadMoreComplete, while a page of 7 leaves the list ended.
            inviteConnencAdapter.loadMoreModule.loadMoreEnd(false)
            // A full page of 10 means more may follow
            if (it.size == 10) {
                inviteConnencAdapter.loadMoreModule.loadMoreComplete()
            }
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.refresh)!!.isRefreshing)
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh)!!.isRefreshing = false
        }
    }

    override fun loadData() {

    }

    companion object {
        const val LIVEID = "liveId"

        /**
         * This is how the live id reaches the fragment; liveData reads it back under LIVEID.
         */
        @JvmStatic
        fun newInstance(liveId: Long) =
            InviteConnectionFragment().apply {
                arguments = Bundle().apply {
                    putLong(LIVEID, liveId)
                }
            }

    }

    override fun onRefresh() {
        // Pull-to-refresh clears the rows so the next batch replaces the list instead of appending
        // to it.
        inviteConnencAdapter.setList(null)
        mViewModel.getAudiences(
            liveId,
            0,
            requireView().findViewById<EditText>(R.id.edit_nick).text.toString()
        )
    }
}
