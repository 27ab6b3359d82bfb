/*
 * Shows a two-column community feed with a banner on top, listing either all posts or only
 * followed users' posts depending on the "pageIndex" argument. loadData and onRefresh ask the view
 * model for the first page and the banner; the liveData observers send list results to
 * showListData, which replaces or appends rows and moves the request offset forward. Like,
 * cancel-like and delete requests start from row clicks, and their results are applied to the row
 * positions saved at click time. Banner clicks either publish a tag type through GlobalVar.tagMore
 * or navigate through Router.
 */
package tv.amm.app.ui.dynamic

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import java.io.Serializable
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.BannerBean
import tv.amm.app.data.entity.Dynamic
import tv.amm.app.data.vm.DynamicViewModel
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.router.Router
import tv.amm.app.router.UriParser
import tv.amm.app.tag.GlobalVar
import tv.amm.app.ui.dynamic.adapter.CommunityAdapter
import tv.amm.app.ui.dynamic.dialog.DynamicPopup

class CommunityListFragment : BaseFragment<DynamicViewModel>(), SwipeRefreshLayout.OnRefreshListener {
    override fun getLayout(): Int = R.layout.fragment_community_list
    /**
     * Offset passed to every list request. It is reset to 0 on refresh and moves forward only when
     * a full page of 20 arrives, so index == 0 means the next result replaces the list instead of
     * appending to it.
     */
    private var index = 0
    /**
     * Shared by the like and cancel-like result observers. Any child click overwrites it,
     * so each result is applied to the last row clicked.
     */
    private var clickLikePosition: Int? = null
    /**
     * Row whose delete was last requested from the menu, used by the delete result observer.
     */
    private var deletePosition: Int? = null
    val dynamicAdapter: CommunityAdapter = CommunityAdapter()
    /**
     * Overwritten from the arguments in loadData. Only 0 and 1 are handled, so any other value, or
     * null when there are no arguments, makes loadData, onRefresh and load-more request nothing.
     */
    private var pageIndex: Int? = 0

    /**
     * Looked up through requireView() on each access, so it must only be touched while the view exists.
     */
    private val banner get() = requireView().findViewById<Banner<BannerBean, BannerImageAdapter<BannerBean>>>(R.id.banner)

    companion object {
        // The page index is stored in the arguments bundle under "pageIndex", the key loadData
        // reads back.
        fun getInstance(pageIndex: Int): CommunityListFragment {
            val fragment = CommunityListFragment()
            val bundle = Bundle()
            bundle.putInt("pageIndex", pageIndex)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Runs with the view already created, which initRecyclerView needs because it looks up the
     * list through requireView().
     */
    override fun initView(view: View) {
        initRecyclerView()
    }

    override fun loadData() {
        showLoading(true)
        // The refresh indicator is switched on before the request is sent, and showListData
        // switches it off once any list result arrives.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(this)
        // getInt falls back to 0 when the key is missing, so a bundle without "pageIndex" loads
        // the full feed.
        pageIndex = arguments?.getInt("pageIndex")
        when (pageIndex) {
            0 -> {
                mViewModel.getDynamicList(null, index)
                mViewModel.getBanner("dynamic")
            }
            1 -> {
                mViewModel.getFollowDynamicList(index)
                mViewModel.getBanner("dynamic_follow")
            }
        }
    }


    override fun liveData() {
        // These observers use the view's lifecycle owner, so they stay active only as long as
        // this fragment's view does.
        mViewModel.dynamicList.observe(viewLifecycleOwner, {
            showListData(it)
        })
        mViewModel.dynamicFollowList.observe(viewLifecycleOwner, {
            showListData(it)
        })
        // A null or empty banner list hides the banner; otherwise it is shown and rebuilt with the
        // new items.
        mViewModel.bannerBean.observe(viewLifecycleOwner, {
            if (it.isNullOrEmpty()) {
                banner.isVisible = false
            } else {
                banner.isVisible = true
                initBanner(it)
            }
        })


        // The emitted value is not inspected: each emission adds one like to the saved row, plays
        // the one-shot like animation on its likeLayout, then rebinds the row after 750 ms. If the
        // row is off screen, getViewByPosition returns null, so there is no animation and no
        // rebind, and the row shows the new data only when it is next bound.
        mViewModel.likeResult.observe(viewLifecycleOwner, {
            clickLikePosition?.let {
                dynamicAdapter.data[it].likeNum += 1
                dynamicAdapter.data[it].like = true
                val likeView = dynamicAdapter.getViewByPosition(it, R.id.likeLayout)
                likeView?.setBackgroundResource(R.drawable.anim_like_26px)
                val animationDrawable = likeView?.background as? AnimationDrawable
                animationDrawable?.isOneShot = true
                animationDrawable?.start()
                likeView?.postDelayed({
                    dynamicAdapter.notifyItemChanged(it)
                }, 750)
            }
        })
        // Same flow as the like result, but with a 350 ms delay before the rebind. The count is
        // clamped, so a likeNum of 0 becomes -1 and then 0 again, never negative.
        mViewModel.cancelLikeResult.observe(viewLifecycleOwner, {
            clickLikePosition?.let {
                dynamicAdapter.data[it].likeNum -= 1
                if (dynamicAdapter.data[it].likeNum < 0) {
                    dynamicAdapter.data[it].likeNum = 0
                }
                dynamicAdapter.data[it].like = false
                val likeView = dynamicAdapter.getViewByPosition(it, R.id.likeLayout)
                likeView?.setBackgroundResource(R.drawable.anim_cancel_like_26px)
                val animationDrawable =
                    likeView?.background as? AnimationDrawable
                animationDrawable?.isOneShot = true
                animationDrawable?.start()
                likeView?.postDelayed({
                    dynamicAdapter.notifyItemChanged(it)
                }, 350)
            }
        })

        // Removes the row saved by the menu's delete action and animates the removal.
        // deletePosition is not cleared afterwards.
        mViewModel.deleteDynamicResult.observe(viewLifecycleOwner, {
            deletePosition?.let {
                dynamicAdapter.data.removeAt(it)
                dynamicAdapter.notifyItemRemoved(it)
            }
        })

    }

    /**
     * Every result first stops the refresh indicator and the loading view. With index 0 and 20
     * items, setList replaces the rows, loadMoreEnd is then overridden by loadMoreComplete, and
     * index becomes 20. A later page of 7 items is appended, but loading more stays ended and
     * index stays 20.
     */
    private fun showListData(it: List<Dynamic>?) {
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =
                false
        }
        showLoading(false)
        // An empty page after the first one only ends load-more and keeps the rows already shown,
        // without showing the empty view.
        if (index > 0) {
            if (it?.isEmpty() == true) {
                dynamicAdapter.loadMoreModule.loadMoreEnd()
                return
            }
        }
        // A null result, or an empty first page, shows the empty view. A null result at index > 0
        // also lands here.
        if (!it.isNullOrEmpty()) {
            if (index == 0) {
                dynamicAdapter.setList(it)
            } else {
                dynamicAdapter.addData(it)
            }
            // loadMoreEnd is called for every non-empty page, and loadMoreComplete undoes it only
            // for a full page of 20, so any shorter page is treated as the last one.
            dynamicAdapter.loadMoreModule.loadMoreEnd()
            if (it.size == 20) {
                dynamicAdapter.loadMoreModule.loadMoreComplete()
                index += it.size
            }

            if (it.size == 0) {
                showEmpty(true)
            } else {
                showEmpty(false)
            }
        } else {
            showEmpty(true)
        }
    }

    /**
     * Rebuilds the banner from the given list. Each image is loaded through imageUrl with Glide,
     * kept in both disk caches and center-cropped. The banner is tied to this fragment's lifecycle
     * and uses a circle indicator.
     */
    private fun initBanner(bannerBeanList: ArrayList<BannerBean>) {
        if (bannerBeanList.size == 0) {
            banner.isVisible = false
        } else {
            banner.isVisible = true
        }

        //设置图片加载器
        banner.setDatas(bannerBeanList)
        banner.setAdapter(object : BannerImageAdapter<BannerBean>(bannerBeanList) {
            override fun onBindView(
                holder: BannerImageHolder,
                data: BannerBean,
                position: Int,
                size: Int
            ) {
                GlideApp.with(requireActivity())
                    .load(imageUrl(data.imgUrl))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(holder.imageView);
            }
        })
            .addBannerLifecycleObserver(this)
            .setIndicator(CircleIndicator(requireContext()))
        // Items without a jumpAddress do nothing. For "/player/label" addresses, a "type" query
        // value found in GlobalVar.tagTypeList is posted to GlobalVar.tagMore instead of
        // navigating, and an unknown type goes through Router. A label address with no type does
        // nothing, and every other address goes through Router.
        banner.setOnBannerListener(object : OnBannerListener<BannerBean> {
            override fun OnBannerClick(data: BannerBean?, position: Int) {
                data?.apply {
                    val address = jumpAddress
                    if (address != null) {
                        if (address.contains("/player/label")) {
                            val parse = UriParser.parse(address)
                            val type = parse?.get("type")
                            if (type != null) {
                                val indexOf = GlobalVar.tagTypeList.indexOf(type)
                                if (indexOf != -1) {
                                    GlobalVar.tagMore.value = type
                                } else {
                                    Router.go(address, requireActivity())
                                }
                            }
                        } else {
                            Router.go(address, requireActivity())
                        }
                    }
                }
            }
        }).start()
    }

    /**
     * Resetting index to 0 makes the next list result replace the rows. The loading view is not
     * shown here, because the swipe gesture already shows its own indicator.
     */
    override fun onRefresh() {
        index = 0
        when (pageIndex) {
            0 -> {
                mViewModel.getDynamicList(null, index)
                mViewModel.getBanner("dynamic")
            }
            1 -> {
                mViewModel.getFollowDynamicList(index)
                mViewModel.getBanner("dynamic_follow")
            }
        }

    }


    /**
     * Sets up a vertical staggered grid with two columns and wires the child-click, item-click and
     * load-more handlers to the shared adapter.
     */
    private fun initRecyclerView() {
        val rvCommunity = requireView().findViewById<RecyclerView>(R.id.rvCommunity)
        rvCommunity.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rvCommunity.cancelFlashing()
        rvCommunity.adapter = dynamicAdapter
        // Every child click, including the menu, overwrites clickLikePosition, so a like result is
        // applied to whichever row was clicked last.
        dynamicAdapter.setOnItemChildClickListener { _, view, position ->
            clickLikePosition = position
            when (view.id) {
                R.id.likeLayout -> {
                    // The row's current like flag decides whether this click likes or cancels the
                    // like.
                    if (dynamicAdapter.data[position].like) {
                        mViewModel.dynamicCancelLike(
                            objectType = "dynamic",
                            dynamicAdapter.data[position].dynamicId
                        )
                    } else {
                        mViewModel.dynamicLike(
                            objectType = "dynamic",
                            dynamicAdapter.data[position].dynamicId
                        )
                    }
                }
                R.id.imgMenu -> {
                    // The popup opens only while the menu view at this position is bound, and it
                    // is anchored to the left of the clicked view.
                    if (dynamicAdapter.getViewByPosition(position, R.id.imgMenu) != null) {
                        val dynamicPopup = DynamicPopup(
                            requireContext(),
                            dynamicAdapter.data[position], 2
                        )
                        XPopup.Builder(requireContext())
                            .atView(view)
                            .popupPosition(PopupPosition.Left)  //手动指定位置，有可能被遮盖
                            .isClickThrough(false) //点击透传
                            .hasShadowBg(false)
                            .asCustom(dynamicPopup)
                            .toggle()

                        // The listeners are attached to the popup right after it is shown. Delete
                        // saves the clicked position before sending the request, so the delete
                        // observer knows which row to remove.
                        dynamicPopup.setDynamicDeleteListener(object :
                            DynamicPopup.DynamicDeleteListener {
                            override fun delete() {
                                dynamicPopup.dismiss()
                                deletePosition = position
                                mViewModel.deleteDynamic(dynamicAdapter.data[position].dynamicId)
                            }
                        })
                        dynamicPopup.setDynamicShareListener(object :
                            DynamicPopup.DynamicShareListener {
                            override fun share() {
                                val dynamic =
                                    dynamicAdapter.data[position].apply {
                                        // Sharing is skipped when the id is blank. Otherwise the
                                        // id is parsed to a Long for shareData, along with the
                                        // author's userId.
                                        if (!this.dynamicId.isBlank()) {
                                            mViewModel.shareData(
                                                "dynamic",
                                                this.dynamicId.toLong(),
                                                this.userId
                                            )
                                        }
                                    }
                            }
                        })
                    }
                }
            }
        }
        // Only rows whose examine flag is 1 open a detail screen. "image" and "video" rows pick
        // the picture or video activity and pass the post id as the "id" extra, and any other
        // typeCode does nothing.
        dynamicAdapter.setOnItemClickListener { adapter, view, position ->
            if (dynamicAdapter.data[position].examine == 1) {
                when (dynamicAdapter.data[position].typeCode) {
                    "image" -> {
                        val params = hashMapOf("id" to dynamicAdapter.data[position].dynamicId)
                        val intent =
                            Intent(context, DynamicPictureDetailActivity::class.java)
                        for (key in params.keys) {
                            intent.putExtra(key, params[key] as Serializable)
                        }
                        startActivity(intent)
                    }
                    "video" -> {
                        val params = hashMapOf("id" to dynamicAdapter.data[position].dynamicId)
                        val intent =
                            Intent(context, DynamicVideoDetailActivity::class.java)
                        for (key in params.keys) {
                            intent.putExtra(key, params[key] as Serializable)
                        }
                        startActivity(intent)
                    }
                }
            }
        }
        // Requests the next page at the current offset. The banner is not reloaded here.
        dynamicAdapter.loadMoreModule.setOnLoadMoreListener {
            when (pageIndex) {
                0 -> {
                    mViewModel.getDynamicList(null, index)
                }
                1 -> {
                    mViewModel.getFollowDynamicList(index)
                }
            }
        }
    }
}
