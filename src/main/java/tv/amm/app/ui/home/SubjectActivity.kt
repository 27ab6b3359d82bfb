/*
 * Shows a two-column grid of theme items for the theme code passed in the intent, filtered by the
 * search box text. Every request passes the offset held in index. onRefresh resets that offset to
 * zero. The themeList observer then replaces or appends the results and moves index forward only
 * after a full page of 20. Pull-to-refresh, load-more, the search button, the keyboard action and
 * clearing the box after a search all send this same request.
 */
package tv.amm.app.ui.home

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.arjinmc.recyclerviewdecoration.RecyclerViewGridSpaceItemDecoration
import com.blankj.utilcode.util.ConvertUtils
import kotlinx.android.synthetic.main.activity_subject.*
import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.vm.HomeViewModel
import tv.amm.app.router.Router
import tv.amm.app.tag.GlobalVar
import tv.amm.app.ui.adapter.SubjectAdapter
import tv.amm.app.widget.AdapterLoadMore

class SubjectActivity : BaseActivity<HomeViewModel>(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * The renamed JVM getter stops this String property from clashing with Activity.getTitle(),
     * which returns a CharSequence.
     */
    @get:JvmName("getTitle_2")
    var title = ""

    /**
     * This is true from a search until the box is next emptied, so clearing the text reloads the
     * unfiltered list only once.
     */
    var isSearch = false

    private val subjectAdapter = SubjectAdapter()

    /**
     * This is an item offset for the next request, not a page number: 0 at first, then 20, then 40
     * after each full page.
     */
    var index = 0

    /**
     * This is read once in initView from GlobalVar.tagArea and is not refreshed later.
     */
    var area: String? = null
    var labelType = ""
    var themeCode = ""

    override fun getLayout() = R.layout.activity_subject
    override fun args() {
        labelType = intent.getStringExtra("type") ?: ""
        title = intent.getStringExtra("title") ?: ""
        themeCode = intent.getStringExtra("themeCode") ?: ""
    }

    override fun onRefresh() {//刷新的回调函数
        index = 0
        // A null area selects the getThemeList overload that takes no area argument.
        if (area == null) {
            mViewModel.getThemeList(
                index,
                themeCode, editSearch.text.toString()
            )
        } else {
            mViewModel.getThemeList(index, themeCode, editSearch.text.toString(), area)
        }
    }

    override fun liveData() {
        mViewModel.themeList.observe(this) {
            // An offset of 0 means the reply is a fresh first page, so it replaces the list, while
            // any other offset appends to it.
            if (index == 0) subjectAdapter.setList(it) else subjectAdapter.addData(it)
            // Load-more is closed by default and reopened below only for a full page, so a 20-item
            // reply at index 20 moves index to 40, while a 13-item reply leaves index alone and
            // ends paging.
            subjectAdapter.loadMoreModule.loadMoreEnd()
            // A full page means more data may follow
            if (it.size == 20) {
                subjectAdapter.loadMoreModule.loadMoreComplete()
                index += it.size
            }
            if (refresh.isRefreshing) refresh.isRefreshing = false
        }
    }

    override fun initView() {
        // Without a theme code, no list, listener or first request is set up.
        if (themeCode.isEmpty()) return
        area = GlobalVar.tagArea.value
        (tb as TitleView).setTitle(title)
        recycler.addItemDecoration(
            RecyclerViewGridSpaceItemDecoration.Builder(recycler.context)
                .marginVertical(ConvertUtils.dp2px(12f))
                .marginHorizontal(ConvertUtils.dp2px(10f))
                .create()
        )
        recycler.layoutManager = GridLayoutManager(recycler.context, 2)
        recycler.adapter = subjectAdapter
        subjectAdapter.setEmptyView(getEmptyView())
        subjectAdapter.loadMoreModule.isAutoLoadMore = true
        subjectAdapter.loadMoreModule.loadMoreView = AdapterLoadMore()
        // The automatic load-more sends the current index, and a nonzero index makes the observer
        // append the reply.
        subjectAdapter.loadMoreModule.setOnLoadMoreListener {
            if (area == null) {
                mViewModel.getThemeList(index, themeCode, editSearch.text.toString())
            } else {
                mViewModel.getThemeList(index, themeCode, editSearch.text.toString(), area)
            }
        }
        subjectAdapter.setOnItemClickListener { adapter, view, position ->
            val v = subjectAdapter.data[position]
            v.jumpAddress?.let {
                Router.go(it, this)
            }
        }
        // The first load starts at offset 0, and the spinner stays until the observer stops it.
        onRefresh()
        refresh.isRefreshing = true
        refresh.setOnRefreshListener(this)
        editTextListener()
    }

    private fun editTextListener() {
        imgSearch.setOnClickListener {
            searchData()
        }
        editSearch.clearFocus()
        // Returning true consumes every editor action and treats it as a search.
        editSearch.setOnEditorActionListener { text, actionId, _ ->
            searchData()
            true
        }
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // This reloads only when the box empties after a search, not on every edit that
                // clears it.
                if (s.isEmpty() && isSearch) {
                    isSearch = false
                    onRefresh()
                }
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })
    }

    private fun searchData() {
        hideInputKeyboard(imgSearch)
        isSearch = true
        onRefresh()
    }

    private fun getEmptyView(): View =
        layoutInflater.inflate(R.layout.empty_view, recycler, false)

}
