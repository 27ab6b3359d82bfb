/*
 * Shows the play history of one content kind (drama, variety, news or live) in a RecyclerView,
 * with a footer adapter that shows the view model's load state. Each emission of the view model's
 * list replaces `list`, and handleList groups the entries into today, the last seven days and
 * older, tagging the first item of each group so that bind draws a header. An edit mode driven by
 * communicate codes shows check boxes, tracks selected items in checkList and asks the view model
 * to delete them. A deleteState emission reloads from scratch, and network loads run only while
 * Sp.token is not blank.
 */
package tv.amm.app.ui.history

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.aliyun.svideo.common.utils.DensityUtils
import com.google.gson.Gson
import com.hjq.shape.view.ShapeView
import java.util.Calendar
import kotlin.concurrent.thread
import org.json.JSONException
import org.json.JSONObject
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.vm.HistoryViewModel
import tv.amm.app.database.entity.PlayHistory
import tv.amm.app.network.dateToStamp
import tv.amm.app.network.imageUrl
import tv.amm.app.network.loadMore
import tv.amm.app.router.Router
import tv.amm.app.util.MyLog
import tv.amm.app.util.Sp
import tv.amm.app.util.TimeUtil
import tv.amm.app.widget.AngryImageView
import tv.amm.app.widget.BottomAdapter
import tv.amm.app.widget.ControlLayout

class PlayHistoryFragment : BaseFragment<HistoryViewModel>() {
    companion object {
        /**
         * These strings are both the argument value read in args() and the type passed to
         * getHistory; bind picks its row layout logic by them.
         */
        const val TYPE_DRAMA = "drama"
        const val TYPE_VARIETY = "variety"
        const val TYPE_NEWS = "news"
        const val TYPE_LIVE = "live"

        fun newInstance(): PlayHistoryFragment {
            return PlayHistoryFragment()
        }
        /**
         * Stores the type under the "type" key, which args() reads back; the no-argument factory
         * leaves the default TYPE_DRAMA.
         */
        fun newInstance(type: String): PlayHistoryFragment {
            val fragment = PlayHistoryFragment()
            val bundle = Bundle()
            bundle.putString("type",type)
            fragment.arguments = bundle
            return fragment
        }
    }
    /**
     * Item adapter built in initView over `list`; it is concatenated with `bottom` so the footer
     * always follows the history rows.
     */
    var adapter:SingleAdapter<PlayHistory>?=null
    /**
     * While true, tapping a row toggles its check box instead of following jumpAddress.
     */
    var editing =false
    /**
     * Kept so that handleList re-shows check boxes on items that arrive during edit mode.
     */
    var multiSelect = false
    /**
     * Kept so that handleList re-selects items that arrive after select-all, and updated by code 6
     * when the user checks rows one by one.
     */
    var allSelect = false
    /**
     * Replaced by each view-model emission, then reordered in place by handleList before it goes
     * to the adapter.
     */
    var list = arrayListOf<PlayHistory>()
    var tempList = arrayListOf<PlayHistory>()
    val bottom:BottomAdapter by lazy { BottomAdapter() }
    val todayList = arrayListOf<PlayHistory>()
    val weekList = arrayListOf<PlayHistory>()
    val oldList = arrayListOf<PlayHistory>()
    /**
     * Items the user has selected; code 0 sends their ids for deletion and code 6 compares its
     * size with `list`.
     */
    val checkList = arrayListOf<PlayHistory>()

    var type = TYPE_DRAMA
    override fun args() {
        super.args()
        // A missing "type" argument keeps the default TYPE_DRAMA.
        type = arguments?.getString("type") ?: type
    }

    override fun getLayout(): Int = R.layout.fragment_play_history

    override fun loadData() {
    }

    override fun initView(view: View) {
        adapter = object :SingleAdapter<PlayHistory>(list,R.layout.item_history){
            override fun bind(holder: RecyclerViewHolder, data: PlayHistory, position: Int) {
                holder.setText(tv.amm.cpp.R.id.title,data.title)
                val pgView = holder.getView<ShapeView>(R.id.pgView)
                when(type) {
                    TYPE_DRAMA, TYPE_VARIETY -> {
                        val remarks = data.remarks
                        if (remarks!=null) {
                            // remarks holds the total duration, and accessProgress is measured in
                            // the same unit to get a watched fraction.
                            val duration = remarks.toLong()
                            // This text is replaced inside the posted block below whenever
                            // duration is positive.
                            holder.setText(R.id.time, TimeUtil.formatMs(duration))
                            Log.e("time", "${duration} ==== ${data.accessProgress}")
                            pgView?.visibility=View.VISIBLE
                            val lp = pgView?.layoutParams as ConstraintLayout.LayoutParams
                            if (duration>0) {
                                val cover = holder.getView<AngryImageView>(R.id.cover)
                                // widths are only known once the cover has been laid out
                                cover?.post {
                                    val coverWidth = cover.width
                                    val pgWidth = pgView?.width
                                    // Percent watched, for example progress 30000 of duration
                                    // 120000 gives 25.0, which shows "watching until 25" and a bar
                                    // a quarter of the cover width.
                                    val process = data.accessProgress / duration.toDouble()*100
                                    // At one percent or less (zero included), the bar is hidden
                                    // and the "little progress" text is shown instead.
                                    if (process==0.0||process<=1) {
                                        holder.setText(tv.amm.cpp.R.id.time,getString(R.string.watching_progress_little))
                                        lp.width = 1
                                        pgView?.visibility = View.GONE
                                    } else {
                                        pgView?.visibility = View.VISIBLE
                                        holder.setText(
                                            tv.amm.cpp.R.id.time,
                                            String.format(getString(R.string.watching_until),
                                                process.toInt())
                                        )
                                        lp.width = (coverWidth*(data.accessProgress/duration.toDouble())).toInt()
                                        val r = DensityUtils.dip2px(requireContext(), 15F)
                                        // A bar spanning the whole cover, when progress equals
                                        // duration (e.g. 300 px of 300 px), rounds both bottom
                                        // corners. A shorter bar rounds only the bottom-left, so
                                        // its right edge stays square.
                                        if (lp.width==coverWidth) {
                                            pgView?.shapeDrawableBuilder
                                                    ?.setBottomLeftRadius(r)
                                                    ?.setBottomRightRadius(r)
                                                    ?.intoBackground()
                                        } else {
                                            pgView?.shapeDrawableBuilder
                                                    ?.setBottomLeftRadius(r)
                                                    ?.setBottomRightRadius(0F)
                                                    ?.intoBackground()
                                        }
                                    }
                                    pgView?.layoutParams = lp
                                }
                            } else {
                                holder.setText(tv.amm.cpp.R.id.time,getString(R.string.watching_progress_little))
                                lp.width = 1
                                pgView?.visibility = View.GONE
                            }
                            // Applied at once with the width chosen so far; the posted block
                            // assigns lp again after computing the real width.
                            pgView?.layoutParams = lp
                        }
                    }
                    // Live rows show no progress bar; the time field shows the author nickname
                    // taken from resField.
                    TYPE_LIVE->{
                        pgView?.visibility=View.GONE
                        holder.setText(tv.amm.cpp.R.id.time, String.format(getString(R.string.live_author_nickname),data.resField))
                    }
                    else -> {
                        pgView?.visibility=View.GONE
                    }
                }
                // Runs for every type, since each row's pay icon is derived from its own content
                // JSON.
                setPayIcon(holder,data)
                holder.loadImage(R.id.cover,imageUrl(data.cover),R.drawable.icon_amm_cover_rectangle_default)
                val cbHead = holder.getView<CheckBox>(R.id.cb_head)
                // Keeps checkList and data.select in step with the box, then code 6 refreshes the
                // activity's select-all state.
                cbHead?.setOnClickListener {
                    if (cbHead!!.isChecked) {
                        checkList.add(data)
                    } else {
                        checkList.remove(data)
                    }
                    data.select = cbHead.isChecked
                    communicate(6)
                    MyLog.d(this, "state communicate")
                }
                cbHead?.apply {
                    // checkShow is switched by codes 4 and 5 and by handleList; select survives
                    // rebinding because it lives on the item.
                    visibility = if (data.checkShow) View.VISIBLE else View.GONE
                    isChecked = data.select
                }
                val tag = holder.getView<TextView>(R.id.date_tag)
                tag?.apply {
                    // Tags come from handleList: 0, 1 or 2 on the first item of a group shows its
                    // header, and -1 hides it on the rest.
                    when (data.tag) {
                        0 -> {
                            text = getString(R.string.today)
                            visibility = View.VISIBLE
                        }
                        1 -> {
                            text = getString(R.string.week)
                            visibility = View.VISIBLE
                        }
                        2 -> {
                            text = getString(R.string.old)
                            visibility = View.VISIBLE
                        }
                        else -> {
                            visibility = View.GONE
                        }
                    }

                }
                val itemAdapter = this
                // Outside edit mode the row opens its jumpAddress through Router, and nothing
                // happens when the address is null.
                holder.itemView.setOnClickListener {
                    if (editing) {
                        cbHead?.apply {
                            isChecked=!isChecked
                            if (isChecked) {
                                checkList.add(data)
                            } else {
                                checkList.remove(data)
                            }
                            data.select = cbHead.isChecked
                            communicate(6)
                            MyLog.d(itemAdapter, "state communicate")
                        }
                    } else {
                        data?.apply {
                            if (jumpAddress != null) {
                                Router.go(jumpAddress,context)
                            }
                        }
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager= LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter= ConcatAdapter(adapter,bottom)
        // Scrolling to the end asks for more without the refresh flag, while pull-to-refresh below
        // passes true; both are skipped when there is no token.
        requireView().findViewById<RecyclerView>(R.id.recycler).loadMore {
            if (!Sp.token.isBlank()) {
                mViewModel.getHistory(type)
            }
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            if (!Sp.token.isBlank()) {
                mViewModel.getHistory(type,true)
            }
        }
    }

    fun setPayIcon(holder: RecyclerViewHolder, data: PlayHistory) {
        // Hidden first because holders are reused, so a row without a price never keeps the icon
        // from an earlier row.
        holder.setVisible(R.id.ivPayIcon,false)
        try {
            // A null content becomes the text "null", which is not a JSON object, so the exception
            // is caught and the icon stays hidden.
            val jsonObject = JSONObject("${data.content}")
            // The icon shows unless ticketPrice is exactly "0"; without that key the icon stays
            // hidden.
            if (jsonObject.has("ticketPrice")) {
                holder.setVisible(R.id.ivPayIcon,jsonObject.getString("ticketPrice")!="0")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun liveData() {
        // Each new list stops the refresh spinner and goes through handleList for grouping and
        // header tags.
        mViewModel.list.observe(this, Observer {
            list = it
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing=false
            handleList()
        })
        mViewModel.state.observe(this, Observer {
            // The footer always holds exactly one item, the latest state.
            bottom.submitList(arrayListOf(it))
        })
        mViewModel.deleteState.observe(this, Observer {
            // Any non-null delete result triggers a full reload, so the list shown reflects what
            // the server kept.
            if (it!=null) {
                mViewModel.getHistory(type,true)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Without a token nothing is requested, and the screen keeps whatever it last showed.
        if (Sp.token.isBlank()) {
            thread {
            }
        } else {
            if (type== TYPE_LIVE) {
                // For live history the reload is posted on the refresh view 800 ms later; the
                // other types reload at once.
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).postDelayed({
                    mViewModel.getHistory(type,true)
                },800)
            } else {
                mViewModel.getHistory(type,true)
            }
        }
    }

    /**
     * True when no row is selected.
     */
    fun checkSum():Boolean {
        return checkList.size==0
    }

    /**
     * Code 0 deletes the selected rows, 1 clears all, 2 selects all, 3 deselects all, 4 enters
     * edit mode, 5 leaves it without deleting, and 6 syncs the select-all state.
     */
    fun communicate(code:Int) {
        when(code) {
            0 -> {
                editing = false
                multiSelect = false
                allSelect = false
                requireView().findViewById<ControlLayout>(R.id.fy_root).requestDisallow(false)
                if (!Sp.token.isBlank()) {
                    val idList = arrayListOf<Long>()
                    // Selected ids are sent as a JSON array string, such as ids 4 and 9 becoming
                    // "[4,9]".
                    checkList.map { idList.add(it.id!!) }
                    mViewModel.clearHistory(Gson().toJson(idList))
                    checkList.clear()
                    list.map {
                        it.checkShow=false
                        it.select=false
                    }
                    // The local list is emptied at once; the deleteState observer then reloads
                    // what remains.
                    list.clear()
                    adapter?.setData(list)
                }
                (activity as HistoryActivity).done()
            }
            1 -> {
                editing = false
                multiSelect = false
                allSelect = false
                requireView().findViewById<ControlLayout>(R.id.fy_root).requestDisallow(false)
                if (!Sp.token.isBlank()) {
                    // Without ids, the view model is asked to clear the whole history of this
                    // account.
                    mViewModel.clearHistory()
                }
                list.clear()
                checkList.clear()
                adapter?.setData(list)
                (activity as HistoryActivity).done()
            }
            2 -> {
                checkList.clear()
                allSelect = true
                // Every row is selected and added to checkList, which was cleared first so no row
                // appears twice.
                list.map {
                    it.select = true
                    checkList.add(it)
                }
                adapter?.setData(list)
            }
            3 -> {
                checkList.clear()
                allSelect = false
                list.map {
                    it.select=false
                }
                adapter?.setData(list)
            }
            4 -> {
                editing = true
                multiSelect = true
                // Passed true on entering edit mode and false on every way out.
                requireView().findViewById<ControlLayout>(R.id.fy_root).requestDisallow(true)
                list.map {
                    it.checkShow=true
                }
                adapter?.setData(list)
            }
            5 -> {
                editing = false
                multiSelect = false
                allSelect = false
                requireView().findViewById<ControlLayout>(R.id.fy_root).requestDisallow(false)
                list.map {
                    it.checkShow=false
                    it.select=false
                }
                checkList.clear()
                adapter?.setData(list)
            }
            6 -> {
                (activity as HistoryActivity).checkAll(checkList.size==list.size)
                allSelect = checkList.size==list.size
            }
        }
    }

    fun handleList() {
        showLoading(false)
        // An empty result shows the empty view and stops before any grouping.
        if (list.size==0) {
            showEmpty(true)
            return
        } else {
            showEmpty(false)
        }
        todayList.clear()
        weekList.clear()
        oldList.clear()
        list.map {
            // Today's date is built as year, month and day, with month and day zero-padded (month
            // 3, day 5 gives "03" and "05"), to match the first eight characters of addTime.
            val day = Calendar.getInstance().get(Calendar.DATE).toString()
            val month = (Calendar.getInstance().get(Calendar.MONTH)+1).toString()
            val year = Calendar.getInstance().get(Calendar.YEAR).toString()
            var m = month
            var d = day
            if (d.length==1) {
                d = "0$d"
            }
            if (m.length==1) {
                m="0$m"
            }
            MyLog.d(this, "Calendar ${year} $m $d")
            MyLog.d(this, "Calendar " + "${it.addTime}".substring(0,8))
            // addTime is expected to begin with year, month and day in that form and to be at
            // least eight characters long.
            if ("${it.addTime}".substring(0,8)==year+m+d) {
                todayList.add(it)
            } else {
                // The age is taken against the current time in seconds, so anything within 604800
                // seconds (seven days) that is not from today goes to the week group.
                val now = System.currentTimeMillis()/1000
                val ht = dateToStamp("${it.addTime}")
                MyLog.d(this, "time c - $now  h - $ht")
                if (now - ht <= 7 * 24 * 60 * 60) {
                    weekList.add(it)
                } else {
                    oldList.add(it)
                }
            }
        }
        // the first item of each group carries its header tag (0 today, 1 week, 2 older)
        todayList.forEachIndexed { index, t ->
            t.tag = if (index==0) 0 else -1
        }
        weekList.forEachIndexed { index, t ->
            t.tag = if (index==0) 1 else -1
        }
        oldList.forEachIndexed { index, t ->
            t.tag = if (index==0) 2 else -1
        }
        // The list is rebuilt in place as today, then week, then older; each group keeps the order
        // the items arrived in.
        list.clear()
        list.addAll(todayList)
        list.addAll(weekList)
        list.addAll(oldList)
        // Freshly loaded items inherit the current edit state; under select-all each one joins
        // checkList only if it is not already there.
        list.map {
            if (multiSelect) {
                it.checkShow = true
            }
            if (allSelect) {
                it.select=true
                if (!checkList.contains(it)) checkList.add(it)
            }
        }

        // The adapter gets the reordered list, so headers and check boxes redraw from the tags and
        // flags set above.
        adapter?.setData(list)
    }
}
