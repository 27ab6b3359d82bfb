/*
 * Loads a paged live list for a home feed and publishes each page through the data LiveData.
 * getVideoList and getFilterList store their query in the view model's fields, then call
 * getData_2, which reads those fields back. On the first page of the main list, getData_2 also
 * inserts a banner row and an advert row. After each successful load, index moves forward by the
 * item count of the last non-advert row. banner, filterTag and themeList are filled separately
 * through fetchArrayLD.
 */
package tv.amm.app.data.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.entity.BannerBean
import tv.amm.app.data.entity.FilterTag
import tv.amm.app.data.entity.Home
import tv.amm.app.data.entity.Video
import tv.amm.app.network.api
import tv.amm.app.network.fetchArrayLD
import tv.amm.app.network.fetchArrayMerge
import tv.amm.app.util.MyLog

class HomeViewModel(scope: CoroutineScope) : MyViewModel(scope) {
    val count = 10
    var labelType = ""
    /**
     * Offset sent to getLiveList, not a page number; callers reset it to 0 by passing a refresh
     * flag, and 0 is also what enables the banner and advert requests.
     */
    var index = 0
    var themeCode: String? = null
    var module = 0
    var params: String? = null
    var sortS: String? = null
    var direction: String? = null
    var isMain = false
    val banner = MutableLiveData<ArrayList<BannerBean>>()
    val filterTag = MutableLiveData<ArrayList<FilterTag>>()
    val data = MutableLiveData<ArrayList<Home>>()
    val themeList = MutableLiveData<ArrayList<Video>>()

    private fun getData_2() {
        launch {
            try {
                // All query values come from the fields, so each call reuses whatever the last
                // getVideoList or getFilterList set.
                val rs = api.getLiveList(labelType, index, count, themeCode, params, sortS, direction)
                // Banner and advert rows are only loaded for the first page of the main list
                val rs1 = if (isMain && index == 0) {
                    // A theme code, when present, takes precedence over the label as the banner
                    // key.
                    val s = themeCode ?: labelType
                    api.banner(s)
                } else null
                val adv = if (isMain && index == 0)
                    api.liveAdv("", "recommend_carousel")
                else null
                if (rs != null && rs.code == 0) {
                    rs1?.let {
                        if (!it.data.isNullOrEmpty())
                            // The banner row is marked isAdv, so the index step below never counts
                            // its items.
                            rs.data?.add(0, Home(it.data!!, isBanner = false, isAdv = true))
                    }
                    rs.data?.let { sr ->
                        adv?.let {
                            if (!it.data.isNullOrEmpty()) {
                                // The advert row goes at position 2 only when there are at least
                                // two rows; with a banner row and one live row, it lands at the
                                // end.
                                if (sr.size > 1)
                                    sr.add(2, Home(it.data!!, true, false))
                            }
                        }

                        if (sr.size > 0) {
                            if (sr.size == 1) {
                                // With a single row, index grows by that row's item count unless
                                // the row is flagged isBanner.
                                if (!sr[0].isBanner && sr[0].list != null) {
                                    index += sr[0].list!!.size
                                    MyLog.d("HVM", "index1 = $index")
                                }
                            } else {
                                // With several rows, the last row not marked isAdv supplies the
                                // count; if it holds 10 items, index goes from 0 to 10.
                                val last = sr.lastOrNull { !it.isAdv }
                                if (last != null && last.list != null) {
                                    index += last.list!!.size
                                    MyLog.d("HVM", "index2 = $index")
                                }
                            }
                        }
                    }
                    data.value = rs.data
                } else
                    data.value = null
            } catch (e: Exception) {
                // Any failure publishes null, the same value used for a non-zero response code.
                data.value = null
            }
        }
    }

    fun getVideoList(labelType: String, themeCode: String? = null, module: Int = 0, isRefresh: Boolean = false, params: String? = null, isMain: Boolean = false, sortType: Int = -1, clearBanner: Boolean = false) {
        if (isRefresh) index = 0
        this.labelType = labelType
        this.themeCode = themeCode
        this.module = module
        this.params = params
        this.isMain = isMain
        // The default sortType -1 matches no branch, so the previous sortS and direction stay in
        // effect; 0 clears both.
        when (sortType) {
            0 -> {
                sortS = null
                direction = null
            }
            1 -> {
                sortS = "addTime"
                direction = "desc"
            }
            2 -> {
                sortS = "addTime"
                direction = "asc"
            }
        }
        // A feed that keeps its banner on a row of its own reloads it here, into banner.
        if (clearBanner) fetchArrayLD(this, banner) { api.banner(themeCode ?: labelType) }
        getData_2()
    }

    fun getFilterList(labelType: String, params: String, refresh: Boolean, sorts: String) {
        if (refresh) index = 0
        this.labelType = labelType
        this.params = params
        // Only sortS is replaced here; direction, themeCode and isMain keep the values from the
        // last getVideoList call.
        this.sortS = sorts
        getData_2()
    }

    fun getFilterTag(labelType: String) {
        fetchArrayLD(this, filterTag) { api.getFilterTag(labelType) }
    }

    fun getThemeList(index: Int, themeCode: String, title: String, homeAreaId: String? = null) {
        // The index argument is separate from the paging field, and the page size is fixed at 20.
        fetchArrayLD(this, themeList) { api.getThemeList(index, 20, themeCode, title, homeAreaId) }
    }

    fun t() {
        fetchArrayMerge(arrayOf<suspend () -> Any?>({ api.getFilterTag("labelType1") }, { api.getFilterTag("labelType2") })) {
        }
    }
}
