/*
 * Shows a paged list of connection requests for one live room, lets the host accept or reject each
 * one, and can filter the list by nickname. Two offsets are kept: index pages the full list and
 * searchIndex pages the filtered one. Each time, whether the nickname field is empty decides which
 * offset applies. Requests go through the view model, and the observers set up in liveData update
 * the adapter and the offsets. Accept and reject store the row position in itemCode so the
 * observers know which row to change, then pass the result to the optional menu callback with type
 * 2.
 */
package tv.amm.app.ui.live

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.KeyboardUtils
import java.io.Serializable
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.ApplyConnectBean
import tv.amm.app.data.entity.RoomInfo
import tv.amm.app.data.vm.LianMaiModel
import tv.amm.app.ui.adapter.ApplyConnencAdapter
import tv.amm.app.ui.setting.ProfileActivity
import tv.amm.app.widget.AdapterLoadMore

class ApplyConnectionFragment : BaseFragment<LianMaiModel>(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Offset of the next page of the full list; it grows by 20 only after a full page.
     */
    private var index=0
    /**
     * Offset of the next page while a nickname filter is active.
     */
    private var searchIndex=0
    private var liveId:Long=0
    /**
     * Row position of the latest accept or reject, read later by the reply observers; a second tap
     * before the reply arrives replaces it.
     */
    private var itemCode =0
    /**
     * Cache of the full results, used to restore the list when the search text is cleared, without
     * fetching again.
     */
    var applyList = arrayListOf<ApplyConnectBean>()
    /**
     * Set only through newInstance; it receives type 2 and the view model result after an accept
     * or a reject.
     */
    private var menuClickListener: ((type: Int, bean: RoomInfo) -> Unit)? = null

    @LayoutRes
    private val layout: Int = R.layout.fragment_apply_connection
    override fun getLayout(): Int = layout
    private val applyConnencAdapter =ApplyConnencAdapter()
    companion object {
        const val LIVEID = "liveId"
        @JvmStatic
        fun newInstance(liveId:Long, menuClickListener: ((type:Int, bean: RoomInfo) -> Unit)? = null) =
            ApplyConnectionFragment().also {
                it.menuClickListener=menuClickListener
                it.arguments = Bundle().apply {
                    putLong(LIVEID, liveId)
                }
            }
    }


    override fun initView(view: View) {
        requireView().findViewById<RecyclerView>(R.id.apply_recycler).layoutManager=
            LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.apply_recycler).context)
        requireView().findViewById<RecyclerView>(R.id.apply_recycler).adapter=applyConnencAdapter
        // 设置空布局
        applyConnencAdapter.setEmptyView(getEmptyView())
        applyConnencAdapter.loadMoreModule.isAutoLoadMore = true
        applyConnencAdapter.loadMoreModule.loadMoreView = AdapterLoadMore()
        applyConnencAdapter.loadMoreModule.setOnLoadMoreListener {
            val nick = requireView().findViewById<EditText>(R.id.edit_nick).text.toString()
            // Picks the offset for the current mode: an empty field pages the full list, otherwise
            // the filtered one.
            mViewModel.getapplyList(if (nick=="") index else searchIndex,liveId, nick)
        }
        applyConnencAdapter.addChildClickViewIds(R.id.tv_delete,R.id.iv_agree,R.id.user_img)
        applyConnencAdapter.setOnItemChildClickListener { _, view, position ->
            val searchBean= applyConnencAdapter.data[position]
            when (view.id) {
                R.id.user_img -> {
                    context?.let { ctx ->
                        val extras = hashMapOf("account" to searchBean.account)
                        val intent = Intent(ctx, ProfileActivity::class.java)
                        // The account goes to the profile screen as a Serializable extra under the
                        // key "account".
                        extras.keys.forEach { key ->
                            intent.putExtra(key, extras[key] as Serializable?)
                        }
                        ctx.startActivity(intent)
                    }
                }
                R.id.iv_agree -> {
                    itemCode=position
                    mViewModel.getAcceptApply(searchBean.account,liveId)
                }
                R.id.tv_delete -> {
                    itemCode=position
                    mViewModel.getRejectApply(searchBean.account,liveId)
                }
                else -> {

                }
            }

        }
        requireView().findViewById<EditText>(R.id.edit_nick).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.edit_nick))
                    // a new search starts from the first page
                    searchIndex=0
                    mViewModel.getapplyList(searchIndex,liveId, requireView().findViewById<EditText>(R.id.edit_nick).text.toString())
                }
                // Returning false leaves the action to the default editor handling as well.
                return false
            }
        })
        requireView().findViewById<EditText>(R.id.edit_nick).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Clearing the field shows the cached full list again at once, and neither offset
                // changes.
                if (s.isEmpty()){
                    applyConnencAdapter.setList(applyList)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // The spinner shows during the first load started from liveData, and the applyList
        // observer turns it off.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing=true
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener(this)
    }

    /**
     * 获取空视图
     */
    private fun getEmptyView():View{
        // Inflated with the recycler as parent so it gets layout params, but it is not attached.
        val emptyView= layoutInflater.inflate(R.layout.empty_view_white, requireView().findViewById<RecyclerView>(R.id.apply_recycler), false)
        return emptyView
    }
    override fun liveData() {
        // The first fetch needs the live id from the arguments; without arguments nothing loads.
        arguments?.let {
            liveId= it.getLong(LIVEID)
            onRefresh()
        }
         mViewModel.reject.observe(this){
            // The rejected row is removed, found by the stored position.
            applyConnencAdapter.removeAt(itemCode)
            menuClickListener?.also { itc ->
              itc.invoke(2, it)
            }
         }
        // On accept, the stored row stays in place, is marked with connectionStatus 1 and is
        // redrawn.
        mViewModel.applyRoomInfo.observe(this){
            (applyConnencAdapter.data[itemCode] as ApplyConnectBean).connectionStatus=1
            applyConnencAdapter.notifyItemChanged(itemCode)
            menuClickListener?.also { itc ->
              itc.invoke(2, it)
            }
        }
        mViewModel.applyList.observe(this){
            if (requireView().findViewById<EditText>(R.id.edit_nick).text.toString()==""){
                // The first full-list page replaces both the cache and the shown list; later pages
                // are added to both.
                if (index==0){
                    applyList.clear()
                    applyList.addAll(it)
                    applyConnencAdapter.setList(it)
                }else{
                    applyList.addAll(it)
                    applyConnencAdapter.addData(it)
                }
            }else {
                // Filtered pages never touch applyList, so the cache keeps only unfiltered data.
                if (searchIndex==0){
                    applyConnencAdapter.setList(it)
                }else{
                    applyConnencAdapter.addData(it)
                }
            }
            // Load more is ended first and opened again only for a full page of 20. Example: a
            // 20-item page at index 0 sets index to 20 and allows another load; a 7-item page
            // leaves the offset as it is and ends paging.
            applyConnencAdapter.loadMoreModule.loadMoreEnd()
            if (it.size==20){
                applyConnencAdapter.loadMoreModule.loadMoreComplete()
                if (requireView().findViewById<EditText>(R.id.edit_nick).text.toString()==""){
                    index+=it.size
                }else {
                    searchIndex+=it.size
                }
            }
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing){
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing=false
            }
        }
    }

    override fun onRefresh() {
        // Only the full-list offset is reset here, and the adapter is emptied before the request
        // is sent.
        index=0
        applyConnencAdapter.setList(null)
        mViewModel.getapplyList(index,liveId,requireView().findViewById<EditText>(R.id.edit_nick).text.toString())
    }

    override fun loadData() {

    }

}
