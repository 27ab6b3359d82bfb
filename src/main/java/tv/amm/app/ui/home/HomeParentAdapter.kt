/*
 * Builds the home or live feed as a vertical list of sections. Each Home entry becomes one row,
 * chosen by getItemViewType: a looping banner, an advertising pager, or a titled section with its
 * own nested RecyclerView of videos, with a loading footer after the last section.
 * onCreateViewHolder inflates the row and sets the nested list's layout manager once per holder,
 * and onBindViewHolder fills the header, the optional wide cover and a fresh HomeAdapter on every
 * bind. Titled sections show one page of videos at a time; strategy slices the page, and the page
 * start, next start and size tier are written back into the Home object, so a rebind shows the
 * same page and the change button moves on from it. The shared banner helper is created lazily and
 * released through destroy.
 */
package tv.amm.app.ui.home

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.blankj.utilcode.util.ConvertUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import com.zhpan.indicator.IndicatorView
import com.zhpan.indicator.base.IIndicator
import java.util.Timer
import java.util.TimerTask
import tv.amm.app.R
import tv.amm.app.config.Constants
import tv.amm.app.data.entity.BannerBean
import tv.amm.app.data.entity.Home
import tv.amm.app.data.entity.Video
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.router.Router
import tv.amm.app.router.UriParser
import tv.amm.app.tag.GlobalVar
import tv.amm.app.ui.live.HomeLiveAdv
import tv.amm.app.ui.live.MyIndicator
import tv.amm.app.util.DisplayUtil
import tv.amm.app.util.fastClick
import tv.amm.app.widget.AngryImageView
import tv.amm.app.widget.BottomHolder
import tv.amm.app.widget.GridSpacingItemDecoration

/**
 * module picks the section layout (0 gives home_parent, any other value home_parent_live).
 * Together with tasCode it also picks the layout manager of HIGH rows, and both values are handed
 * to every HomeAdapter created on bind.
 */
class HomeParentAdapter(
    val context: Context, //		0	首页		1	直播
    val module: Int = 0,
    val tasCode: String = ""
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Sections in display order, replaced wholesale by setData; the footer takes the position just
     * past the last index.
     */
    var list = arrayListOf<Home>()

    //是否已经全部数据全部展示了
    var loadEnd = false
    /**
     * Height of the wide oneRow cover, computed once at construction by DisplayUtil.scale from the
     * factor 0.5625 and the screen width less 10dp on each side.
     */
    private var scaleHeight = DisplayUtil.scale(
        0.5625f, DisplayUtil.getScreenWidth(context) - DisplayUtil.dp2px(
            context, 10f
        ) * 2
    )
    var task: TimerTask? = null
    var timer: Timer? = null
    /**
     * One HomeLiveAdv shared by every banner row; it is created on the first banner setup and kept
     * until destroy.
     */
    private var adv: HomeLiveAdv? = null
    private var destroyed = false
    /**
     * Stores the caller's list itself, not a copy, and rebinds every row. Because getItemCount
     * adds the footer only for two or more sections, or one section with at least ten videos, the
     * footer can appear or vanish with a new list.
     */
    fun setData(list: ArrayList<Home>) {
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * Does nothing when no banner row was ever set up, because adv is then still null.
     */
    fun destroy() {
        adv?.destroy()
    }

    companion object {
        /**
         * showStyle values carried by each section; getItemViewType maps them to the integer view
         * types below, and any other value falls back to SLIDE.
         */
        const val BIG_SMALL = "big_small"

        const val THREE_TYPE = "three_row"
        const val TWO_TYPE = "two_row"
        const val SLIDE_TYPE = "left_slide"

        const val LIVE_TWO_HIGH = "live_two_high"
        const val LIVE_ONE_NEWS = "live_one"
        /**
         * View-type ids returned by getItemViewType. BIG, TWO, THREE, HIGH and NEWS share the
         * ViewHolder class and differ only in nested layout manager and page sizes.
         */
        const val BIG = 0
        const val TWO = 1
        const val THREE = 2
        const val SLIDE = 3
        const val HIGH = 4
        const val BOTTOM = 5
        const val BANNER = 6
        const val NEWS = 7
        const val ADVERTISE = 8
    }


    /**
     * 创建ViewHolder
     * @param parent
     * @param viewType
     * @return
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        val holder: RecyclerView.ViewHolder
        // SLIDE, BANNER, ADVERTISE and BOTTOM get their own layouts; every other type gets the
        // section layout chosen by module.
        when (viewType) {
            SLIDE -> {
                view = LayoutInflater.from(context).inflate(R.layout.home_parent_horizontal, parent, false)
                holder = HorizontalHolder(view)
            }
            BANNER -> {
                view = LayoutInflater.from(context).inflate(R.layout.layout_banner, parent, false)
                holder = BannerHolder(view)
            }
            ADVERTISE -> {
                view = LayoutInflater.from(context).inflate(R.layout.layout_advertise, parent, false)
                holder = AdvertiserHolder(view)
            }
            BOTTOM -> {
                view = LayoutInflater.from(context).inflate(R.layout.layout_bottom, parent, false)
                holder = BottomHolder(view)
            }
            else -> {
                view = LayoutInflater.from(context).inflate(
                    if (module == 0) {
                        R.layout.home_parent
                    } else {
                        R.layout.home_parent_live
                    }, parent, false
                )
                holder = ViewHolder(view)
            }
        }
        // HorizontalHolder extends ViewHolder, so SLIDE rows also enter this branch. The spacing
        // decoration is added here, once per holder, because onBindViewHolder runs again on each
        // recycle and adding it there would stack extra spacing.
        if (holder is HomeParentAdapter.ViewHolder) {
            val mDecoration = GridSpacingItemDecoration(1, 10, false)
            holder.recyclerView.addItemDecoration(mDecoration)

            when (viewType) {
                BIG -> {
                    // Three spans; onBindViewHolder later makes the first nested child span all
                    // three.
                    val mGridLayoutManager = GridLayoutManager(context, 3)
                    holder.recyclerView.layoutManager = mGridLayoutManager
                }
                TWO -> {
                    val mGridLayoutManager = GridLayoutManager(context, 2)
                    holder.recyclerView.layoutManager = mGridLayoutManager
                }
                THREE -> {
                    val mGridLayoutManager = GridLayoutManager(context, 3)
                    holder.recyclerView.layoutManager = mGridLayoutManager
                }
                SLIDE -> {
                    val mLinearLayoutManager = LinearLayoutManager(context)
                    mLinearLayoutManager.orientation = RecyclerView.HORIZONTAL
                    holder.recyclerView.layoutManager = mLinearLayoutManager
                }
                HIGH -> {
                    val mLinearLayoutManager =
                        if (module == 1 && (tasCode == "" || tasCode == "video" || tasCode == "news")) {
                            StaggeredGridLayoutManager(
                                2,
                                StaggeredGridLayoutManager.VERTICAL
                            )
                        } else {
                            GridLayoutManager(context, 2)
                        }
                    holder.recyclerView.layoutManager = mLinearLayoutManager
                }
                NEWS -> {
                    // Default vertical orientation, so NEWS items stack one per line.
                    val mLinearLayoutManager = LinearLayoutManager(context)
                    holder.recyclerView.layoutManager = mLinearLayoutManager
                }
                else -> {
                    val mLinearLayoutManager = LinearLayoutManager(context)
                    mLinearLayoutManager.orientation = RecyclerView.HORIZONTAL
                    holder.recyclerView.layoutManager = mLinearLayoutManager
                }
            }
        }

        return holder

    }

    /**
     * 绑定ViewHolder
     * @param holder
     * @param position
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Section rows: the header, optional cover and nested video list are all refilled here
        // from list[position].
        if (holder is ViewHolder) {
            val homes = list[position]
            if (holder.itemViewType == BIG) {
                // The span lookup is set again on every bind. Child 0 takes all 3 spans and the
                // rest take 1, so a page of 7 videos shows one full-width item, then two rows of
                // three.
                val layoutManager = holder.recyclerView.layoutManager
                (layoutManager as GridLayoutManager).spanSizeLookup =
                    object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(int: Int): Int {
                            return if (int == 0) 3 else 1
                        }
                    }
            }
            // A null or blank title hides the whole header block.
            if (homes.title.isNullOrBlank()) {
                holder.head.visibility = View.GONE
            } else {
                holder.head.visibility = View.VISIBLE
                holder.tagName.text = homes.title
            }

            if (homes.morePages.isNullOrEmpty()) holder.more.visibility =
                View.GONE else holder.more.visibility = View.VISIBLE



            // The change button's visibility is set only when isHide is not null; a null value
            // leaves whatever visibility the view already has.
            if (homes.isHide != null) {
                if (homes.isHide == true) {
                    holder.change.visibility = View.VISIBLE
                } else {
                    holder.change.visibility = View.GONE
                }
            }

            if (homes.oneRow != null) {
                holder.ry_cover.visibility = View.VISIBLE
                // The cover fills the row width at the fixed scaleHeight, replacing the params the
                // layout set.
                val layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, scaleHeight
                )
                holder.cover.layoutParams = layoutParams
                GlideApp.with(context).load(imageUrl(homes.oneRow?.cover))
                    .placeholder(R.drawable.icon_amm_cover_rectangle_default).into(holder.cover)
                holder.name.text = homes.oneRow?.title
                holder.desc.text = homes.oneRow?.subtitle
                holder.e.text = homes.oneRow?.explain ?: ""
                // A null dataCode leaves the explain text color unchanged. "movie" colors it with
                // bg_selected, and any other code resets it to white.
                when (homes.oneRow?.dataCode) {
                    null -> {}
                    "movie" -> holder.e.setTextColor(context.resources.getColor(R.color.bg_selected))
                    else -> holder.e.setTextColor(context.resources.getColor(R.color.white))
                }
                // A click with no jumpAddress does nothing. Otherwise the cover URL is stored in
                // Constants.cover before Router.go is called.
                holder.ry_cover.fastClick {
                    val jumpAddress = homes.oneRow?.jumpAddress
                    if (jumpAddress != null) {
                        Constants.cover = imageUrl(homes.oneRow?.cover)
                        Router.go(jumpAddress, context)
                    }
                }
            } else {
                holder.ry_cover.visibility = View.GONE
            }

            GlideApp.with(context).load(imageUrl(homes.icon))
                .placeholder(R.drawable.icon_home_tv_hot).into(holder.tagIcon)


            // A new HomeAdapter is made on each bind, so the page to show comes only from the
            // index fields kept on homes.
            holder.recyclerView.adapter =
                HomeAdapter(homes.showStyle, context, module, tasCode)
            val adapter = holder.recyclerView.adapter as HomeAdapter

            // Untitled sections show every video. Titled ones page through homes.list from
            // homes.last, the start of the page shown last time. column records the size tier
            // chosen (3 for the larger page, 2 for the smaller, 1 for the whole list), and the
            // change handler reads it to keep the same page size.
            when (holder.itemViewType) {
                BIG -> {
                    if (homes.title.isNullOrEmpty()) {
                        adapter.setData(homes.list)
                    } else {
                        // At least 7 videos page by 7, 4 to 6 page by 4, and fewer than 4 are all
                        // shown.
                        if (homes.list.size >= 7) {
                            val indexs = strategy(homes.last, 7, adapter, homes.list)
                            homes.index = indexs[0]
                            homes.last = indexs[1]
                            homes.column = 3
                        } else if (homes.list.size >= 4) {
                            val indexs = strategy(homes.last, 4, adapter, homes.list)
                            homes.index = indexs[0]
                            homes.last = indexs[1]
                            homes.column = 2
                        } else {
                            adapter.setData(homes.list)
                            homes.column = 1
                        }
                    }
                }
                TWO -> {
                    if (homes.title.isNullOrEmpty()) {
                        adapter.setData(homes.list)
                    } else {
                        // max here equals the list size, so strategy always yields the whole list.
                        // For 12 videos and last 0 it shows 0..11 and returns [12, 0]. column 1
                        // then makes the change button show the whole list too.
                        if (homes.list.size >= 9) {
                            val indexs = strategy(homes.last, homes.list.size, adapter, homes.list)
                            homes.index = indexs[0]
                            homes.last = indexs[1]
                            homes.column = 1
                        } else if (homes.list.size >= 6) {
                            // 6 to 8 videos page by 6 and 4 or 5 by 4; the change handler maps
                            // column 3 to 6 and column 2 to 4 for TWO.
                            val indexs = strategy(homes.last, 6, adapter, homes.list)
                            homes.index = indexs[0]
                            homes.last = indexs[1]
                            homes.column = 3
                        } else if (homes.list.size >= 4) {
                            val indexs = strategy(homes.last, 4, adapter, homes.list)
                            homes.index = indexs[0]
                            homes.last = indexs[1]
                            homes.column = 2
                        } else {
                            adapter.setData(homes.list)
                            homes.column = 1
                        }
                    }
                }
                THREE -> {
                    if (homes.title.isNullOrEmpty()) {
                        adapter.setData(homes.list)
                    } else {
                        if (homes.list.size >= 9) {
                            // Pages of 9 or 6, matching the sizes used by the THREE case of the
                            // change handler.
                            val indexs = strategy(homes.last, 9, adapter, homes.list)
                            homes.index = indexs[0]
                            homes.last = indexs[1]
                            homes.column = 3
                        } else if (homes.list.size >= 6) {
                            val indexs = strategy(homes.last, 6, adapter, homes.list)
                            homes.index = indexs[0]
                            homes.last = indexs[1]
                            homes.column = 2
                        } else {
                            adapter.setData(homes.list)
                            homes.column = 1
                        }
                    }
                }
                SLIDE -> {
                    // Horizontal strips always show the full list and never touch the paging
                    // fields.
                    adapter.setData(homes.list)
                }
                HIGH -> {
                    if (homes.title.isNullOrEmpty()) {
                        adapter.setData(homes.list)
                    } else {
                        // Pages of 6 or 4, the same sizes the change handler uses for HIGH.
                        if (homes.list.size >= 6) {
                            val indexs = strategy(homes.last, 6, adapter, homes.list)
                            homes.index = indexs[0]
                            homes.last = indexs[1]
                            homes.column = 3
                        } else if (homes.list.size >= 4) {
                            val indexs = strategy(homes.last, 4, adapter, homes.list)
                            homes.index = indexs[0]
                            homes.last = indexs[1]
                            homes.column = 2
                        } else {
                            adapter.setData(homes.list)
                            homes.column = 1
                        }
                    }
                }
                NEWS -> {
                    if (homes.title.isNullOrEmpty()) {
                        adapter.setData(homes.list)
                    } else {
                        // Same 7 and 4 thresholds as BIG; the change handler treats BIG and NEWS
                        // alike.
                        if (homes.list.size >= 7) {
                            val indexs = strategy(homes.last, 7, adapter, homes.list)
                            homes.index = indexs[0]
                            homes.last = indexs[1]
                            homes.column = 3
                        } else if (homes.list.size >= 4) {
                            val indexs = strategy(homes.last, 4, adapter, homes.list)
                            homes.index = indexs[0]
                            homes.last = indexs[1]
                            homes.column = 2
                        } else {
                            adapter.setData(homes.list)
                            homes.column = 1
                        }
                    }
                }
            }

            holder.tv_more.text = context.getString(R.string.more_video, homes.title)
            holder.more.fastClick {

                // The action depends on morePages. A label link whose type is in
                // GlobalVar.tagTypeList only sets GlobalVar.tagMore. Other label links go through
                // Router, gaining themeCode and title when they lack a themeCode. A pagetrack link
                // posts its type on the "tagslide" LiveEventBus channel, and any other link is
                // routed directly.
                val morePages = homes.morePages ?: return@fastClick
                if (morePages.contains("/player/label")) {
                    val uri = UriParser.parse(morePages)
                    // A label link with no type parameter, or one UriParser returns null for,
                    // makes the click do nothing.
                    val type = uri?.get("type") ?: return@fastClick
                    if (GlobalVar.tagTypeList.indexOf(type) != -1) {
                        GlobalVar.tagMore.value = type
                    } else {
                        if (UriParser.parse(morePages)?.get("themeCode") == null) {
                            // Adds the section's themeCode and title as extra query parameters
                            // after the existing link.
                            val temp = "${homes.morePages}&themeCode=${homes.themeCode}&title=${homes.title}"
                            Router.go(temp, context)
                        } else {
                            Router.go(morePages, context)
                        }
                    }
                } else if (morePages.contains("/player/pagetrack")) {
                    // The posted value is the link's type parameter, or null when the link has
                    // none or cannot be parsed.
                    LiveEventBus.get<Any>("tagslide").post(UriParser.parse(morePages)?.get("type"))
                } else {
                    Router.go(morePages, context)
                }
            }


            // Nested scrolling stays on only for the horizontal SLIDE strip; every other section
            // turns it off on its nested list.
            if (holder.itemViewType == SLIDE) {
                holder.recyclerView.isNestedScrollingEnabled = true
            } else {
                holder.recyclerView.isNestedScrollingEnabled = false
            }


            // Moves on from homes.index, the start of the next page, with the page size that
            // column recorded on bind. Example: BIG with 10 videos and column 3 pages by 7. Index
            // 7 is past 10-7-1=2, so videos 3..9 are shown and index wraps to 0; the next press
            // shows 0..6.
            holder.change.setOnClickListener {
                when (holder.itemViewType) {
                    BIG, NEWS -> {
                        if (homes.column == 3) {
                            val indexs = strategy(homes.index, 7, adapter, homes.list)
                            homes.index = indexs[0]
                            homes.last = indexs[1]
                        } else if (homes.column == 2) {
                            val indexs = strategy(homes.index, 4, adapter, homes.list)
                            homes.index = indexs[0]
                            homes.last = indexs[1]
                        } else {
                            adapter.setData(homes.list)
                        }
                    }
                    TWO, HIGH -> {
                        if (homes.column == 3) {
                            val indexs = strategy(homes.index, 6, adapter, homes.list)
                            homes.index = indexs[0]
                            homes.last = indexs[1]
                        } else if (homes.column == 2) {
                            val indexs = strategy(homes.index, 4, adapter, homes.list)
                            homes.index = indexs[0]
                            homes.last = indexs[1]
                        } else {
                            adapter.setData(homes.list)
                        }
                    }
                    THREE -> {
                        if (homes.column == 3) {
                            val indexs = strategy(homes.index, 9, adapter, homes.list)
                            homes.index = indexs[0]
                            homes.last = indexs[1]
                        } else if (homes.column == 2) {
                            val indexs = strategy(homes.index, 6, adapter, homes.list)
                            homes.index = indexs[0]
                            homes.last = indexs[1]
                        } else {
                            adapter.setData(homes.list)
                        }
                    }
                    SLIDE -> {
                        // SLIDE rows just reload the full list.
                        adapter.setData(homes.list)
                    }
                }
                Log.d(javaClass.name, "size=${homes.list.size} -- lastIndex=${homes.last} --index=${homes.index}")
            }


        } else if (holder is BannerHolder) {
            // Banner setup runs once per section, because isAddIndicator on the Home object skips
            // it on later binds. The shared adv helper is created only at the first setup.
            if (!list[position].isAddIndicator) {
                if (adv == null) {
                    adv = HomeLiveAdv()
                }
                // Hands the banner list and pager to the helper. The indicator is sized by the
                // banner count and moved to each position the helper reports through its callback.
                adv?.init(context, list[position].bannerBean, holder.pager, -1, 0.5625f);
                holder.indicator.init(list[position].bannerBean.size)
                adv?.registerCallback {
                    holder.indicator.moveToPosition(it)
                }
                list[position].isAddIndicator = true
            }

        } else if (holder is AdvertiserHolder) {
            // The advertising pager is configured again on every bind. Looping and autoplay are
            // on, the indicator shows only for more than one banner, the slider colors are white
            // and bg_selected, and the sizes are converted from dp.
            holder.banner_Bean_view
                .setCanLoop(true).setAutoPlay(true)
                .setIndicatorVisibility(if (list[position].bannerBean.size > 1) View.VISIBLE else View.GONE)
                .setIndicatorView(holder.indicatorView as IIndicator?)
                .setIndicatorStyle(4)
                .setIndicatorGravity(0)
                .setIndicatorSliderColor(
                    ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(
                        context, R.color.bg_selected
                    )
                )
                .setIndicatorSliderWidth(ConvertUtils.dp2px(5f), ConvertUtils.dp2px(9f))
                .setIndicatorHeight(ConvertUtils.dp2px(5f))
                .setIndicatorSliderGap(ConvertUtils.dp2px(5f))
                .setAdapter(BannerAdapter())
                .create(list[position].bannerBean)
        } else if (holder is BottomHolder) {

            // The footer reads loadEnd only when bound, so changing loadEnd shows up after the
            // footer row is bound again.
            if (loadEnd) {
                holder.loading.visibility = View.GONE
                holder.tips.text = context.getString(R.string.load_end)
            } else {
                holder.loading.visibility = View.VISIBLE
                holder.tips.text = context.getString(R.string.loading)
            }
        }


    }


    override fun getItemCount(): Int {
        // A footer position is added for two or more sections, or for a single section holding at
        // least 10 videos; a single smaller section gets none, and an empty list has no rows. For
        // example, 3 sections give a count of 4 with the footer at position 3.
        return if (list.size >= 10) list.size + 1
        else if (list.size > 0 && list[0] != null && list[0].list != null && list[0].list.size >= 10) list.size + 1
        else if (list.size > 1 && list[1] != null && list[1].list != null && list[1].list.size >= 10) list.size + 1
        else if (list.size >= 2) list.size + 1
        else list.size
    }


    override fun getItemViewType(position: Int): Int {
        // The position equal to list.size is the footer, except that position 0 always reads
        // list[0]. Otherwise the banner and advert flags take priority over showStyle.
        return if (position + 1 == list.size + 1 && position != 0) BOTTOM
        else if (list[position].isBanner) BANNER
        else if (list[position].isAdv) ADVERTISE
        else when (list[position].showStyle) {
            BIG_SMALL -> BIG
            LIVE_ONE_NEWS -> NEWS
            THREE_TYPE -> THREE
            TWO_TYPE -> TWO
            SLIDE_TYPE -> SLIDE
            LIVE_TWO_HIGH -> HIGH
            else -> SLIDE
        }
    }


    /**
     * One class backs every section type, so each section layout must contain the ids that
     * onBindViewHolder uses, or binding fails on a null view.
     */
    open class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val tagName = mView.findViewById<TextView>(R.id.tag_name)
        val tagIcon = mView.findViewById<ImageView>(R.id.tag_icon)
        val recyclerView = mView.findViewById<RecyclerView>(R.id.recycler)
        val ly_subjoin = mView.findViewById<LinearLayout>(R.id.ly_subjoin)
        val more = mView.findViewById<RelativeLayout>(R.id.rl_more)
        val change = mView.findViewById<RelativeLayout>(R.id.rl_change)
        val tv_more = mView.findViewById<TextView>(R.id.tv_more)
        val head = mView.findViewById<RelativeLayout>(R.id.head)
        val ry_cover = mView.findViewById<RelativeLayout>(R.id.ry_cover)
        val cover = mView.findViewById<AngryImageView>(R.id.cover)
        val e = mView.findViewById<TextView>(R.id.e)
        val name = mView.findViewById<TextView>(R.id.name)
        val desc = mView.findViewById<TextView>(R.id.desc)

    }

    /**
     * Adds nothing to ViewHolder; SLIDE rows use it with their own layout and are bound by the
     * same section branch.
     */
    class HorizontalHolder(mView: View) : ViewHolder(mView) {
    }

    /**
     * pager is the RecyclerView handed to HomeLiveAdv, and indicator follows the helper's position
     * callback.
     */
    class BannerHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val pager = mView.findViewById<RecyclerView>(R.id.pager)
        val indicator = mView.findViewById<MyIndicator>(R.id.indicator)
    }

    /**
     * The pager is given indicatorView as its indicator in onBindViewHolder.
     */
    class AdvertiserHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val banner_Bean_view: BannerViewPager<BannerBean> = mView.findViewById(R.id.banner_view)
        val indicatorView = mView.findViewById<IndicatorView>(R.id.indicatorView)
    }

    /**
     * Page adapter for the advertising pager. Every page uses view_banner, and its image opens
     * jumpAddress much like the section More link, but without the themeCode and pagetrack
     * handling.
     */
    private inner class BannerAdapter : BaseBannerAdapter<BannerBean>() {

        override fun bindData(holder: BaseViewHolder<BannerBean>?, data: BannerBean?, position: Int, pageSize: Int) {

            // A null holder, or a page without iv_banner, ends the bind before any loading.
            val banner: ImageView = holder?.findViewById(R.id.iv_banner) ?: return
            GlideApp.with(banner).load(imageUrl(data?.imgUrl)).placeholder(R.drawable.icon_amm_cover_rectangle_default)
                .into(banner)
            // A null data or jumpAddress makes the click do nothing. Label links whose type is in
            // GlobalVar.tagTypeList set GlobalVar.tagMore instead of routing, and a label link
            // without a type does nothing.
            banner.setOnClickListener {
                data?.let {
                    data.jumpAddress?.let { jumpAddress ->
                        if (jumpAddress.contains("/player/label")) {
                            val uri = UriParser.parse(jumpAddress)
                            val type = uri?.get("type") ?: return@let
                            if (GlobalVar.tagTypeList.indexOf(type) != -1) {
                                GlobalVar.tagMore.value = type
                            } else {
                                Router.go(jumpAddress, banner.context)
                            }
                        } else {
                            Router.go(jumpAddress, banner.context)
                        }
                    }
                }
            }
        }

        override fun getLayoutId(viewType: Int): Int {
            return R.layout.view_banner
        }

    }

    /**
     * 保持当前后面还有 当前一组的 bean.size个 bean。
     * max 表示一组有多少item
     * list 表示当前所有的数据list
     * 输出当前展示的位置，以及游标位置.
     */
    private fun strategy(index: Int, max: Int, adapter: HomeAdapter, list: ArrayList<Video>): Array<Int> {
        // Returns [next page start, shown page start]. Index 0 shows the first max items, an index
        // up to list.size - max - 1 shows max items from it, and a larger index shows the last max
        // items and wraps to 0. Example, 10 videos and max 4: index 0 gives 0..3 → [4,0], index 4
        // gives 4..7 → [8,4], index 8 gives 6..9 → [0,6]. list.size must be at least max or slice
        // throws; the callers' size checks provide this.
        return if (index == 0) {
            adapter.setData(ArrayList(list.slice(0..max - 1)))
            arrayOf(max, 0)
        } else {
            // This branch and the equality branch below show the same slice, and index + max - 1
            // stays inside the list in both.
            if (index < list.size - max - 1) {
                adapter.setData(ArrayList(list.slice(index..index + max - 1)))
                arrayOf(index + max, index)
            } else {
                if (index == list.size - max - 1) {
                    adapter.setData(ArrayList(list.slice(index..index + max - 1)))
                    arrayOf(index + max, index)
                } else {
                    // Also reached when index equals list.size - max, where the tail slice is
                    // exactly the page starting at index.
                    adapter.setData(ArrayList(list.slice(list.size - max..list.size - 1)))
                    arrayOf(0, list.size - max)
                }
            }
        }
    }


}
