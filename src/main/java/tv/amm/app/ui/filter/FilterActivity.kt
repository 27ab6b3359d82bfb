/*
 * Loads the filter groups for the type given in the intent and draws each group as a horizontal
 * row of single-choice chips, with paged results listed below. The filterTag observer fills
 * resultList and selectMap, which maps each group code to its chosen typecode, and then calls
 * query. Query serializes selectMap to JSON and asks the view model for a page. The data observer
 * merges the pages into list and hands it to the adapter. isRefresh decides whether query resets
 * the paging state, isLoading stops the scroll listener from sending overlapping requests, and a
 * page with fewer than 10 entries sets loadEnd.
 */
package tv.amm.app.ui.filter

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.chip.Chip
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_filter.*

import org.json.JSONObject

import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.base.BaseActivity
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.Filter
import tv.amm.app.data.entity.FilterTag
import tv.amm.app.data.entity.Home
import tv.amm.app.data.entity.Video
import tv.amm.app.data.vm.HomeViewModel
import tv.amm.app.ui.home.HomeParentAdapter
import tv.amm.app.util.MyLog

class FilterActivity : BaseActivity<HomeViewModel>() {

    /**
     * Read from the "type" extra; initView requests tags only when it is non-null, and query
     * requires it to be non-null.
     */
    var labelType: String? = null
    /**
     * Optional JSON object string whose values are matched against every group's typecodes to
     * preselect chips.
     */
    var factor: String? = null

    override fun args() {
        labelType = intent.getStringExtra("type")
        factor = intent.getStringExtra("factor")
    }

    override fun getLayout(): Int {
        return R.layout.activity_filter
    }

    override fun initView() {
        labelType?.let {
            mViewModel.getFilterTag(it)
        }
        resultAdapter = HomeParentAdapter(this, 0)
        recycler_result.adapter = resultAdapter
        // Load the next page once the scroll view reaches the bottom and a full page is shown
        nestedScrollView.setOnScrollChangeListener { v: NestedScrollView, _, scrollY, _, _ ->
            val contentH: Int = v.getChildAt(0).measuredHeight
            val scrollViewH: Int = v.measuredHeight
            // A page is requested only at the exact bottom and only when the first or second
            // section already holds at least 10 videos, e.g. a single section of 8 videos never
            // pages.
            if (scrollY == contentH - scrollViewH && (list.size > 0 && list[0].list != null && list[0].list.size >= 10 || list.size > 1 && list[1].list != null && list[1].list.size >= 10)) {
                if (!isLoading) {
                    query()
                }
            }
        }
        (tb as TitleView).setTitle(intent.getStringExtra("title"))
    }

    override fun liveData() {
        mViewModel.filterTag.observe(this) { it ->
            it?.let { it1 ->
                resultList.addAll(it1)
                if (it1.size > 0) {
                    // One horizontal chip row per filter group
                    it1.forEachIndexed { index, _ ->
                        val recycler = RecyclerView(this)
                        container.addView(recycler)
                        // Stays -1 unless a factor value matches this group; if several values
                        // match, the last match sets both checkId and selectMap.
                        var checkId = -1
                        if (factor != null) {
                            // Preselect the entries given by the factor json
                            val json = JSONObject(factor)
                            val keys = json.keys()
                            // Every key is tried against every group, and the key name itself is
                            // never compared with the group code.
                            keys.forEach { key ->
                                MyLog.d(this, key)
                                val data = json.getString(key)
                                resultList[index].dictionaryDataList.forEachIndexed { inx, dictionaryData ->
                                    if (dictionaryData.typecode == data) {
                                        selectMap[resultList[index].typegroupcode] = resultList[index].dictionaryDataList[inx].typecode
                                        checkId = inx
                                    }
                                }
                            }
                            // With no match, the first entry is selected, matching the adapter's
                            // default of position 0 for -1; each group needs at least one entry
                            // here.
                            if (checkId == -1) {
                                selectMap[resultList[index].typegroupcode] = resultList[index].dictionaryDataList[0].typecode
                            }
                        } else {
                            selectMap[resultList[index].typegroupcode] = resultList[index].dictionaryDataList[0].typecode
                        }
                        val dataList = it[index].dictionaryDataList
                        recycler.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
                        val filterAdapter = dataList.initFilter(checkId) { filter: Filter, i: Int ->
                            if (resultList[index].typegroupcode != "multiple") {
                                selectMap[resultList[index].typegroupcode] = filter.typecode
                            } else {
                                sorts = filter.typecode
                            }
                            isRefresh = true
                            query()
                        }
                        recycler.adapter = filterAdapter
                    }
                }
                // Runs on every tag delivery, even when no groups come back; isRefresh is still
                // true from its initial value, so the first load resets state.
                query()
            }
        }
        mViewModel.data.observe(this) { it: ArrayList<Home>? ->
            if (isRefresh) {
                isRefresh = false
                loading.visibility = View.GONE
            }
            it?.let { homes ->
                if (homes.size != 0) {
                    // e.g. 7 sections sets loadEnd, while 10 clears it.
                    if (homes.size < 10) {
                        loadEnd = true
                        resultAdapter.loadEnd = true
                    } else {
                        loadEnd = false
                        resultAdapter.loadEnd = false
                    }
                    // An untitled first section is a plain video list that grows page by page
                    if (homes[0].title.isEmpty()) {
                        // videoList accumulates the videos of every page; on later pages list[0]'s
                        // videos are replaced by this accumulated list, so the single section
                        // holds all pages in order.
                        videoList.addAll(homes[0].list)
                        // For an untitled first section, its video count decides loadEnd and
                        // overrides the section-count check above.
                        if (homes[0].list.size < 10) {
                            loadEnd = true
                            resultAdapter.loadEnd = true
                        } else {
                            loadEnd = false
                            resultAdapter.loadEnd = false
                        }
                        if (list.size == 0) {
                            list.addAll(homes)
                            index += homes[0].list.size
                        } else {
                            list[0].list.clear()
                            list[0].list.addAll(videoList)
                            index += list[0].list.size
                        }
                    } else {
                        // Titled sections are appended as whole new sections.
                        list.addAll(homes)
                        index += list.size
                    }
                } else {
                    loadEnd = true
                    resultAdapter.loadEnd = true
                }
            }
            // The empty view depends only on the merged list, so a failed or empty page after
            // earlier results keeps them shown.
            if (list.size == 0) {
                ly_empty.visibility = View.VISIBLE
            } else {
                ly_empty.visibility = View.GONE
            }
            resultAdapter.setData(list)
            isLoading = false
        }
    }


    var index = 0

    /**
     * Set by query and cleared when any data response arrives; only the scroll listener checks it.
     */
    var isLoading = false
    var loadEnd = false

    val list = arrayListOf<Home>()
    val resultList = arrayListOf<FilterTag>()
    /**
     * Group code to selected typecode, sent as a JSON string with every query.
     */
    val selectMap = HashMap<String, String>()
    /**
     * Starts true so the first query resets state; chip taps set it back to true and the data
     * observer clears it.
     */
    var isRefresh = true

    val videoList = arrayListOf<Video>()
    /**
     * Typecode chosen in the "multiple" group, passed separately from selectMap; stays "all" until
     * a chip there is tapped.
     */
    var sorts = "all"
    private fun query() {
        val jsonMap = Gson().toJson(selectMap)
        MyLog.d(this, jsonMap)
        // A refresh clears both lists and the adapter and shows the loading view before the
        // request; isRefresh is also passed to getFilterList.
        if (isRefresh) {
            index = 0
            list.clear()
            videoList.clear()
            resultAdapter.setData(list)
            loading.visibility = View.VISIBLE
            ly_empty.visibility = View.GONE
        }
        mViewModel.getFilterList(labelType!!, jsonMap, isRefresh, sorts)
        isLoading = true
    }

    lateinit var resultAdapter: HomeParentAdapter

    /**
     * Builds a chip adapter for one group in which exactly one position is checked at a time; a
     * checkId of null or -1 means position 0. The initial selection is recorded on the first bind,
     * and each click replaces it, redraws all chips and reports the tapped filter and its position
     * to the observer.
     */
    private fun ArrayList<Filter>.initFilter(
        checkId: Int? = -1,
        observer: (Filter, Int) -> Unit
    ): SingleAdapter<Filter> {
        return object : SingleAdapter<Filter>(this@initFilter, R.layout.item_chip) {
            /**
             * Ensures the initial checkId is added once, no matter how many chips are bound or
             * rebound.
             */
            var first = true
            val checkIds = arrayListOf<Int>()
            override fun bind(holder: RecyclerViewHolder, data: Filter, position: Int) {
                val chip = holder.getView<Chip>(R.id.chip)
                chip?.let {
                    chip.text = this@initFilter[position].typename
                    if (first) {
                        if (checkId == null || checkId == -1) {
                            checkIds.add(0)
                        } else {
                            checkIds.add(checkId)
                        }
                        first = false
                    }
                    // Colours and the checked state are set from checkIds on every bind, so
                    // recycled chips never keep a stale selection.
                    val isCheck = checkIds.contains(position)
                    if (isCheck) {
                        chip.setTextColor(resources.getColor(R.color.bg_selected))
                        chip.chipBackgroundColor =
                            ColorStateList.valueOf(Color.parseColor("#272727"))
                    } else {
                        chip.setTextColor(Color.WHITE)
                        chip.chipBackgroundColor =
                            ColorStateList.valueOf(Color.parseColor("#1B1B1C"))
                    }
                    chip.isChecked = isCheck
                    // Single selection: replace the previously checked position
                    chip.setOnClickListener {
                        chip.isChecked = true
                        if (checkIds.size > 0) {
                            checkIds.removeAt(0)
                        }
                        checkIds.add(position)
                        notifyDataSetChanged()
                        // The observer runs after checkIds already holds the new position.
                        observer.invoke(this@initFilter[position], position)
                    }
                }
            }
        }
    }

}
