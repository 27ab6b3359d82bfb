package tv.amm.app.ui.home

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.GroupCode
import tv.amm.app.data.entity.Home
import tv.amm.app.data.entity.Tag
import tv.amm.app.data.vm.HomeViewModel
import tv.amm.app.network.loadMore
import tv.amm.app.router.UriParser
import tv.amm.app.tag.GlobalVar

/**
 * The feed of one server tag: banner and advert rows on the first page, then video sections, with
 * pull to refresh and load more. A feed whose sections have no title is one growing video list.
 */
class HomeFragment : BaseFragment<HomeViewModel>(), SwipeRefreshLayout.OnRefreshListener {
    override fun getLayout(): Int = R.layout.home_fragment

    private lateinit var tagInfo: Tag
    var module = 0
    var labelType: String? = null
    var themeCode: String? = null
    // The area chosen in the home header (MainFragment), whose feed shows that area's items.
    private var area: String? = GlobalVar.tagArea.value
    // Only the recommend tab shows the area picker (MainFragment), so only its feed follows the area.
    private val followsArea get() = tagInfo.labelType == "recommend"
    lateinit var homeAdapter: HomeParentAdapter
    private val list = ArrayList<Home>()
    private val count = 10
    private var isRefresh = false
    private var isLoading = false
    private var reload = false

    companion object {
        fun newInstance(tagInfo: Tag, module: Int): HomeFragment {
            val fragment = HomeFragment()
            val bundle = Bundle()
            bundle.putSerializable("tagVo", tagInfo)
            bundle.putInt("module", module)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun args() {
        super.args()
        tagInfo = arguments?.getSerializable("tagVo") as Tag
        module = arguments?.getInt("module") ?: 0
        // A type or themeCode in the tag's address wins over the tag's own labelType.
        tagInfo.jumpAddress?.let { UriParser.parse(it) }?.let {
            labelType = it["type"]
            themeCode = it["themeCode"]
        }
        if (labelType.isNullOrEmpty()) labelType = tagInfo.labelType
    }

    override fun initView(view: View) {
        showLoading(true)
        homeAdapter = HomeParentAdapter(requireContext(), module, themeCode ?: "")
        val recycler = view.findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = homeAdapter
        val refresh = view.findViewById<SwipeRefreshLayout>(R.id.refresh)
        refresh.setColorSchemeColors(resources.getColor(R.color.bg_selected), Color.RED, Color.GREEN)
        refresh.setOnRefreshListener(this)
        // The next page is asked for only while the last one was full and none is pending.
        recycler.loadMore {
            if (!isLoading && !homeAdapter.loadEnd && list.isNotEmpty()) getVideoList()
        }
    }

    override fun loadData() {
        onRefresh()
    }

    override fun onRefresh() {
        // Asked for while a page loads (an area chosen meanwhile), the refresh follows that page,
        // so two answers never land in one list.
        if (isLoading) {
            reload = true
            return
        }
        isRefresh = true
        getVideoList()
    }

    fun getVideoList() {
        isLoading = true
        // The area goes as a filter, {group code: chosen code}, the form FilterActivity sends its choices in.
        val params = area?.takeIf { followsArea }?.let { Gson().toJson(mapOf("homeAreaId" to it)) }
        mViewModel.getVideoList(labelType ?: "", themeCode, module, isRefresh = isRefresh, params = params, isMain = true)
    }

    override fun liveData() {
        if (followsArea) LiveEventBus.get("area", GroupCode::class.java).observe(viewLifecycleOwner) {
            area = it.code
            onRefresh()
        }
        mViewModel.data.observe(viewLifecycleOwner) { homes ->
            showLoading(false)
            isLoading = false
            if (reload) {
                reload = false
                onRefresh()
                return@observe
            }
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
            if (homes == null) {
                isRefresh = false
                if (list.isEmpty()) netError(true, block = ShowLoadingAndLoadVideos(this))
                return@observe
            }
            if (isRefresh) {
                list.clear()
                isRefresh = false
            }
            val sections = homes.filter { !it.isAdv && !it.isBanner }
            val first = sections.firstOrNull()
            val isFlat = first != null && first.title.isNullOrEmpty()
            val flat = list.firstOrNull { !it.isAdv && !it.isBanner && it.title.isNullOrEmpty() }
            if (isFlat && flat != null) flat.list.addAll(first?.list.orEmpty()) else list.addAll(homes)
            // A short page ends the feed: its one video list, or its sections.
            homeAdapter.loadEnd = if (isFlat) first?.list.orEmpty().size < count else sections.size < count
            homeAdapter.setData(list)
            showEmpty(list.isEmpty())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::homeAdapter.isInitialized) homeAdapter.destroy()
    }
}
