/*
 * Runs an endlessly looping, auto-advancing banner carousel on a horizontal RecyclerView. init
 * copies the banners into ADList, padding both ends with a copy of the opposite end when there are
 * two or more, then builds the adapter and, for two or more, a snap helper, touch listener and
 * timer. Timer ticks and user flings both go through movePager. When a move lands on a padded
 * copy, a runnable posted 500 ms later jumps without animation to the matching real item. The
 * callback receives the real zero-based index.
 */
package tv.amm.app.ui.live

import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import android.widget.LinearLayout
import tv.amm.app.R
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.BannerBean
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.router.Router
import tv.amm.app.router.UriParser
import tv.amm.app.tag.GlobalVar
import tv.amm.app.util.DisplayUtil

class LiveAdv {

    /**
     * True while a finger is dragging. While set, taskSchedule neither starts nor stops the timer.
     */
    private var scrolling = false
    private var disposable: Disposable? = null
    /**
     * True while the wrap-around runnable is pending, so a new drag can run it at once.
     */
    private var needDelay = false

    /**
     * Next position for the timer in padded coordinates. It starts at 1, the first real banner.
     */
    private var index = 1

    private val ADList = ArrayList<BannerBean>()

    private var attached = false

    private var snapHelper: PagerSnapHelper? = null

    private var pager2: RecyclerView? = null

    private var context: Context? = null

    private var adapter: SingleAdapter<BannerBean>? = null

    /**
     * Banner count before padding.
     */
    private var realSize: Int = 0

    private var callback: ((Int) -> Unit)? = null

    private var runnable: Runnable? = null

    /**
     * Last position passed to movePager. The runnable uses it to tell which padded end was
     * reached.
     */
    private var currentPosition = -1
    private var scale = 0f
    private var scaleHeight: Int = 0

    fun init(context: Context, list: ArrayList<BannerBean>, pager2: RecyclerView, layoutRes: Int = -1, scale: Float = 0f) {
        // Clears the old list, timer and snap helper so a second init does not append to the
        // previous banners.
        destroy()
        // destroy leaves scrolling true, which would block taskSchedule, so it is reset here.
        scrolling = false

        this.pager2 = pager2
        this.context = context
        this.itemLayout = layoutRes
        this.scale = scale


        // With an empty list the view is stored, but no adapter, snap helper or timer is set up.
        if (list.size == 0) {
            return
        }
        ADList.addAll(list)
        realSize = list.size

        // Example: A, B, C becomes C, A, B, C, A, and positions 1 to 3 are the real items.
        if (list.run { size } >= 2) {
            val lastOne = list[list.size - 1]
            val firstOne = list[0]
            //两头加新数据，首位为最后一个，末位为第一个，没有跨度
            ADList.add(firstOne)
            ADList.add(0, lastOne)
        }

        if (runnable == null)
            runnable = Runnable {
                this.pager2?.scrollToPosition(if (currentPosition == 0) tempPosition - 1 else tempPosition)
                needDelay = false
            }
        // The height is computed once from the screen width, so every item gets the same height.
        if (scale != 0f) {
            scaleHeight = DisplayUtil.scale(scale, DisplayUtil.getScreenWidth(context))
        }
        initAdapter()
        initIndicator()
    }

    private var itemLayout = -1

    private fun initAdapter() {
        if (!attached) {

            // The adapter holds ADList itself, which is why destroy clears the list before
            // notifying.
            adapter = object : SingleAdapter<BannerBean>(ADList) {
                override fun bind(holder: RecyclerViewHolder, data: BannerBean, position: Int) {
                    holder.getImageView(R.id.icon)?.let {
                        if (scale != 0f) {
                            it.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaleHeight)
                        }
                        GlideApp.with(it)
                                .load(imageUrl(data.imgUrl))
                                .placeholder(R.drawable.icon_amm_cover_rectangle_default)
                                .into(it)
                    }
                }

                override fun resId(viewType: Int): Int {
                    return if (itemLayout != -1) itemLayout else R.layout.item_live_adv
                }

            }.apply {
                click { t, position ->
                    t.jumpAddress?.let {
                        // A label link whose type is in GlobalVar.tagTypeList is published to
                        // tagMore instead of being routed. A label link with no type does nothing.
                        if (it.contains("/player/label")) {
                            UriParser.parse(it)?.get("type")?.let { type ->
                                if (GlobalVar.tagTypeList.indexOf(type) != -1) {
                                    GlobalVar.tagMore.value = type
                                } else {
                                    Router.go(t.jumpAddress, this@apply.context)
                                }
                            }
                        } else {
                            Router.go(t.jumpAddress, this@apply.context)
                        }
                    }
                }
            }


            pager2?.let { it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) }

            pager2?.let { it.adapter = adapter }

        }

        // Starts on the first real item. The increment makes the next timer tick target position
        // 2.
        pager2?.scrollToPosition(if (realSize >= 2) index else 0)
        index++
    }

    private fun initIndicator() {

        if (realSize < 2)
            return
        if (context == null)
            return
        if (!attached) {
            val snap = object : PagerSnapHelper() {
                override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager?, velocityX: Int, velocityY: Int): Int {
                    val target = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)

                    // Passing true only schedules the wrap-around jump, because the snap helper
                    // does the scrolling itself.
                    movePager(target, true)
                    return target
                }
            }
            snap.attachToRecyclerView(pager2);
            snapHelper = snap
            attached = true

        }
        // Every event is forwarded to the RecyclerView. A move pauses the timer and lifting the
        // finger restarts it.
        pager2?.setOnTouchListener { view, motionEvent ->
            pager2?.onTouchEvent(motionEvent);

            when {
                motionEvent.action == MotionEvent.ACTION_UP -> {
                    scrolling = false
                    taskSchedule(true)
                    true
                }
                motionEvent.action == MotionEvent.ACTION_MOVE -> {
                    taskSchedule(false)
                    scrolling = true

                    // A jump left pending from a previous move is done now, so the drag starts
                    // from the real item.
                    if (needDelay) {
                        pager2?.removeCallbacks(runnable!!)
                        pager2?.scrollToPosition(if (currentPosition == 0) tempPosition - 1 else tempPosition)

                        needDelay = false
                    }
                    pager2?.performClick() ?: true
                }
                else -> true
            }
        }
        taskSchedule(true)
    }

    private fun taskSchedule(on: Boolean) {
        if (scrolling)
            return
        if (on) {
            disposable?.dispose()
            // The first tick comes after 5 s, then one every 5 s. Ticks are delivered on the main
            // thread because movePager touches the view.
            disposable = Flowable.interval(5L, 5, TimeUnit.SECONDS)
                    .onBackpressureLatest()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        movePager(index, false)
                    }
        } else {
            disposable?.dispose()
            disposable = null
        }
    }

    fun movePager(position: Int, snap: Boolean) {
        currentPosition = position
        // For five padded items, 0 maps to 4 and 4 maps to 1, and other positions stay unchanged.
        // The runnable then scrolls to tempPosition - 1 for position 0 (real C, position 3) or to
        // tempPosition (real A, position 1).
        var tempPosition = ADList.size - 1
        tempPosition = when (position) {
            0 -> tempPosition
            tempPosition -> 1
            else -> position
        }
        this.tempPosition = tempPosition
        if (snap) {
            if (position != tempPosition) {
                pager2?.postDelayed(runnable, 500)
                needDelay = true
            }
        } else {
            if (position != tempPosition) {
                pager2?.smoothScrollToPosition(position)
                pager2?.postDelayed(runnable!!, 500)
                needDelay = true
            } else {
                pager2?.smoothScrollToPosition(tempPosition)
            }
        }
        // Example with five items: position 0 gives 2 (C), position 4 gives 0 (A) and position 2
        // gives 1 (B).
        callback?.invoke(if (position == 0) this.tempPosition - 2 else this.tempPosition - 1)
        // The timer's next target is one past the settled item. It stays at the last index when
        // tempPosition is already there.
        this.index = this.tempPosition
        if (this.index != ADList.size - 1) {
            this.index++
        }
    }

    var tempPosition: Int = -1

    fun registerCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    fun destroy() {
        taskSchedule(false)
        snapHelper?.attachToRecyclerView(null)
        snapHelper = null
        attached = false
        scrolling = true
        // The runnable is removed before pager2 is nulled, because removeCallbacks needs the view.
        pager2?.removeCallbacks(runnable)
        pager2 = null
        context = null
        callback = null
        index = 1
        ADList.clear()
        adapter?.let {
            it.notifyDataSetChanged()
        }
        adapter = null
        runnable = null
    }
}
