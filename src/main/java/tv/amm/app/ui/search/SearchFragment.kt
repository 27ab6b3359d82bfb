/*
 * Runs a paged search whose results feed a SearchAdapter and whose category tabs come from tag
 * data in SearchViewModel. A new keyword or a tab choice clears the shared result list, resets the
 * offset to zero and searches again. Scrolling to the bottom after full pages requests the next
 * page at an offset equal to the results already held. Each result delivery appends the page, sets
 * the footer's end state and toggles the empty and loading views, while isLoading keeps bottom
 * scroll events from stacking requests.
 */
package tv.amm.app.ui.search

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import apple.ultra.indicator.buildins.commonnavigator.CommonNavigator
import apple.ultra.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import apple.ultra.indicator.buildins.commonnavigator.abs.IPagerIndicator
import apple.ultra.indicator.buildins.commonnavigator.abs.IPagerTitleView
import apple.ultra.indicator.buildins.commonnavigator.indicators.LinePagerIndicator
import apple.ultra.indicator.buildins.commonnavigator.titles.SimplePagerTitleView
import com.flyco.tablayout.CommonTabLayout
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.SearchResult
import tv.amm.app.data.entity.Tag
import tv.amm.app.data.vm.SearchViewModel
import tv.amm.app.util.FyTabTools

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * 搜索页面
 */
class SearchFragment : BaseFragment<SearchViewModel>() {

    private var param1: String? = null
    private var param2: String? = null

    var index = 0
    /**
     * Created in args() and attached in initView, so args must run first.
     */
    lateinit var adapter: SearchAdapter

    /**
     * This same instance is handed to the adapter by setData, so clearing or appending here
     * changes the adapter's rows; each change is followed by setData to notify.
     */
    private val list = ArrayList<SearchResult>()

    var isLoading = false

    private val tagList = ArrayList<Tag>()
    var key = ""

    var moduleName: String? = null

    override fun getLayout(): Int = R.layout.fragment_search

    override fun args() {
        shareViewModel()

        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

        adapter = SearchAdapter(requireContext()) { _, _ ->  }
    }

    override fun initView(view: View) {
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        // The tabs are built once the tag LiveData delivers this request's result.
        mViewModel.getTag("searchScreen")

        requireView().findViewById<RecyclerView>(R.id.recycler).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!recyclerView.canScrollVertically(-1)) {

                    }
                    // at the bottom with only full pages loaded: request the next page
                    if (!recyclerView.canScrollVertically(1)) {
                        // A multiple of ten means every page so far was full: with 20 results the
                        // next call uses index 20, while 27 means the last page was short and
                        // nothing is sent.
                        if (list.size >= 10 && list.size % 10 == 0) {
                            if (!isLoading){
                                // Cleared in the searchResult observer, so further bottom scroll
                                // events during a request send nothing.
                                isLoading = true
                                mViewModel.search(key, index, moduleName)
                            }
                        }
                    }
                }
            }
        })

    }

    override fun loadData() {}

    override fun liveData() {
        mViewModel.key.observe(this, Observer {
            key = it
            index = 0
            list.clear()
            adapter.setData(list)

            showLoading(true)
            showEmpty(false)
            // Uses the current moduleName, so a tab chosen earlier keeps filtering new keywords.
            mViewModel.search(key, index, moduleName)
        })

        mViewModel.tag.observe(this, Observer {
            if (it != null) {
                // Appended to what is held; tab positions in initFyTab index into this list.
                tagList.addAll(it)
                initFyTab()
            }
        })

        mViewModel.searchResult.observe(this, Observer {
            if (it != null) {
                // A page shorter than 10 is the last one, so the footer reads the end.
                adapter.loadEnd(it.size < 10)
                list.addAll(it)
                adapter.setData(list)
                // The next page offset is the count held, 10 after the first full page.
                index = list.size
            }

            // Also runs when the result is null, so that case still hides the loader and clears
            // isLoading.
            if (list.size == 0) {
                showEmpty(true)
            } else {
                showEmpty(false)
            }

            showLoading(false)
            isLoading = false
        })
    }

    fun initFyTab() {
        val _moduleUrls = ArrayList<String>()
        tagList.map {
            // labelName is asserted non-null; a null label throws here.
            _moduleUrls.add(it.labelName!!)
        }
        // The clicked tab index selects tagList[it], so tab order follows tagList order.
        FyTabTools.initCommTab(requireView().findViewById<CommonTabLayout>(R.id.comm_tab), _moduleUrls, observer = {
            index = 0
            moduleName = tagList[it].labelType
            list.clear()
            adapter.setData(list)
            showLoading(true)
            showEmpty(false)
            mViewModel.search(key, index, moduleName)
        })
    }

    /**
     * Builds a navigator titled with tag labels; a click takes the labelType of the last tag with
     * that label and restarts the search from offset zero.
     */
    private fun initSuperIndicator() {
        val commonNavigator = CommonNavigator(context)
        val navigatorAdapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tagList.size
            }

            override fun getTitleView(context: Context?, position: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.text = tagList[position].labelName
                simplePagerTitleView.normalColor =
                    Color.WHITE
                simplePagerTitleView.selectedColor =
                    context?.resources?.getColor(R.color.bg_selected)!!
                simplePagerTitleView.setOnClickListener {
                    index = 0
                    for (tag in tagList) {
                        if (tag.labelName == tagList[position].labelName) {
                            moduleName = tag.labelType
                        }
                    }

                    list.clear()
                    adapter.setData(list)
                    showLoading(true)
                    showEmpty(false)
                    mViewModel.search(key, index, moduleName)
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.setColors(context.resources.getColor(R.color.bg_selected))
                indicator.lineWidth = 30f
                indicator.lineHeight = 9f
                indicator.roundRadius = 6f
                return indicator
            }

        }
        commonNavigator.adapter = navigatorAdapter
        navigatorAdapter.notifyDataSetChanged()
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            SearchFragment()
    }
}
