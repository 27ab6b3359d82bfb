/*
 * Shows a refreshable, paged list of history entries for one type, with an editing mode where rows
 * can be checked for deletion. The host activity drives editing through communicate codes 0 to 5.
 * Row and checkbox taps send code 6 back so the activity can update its select-all control. The
 * view model's list LiveData replaces the whole list, with current edit and select-all flags
 * reapplied. Its state LiveData feeds a single footer item placed after the rows.
 */
package tv.amm.app.ui.history

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import kotlinx.android.synthetic.main.layout_recycler.*
import org.json.JSONException
import org.json.JSONObject
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.CommentHistory
import tv.amm.app.data.vm.CommHistoryVM
import tv.amm.app.network.imageUrl
import tv.amm.app.network.loadMore
import tv.amm.app.router.Router
import tv.amm.app.util.MyLog
import tv.amm.app.util.Sp
import tv.amm.app.util.TimeUtil
import tv.amm.app.widget.BottomAdapter

class CommentHistoryFragment : BaseFragment<CommHistoryVM>() {
    /**
     * 0 picks the first row layout and shows the ly_comm block; any other value picks the second
     * layout and hides ly_comm.
     */
    var type = 0
    var multiSelect = false
    var editing = false
    var allSelect = false
    var list = ArrayList<CommentHistory>()
    val bottom by lazy { BottomAdapter() }
    /**
     * Holds the selected entries and must stay in step with each entry's select flag; removal goes
     * by equality.
     */
    val checkList = ArrayList<CommentHistory>()

    lateinit var adapter: SingleAdapter<CommentHistory>

    companion object {
        fun newInstance(type: Int): CommentHistoryFragment {
            val fragment = CommentHistoryFragment()

            fragment.arguments = Bundle().also {
                it.putInt("type", type)
            }

            return fragment
        }
    }

    override fun args() {
        super.args()
        // Throws if the fragment was created without arguments; newInstance always supplies
        // "type".
        type = arguments?.getInt("type")!!
    }

    override fun getLayout() = R.layout.layout_recycler

    override fun initView(view: View) {
        adapter = object : SingleAdapter<CommentHistory>(
            list,
            if (type == 0) R.layout.item_history_comment else R.layout.item_history_like
        ) {
            override fun bind(holder: RecyclerViewHolder, data: CommentHistory, position: Int) {
                holder.setText(R.id.content, data.content)
                // Throws if an entry has no addTime.
                holder.setText(R.id.time, TimeUtil.formatTimeString(data.addTime!!, "MM/dd HH:mm"))
                holder.getView<LinearLayout>(R.id.ly_comm)?.visibility = if (type == 0) {
                    View.VISIBLE
                } else View.GONE

                holder.setText(R.id.v_time, data.remarks)

                holder.loadImage(R.id.cover, data.cover.imageUrl(), R.drawable.icon_amm_cover_rectangle_default)

                holder.setText(R.id.title, data.title)
                val check = holder.getView<CheckBox>(R.id.check)
                // Visibility and checked state are set on every bind because recycled views keep
                // the previous row's values.
                check?.let { box ->
                    box.setOnClickListener {
                        if (box.isChecked) {
                            checkList.add(data)
                        } else checkList.remove(data)
                        data.select = box.isChecked
                        communicate(6)
                        MyLog.d(this, "state communicate")
                    }
                    box.visibility = if (!data.checkShow) View.GONE else View.VISIBLE
                    box.isChecked = data.select
                }
                // In editing mode a tap on the row toggles its checkbox and updates the selection
                // just like a direct checkbox tap; otherwise it opens jumpAddress through Router
                // if one is set.
                holder.itemView.setOnClickListener {
                    if (editing) {
                        check?.let {
                            check.isChecked = !check.isChecked
                            if (check.isChecked) {
                                checkList.add(data)
                            } else checkList.remove(data)
                            data.select = check.isChecked
                            communicate(6)
                            MyLog.d(this, "state communicate")
                        }
                    } else if (data.jumpAddress != null) {
                        Router.go(data.jumpAddress, context)
                    }
                }
                holder.itemView.setOnClickListener {
                    if (editing) {
                        check?.let {
                            check.isChecked = !check.isChecked
                            if (check.isChecked) {
                                checkList.add(data)
                            } else checkList.remove(data)
                            data.select = check.isChecked
                            communicate(6)
                            MyLog.d(this, "state communicate")
                        }
                    } else if (data.jumpAddress != null) {
                        Router.go(data.jumpAddress, context)
                    }
                }
            }
        }

        recycler.layoutManager = LinearLayoutManager(context)
        // ConcatAdapter draws the footer from bottom after the history rows.
        recycler.adapter = ConcatAdapter(adapter, bottom)
        // Paging calls getHistory without the refresh flag, while pull-to-refresh passes true.
        recycler.loadMore {
            mViewModel.getHistory(type)
        }

        refresh.setOnRefreshListener { mViewModel.getHistory(type, true) }
    }

    private fun setPayIcon(holder: RecyclerViewHolder, data: CommentHistory) {
        val s = data.content.toString()
        try {
            val jsonObject = JSONObject(s)
            if (jsonObject.has("ticketPrice")) {
                holder.setVisible(R.id.iv_pay, jsonObject.getString("ticketPrice") != "0")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true when nothing is selected.
     */
    fun checkSum(): Boolean {
        return checkList.size == 0
    }

    fun communicate(code: Int) {
        when (code) {
            0 -> {
                // 点击删除
                editing = false
                multiSelect = false
                allSelect = false
                fy_root.requestDisallow(false)
                // The id payload is built from checkList before it is cleared below, so this order
                // matters; any entry with a null id throws here.
                mViewModel.clearHistory(type, Gson().toJson(checkList.map { it.id!! }))
                // The list is reloaded 500 ms later instead of right away, after the delete
                // request has been sent.
                Handler().postDelayed({
                    mViewModel.getHistory(type, true)
                }, 500L)
                checkList.clear()

                (activity as HistoryActivity).done()
            }
            1 -> {
                // 清除全部
                editing = false
                multiSelect = false
                allSelect = false
                fy_root.requestDisallow(false)
                mViewModel.clearHistory(type)
                // The local list is emptied at once rather than waiting for a reload.
                list.clear()
                checkList.clear()
                adapter.setData(list)

                (activity as HistoryActivity).done()
            }
            2 -> {
                // 全选
                checkList.clear()
                allSelect = true
                list.map {
                    it.select = true
                    checkList.add(it)
                }
                adapter.setData(list)
            }
            3 -> {
                // 取消全选
                checkList.clear()
                allSelect = false
                list.map { it.select = false }
                adapter.setData(list)
            }
            4 -> {
                // 进入编辑状态
                editing = true
                multiSelect = true
                fy_root.requestDisallow(true)
                list.map { it.checkShow = true }
                adapter.setData(list)
            }
            5 -> {
                // 取消编辑状态
                editing = false
                multiSelect = false
                allSelect = false
                fy_root.requestDisallow(false)
                list.map {
                    it.checkShow = false
                    it.select = false
                }
                checkList.clear()
                // Clearing every entry's checkShow and select resets the rows, so later binds show
                // no checkboxes and nothing checked.
                adapter?.setData(list)
            }
            6 -> {
                // 改变按钮全选状态
                (activity as HistoryActivity).checkAll(checkList.size == list.size)
                allSelect = checkList.size == list.size
            }
        }
    }

    override fun loadData() {
        // With no login token no request is made and the empty view is shown.
        if (Sp.token.isBlank()) {
            showEmpty(true)
        } else {
            showLoading(true)
            mViewModel.getHistory(type)
        }
    }

    override fun liveData() {
        mViewModel.list.observe(viewLifecycleOwner) { list ->
            list.map {
                if (multiSelect) {
                    it.checkShow = true
                }

                if (allSelect) {
                    it.select = true
                    if (!checkList.contains(it)) checkList.add(it)
                }
            }

            // The field now points at the view model's list, so later selection changes act on
            // that object.
            this.list = list
            adapter.setData(this.list)

            showEmpty(list.isEmpty())
            showLoading(false)

            if (refresh.isRefreshing) refresh.isRefreshing = false
        }

        mViewModel.state.observe(viewLifecycleOwner) {
            // The footer always holds exactly one item, the latest state.
            bottom.submitList(arrayListOf(it))
        }
    }
}
