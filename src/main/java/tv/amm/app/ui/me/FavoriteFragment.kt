/*
 * Shows the favorites list followed by a footer row, and tracks which items are selected while
 * editing. Taps either toggle an item's select flag and checkList entry or navigate to its
 * jumpAddress. After each change, allSelect tells the activity whether everything is checked. The
 * activity calls communicate, allCheck, showCheck, isAll and checkSum. Observers on the view model
 * refill the list, reset edit state after a deletion result and feed the footer.
 */
package tv.amm.app.ui.me

import android.view.View

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson

import kotlinx.android.synthetic.main.layout_recycler.*

import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.CommentHistory
import tv.amm.app.data.vm.FavoriteVM
import tv.amm.app.network.loadMore
import tv.amm.app.router.Router
import tv.amm.app.ui.adapter.FavoriteAdapter
import tv.amm.app.widget.BottomAdapter

class FavoriteFragment : BaseFragment<FavoriteVM>() {
    companion object {
        fun newInstance() = FavoriteFragment()
    }
    private var menuClickListener: ((check: Boolean) -> Unit)? = null
    private val favoriteAdapter = FavoriteAdapter()
    /**
     * Footer concatenated after the list and filled from the view model's state.
     */
    val bottom by lazy { BottomAdapter() }
    var editing = false
    var multiSelect = false
    /**
     * Items selected in edit mode, kept in step with each item's select flag.
     */
    val checkList = arrayListOf<CommentHistory>()
    var allSelect = false

    override fun getLayout(): Int = R.layout.layout_recycler

    override fun initView(view: View) {
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter =
            ConcatAdapter(favoriteAdapter,bottom)
        favoriteAdapter.setOnItemClickListener { _, _, position ->
            val item = favoriteAdapter.data[position] as CommentHistory
            // In edit mode a tap toggles selection and refreshes only that row. Otherwise it
            // navigates, which requires a non-null jumpAddress.
            if (editing) {
                item.select = !item.select
                if (item.select) {
                    checkList.add(item)
                } else {
                    checkList.remove(item)
                }
                favoriteAdapter.notifyItemChanged(position)
                allSelect()

            } else {
                context?.let { Router.go(item.jumpAddress!!, it) }
            }

        }
        // Scrolling calls getHistory without a flag, while pull-to-refresh, loadData and the
        // delete observer pass true.
        recycler.loadMore({ mViewModel.getHistory() })
        refresh.setOnRefreshListener {
            mViewModel.getHistory(true)
        }
    }

    fun communicate(key: Int) {
        when (key) {
            FavoriteActivity.DELETE -> {
                fy_root.requestDisallow(false)
                // Selected ids are sent as a JSON array, for example ids 12 and 15 become [12,15].
                val gson_favList = ArrayList<Long>()
                checkList.forEach {
                    val item : Long = it.id as Long
                    gson_favList.add(item)
                }
                mViewModel.clearHistory(Gson().toJson(gson_favList))

            }
            // Clearing resets the UI at once. DELETE resets only when the isdelet observer fires.
            FavoriteActivity.CLEAR -> {
                fy_root.requestDisallow(false)
                mViewModel.clearHistory()
                mViewModel.editable.value = false
                (activity as FavoriteActivity).done()
                showCheck(false)
                setState()
            }
        }
    }

    fun setMenuClickListener(click: (check: Boolean) -> Unit) {
        menuClickListener = click
    }

    fun allSelect() {
        // For example, 3 items with 3 checked gives true, so the activity shows the cancel label
        // and selected icon. With 2 checked it gives false.
        allSelect = checkList.size == favoriteAdapter.data.size
        menuClickListener?.invoke(checkList.size == favoriteAdapter.data.size)
    }

    fun isAll(): Boolean {
        return checkList.size == favoriteAdapter.data.size
    }

    fun showCheck(edit: Boolean) {
        editing = edit
        // Entering or leaving edit mode always starts with nothing selected. setIsEdit switches
        // the adapter's checkbox display.
        favoriteAdapter.data.forEach { it.select = false }
        checkList.clear()
        favoriteAdapter.setIsEdit(editing)
    }

    fun setState() {
        editing = false
        multiSelect = false
        allSelect = false
    }

    fun allCheck(boolean: Boolean) {
        // Rebuilt from empty, so repeated select-all adds no duplicates.
        checkList.clear()
        favoriteAdapter.data.forEach {
            if (boolean) checkList.add(it)
            it.select = boolean
        }
        allSelect()
        favoriteAdapter.notifyDataSetChanged()
    }

    fun checkSum(): Boolean {
        return checkList.size == 0
    }

    override fun loadData() {
        showLoading(true)
        mViewModel.getHistory(true)
    }

    override fun liveData() {
        // Each emission replaces the adapter data and ends both the loading state and any running
        // refresh.
        mViewModel.list.observe(viewLifecycleOwner) {
            favoriteAdapter.setList(it)
            showEmpty(it.size == 0)
            showLoading(false)
            if (refresh.isRefreshing) {
                refresh.isRefreshing = false
            }
        }
        // After a deletion result, the list reloads and edit mode is left.
        mViewModel.isdelet.observe(viewLifecycleOwner) {
            mViewModel.getHistory(true)
            (activity as FavoriteActivity).done()
            showCheck(false)
            setState()
        }
        mViewModel.state.observe(viewLifecycleOwner) {
            // The footer always receives a one-item list holding the latest state.
            bottom.submitList(arrayListOf(it))
        }


    }

    override fun args() {
        shareViewModel()
    }
}
