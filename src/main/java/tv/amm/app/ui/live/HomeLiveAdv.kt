/*
 * Runs an auto-scrolling, endlessly looping horizontal image carousel on a RecyclerView. init pads
 * the list with a copy of the last item at the front and a copy of the first item at the end. It
 * then builds the adapter and, for two or more items, adds a page snap helper, a touch listener
 * and a five-second timer. The timer and the snap helper both go through movePager, which turns a
 * padding position into a delayed, unanimated jump to the matching real item and reports the real
 * index to the callback. Touching pauses the timer, and init calls destroy first so earlier state
 * is dropped.
 */
package tv.amm.app.ui.live

import android.content.Context
import android.view.MotionEvent
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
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

class HomeLiveAdv {

    /**
     * Items as displayed; with N >= 2 real items it holds N + 2 entries, laid out as [last, item0
     * … itemN-1, first].
     */
    private val adList = arrayListOf<BannerBean>()
    private var adapter: SingleAdapter<BannerBean>? = null
    private var disposable: Disposable? = null
    private var realSize = 0
    /**
     * Next adapter position the timer scrolls to; starts at 1, the first real item behind the
     * front padding.
     */
    private var index = 1
    private var currentPosition = -1
    private var scrolling = false
    private var attached = false
    private var callback: ((Int) -> Unit)? = null
    private var runnable: Runnable? = null
    /**
     * True while a delayed wrap jump is pending, so a new drag can run it at once instead of
     * waiting.
     */
    private var needDelay = false

    private var pager2: RecyclerView? = null
    private var context: Context? = null

    var scale: Float = 0f
    var scaleHeight: Int = 0

    var itemLayout = -1
    var tempPosition = -1

    fun init(context: Context, list: ArrayList<BannerBean>, pager2: RecyclerView, layoutRes: Int = -1, scale: Float = 0f) {
        destroy()
        scrolling = false

        this.pager2 = pager2
        this.context = context
        this.itemLayout = layoutRes
        this.scale = scale

        // An empty list leaves the adapter unbuilt and no timer running.
        if (list.isEmpty()) return
        adList.addAll(list)
        realSize = list.size
        // A single item gets no padding, since looping and auto-scroll are skipped for it.
        if (list.size >= 2) {
            val first = list[0]
            val last = list[realSize - 1]
            adList.add(first)
            adList.add(0, last)
        }

        if (runnable == null) {
            runnable = Runnable {
                // When the front padding (0) was reached, tempPosition is the end padding, so one
                // is subtracted to land on the real last item; e.g. with 3 items, 4 - 1 = 3.
                this.pager2?.scrollToPosition(if (currentPosition == 0) tempPosition - 1 else tempPosition)
                //信号量onTouch调用
                needDelay = false
            }
        }

        if (scale != 0f) {
            //高度依据屏幕宽度伸缩
            scaleHeight = DisplayUtil.scale(scale, DisplayUtil.getScreenWidth(context))
        }

        initAdapter()
        initIndicator()
    }

    private fun initAdapter() {
        if (!attached) {
            val callback = object : SingleAdapter<BannerBean>(adList) {
                override fun resId(viewType: Int): Int {
                    return if (itemLayout != -1) itemLayout else R.layout.item_home_live_adv
                }

                override fun bind(holder: RecyclerViewHolder, data: BannerBean, position: Int) {
                    holder.getImageView(R.id.id_home_live_img)?.let {
                        if (scale != 0f) {
                            //如果没有设置scale，走的是wrap_content，直接load就可以
                            val lp = LinearLayout.LayoutParams(-1, scaleHeight)
                            it.layoutParams = lp
                        }
                        GlideApp.with(it)
                                .load(data.imgUrl.imageUrl())
                                .placeholder(R.drawable.icon_amm_cover_rectangle_default)
                                .into(it)
                    }
                }
            }.apply {
                click { banner, _ ->
                    banner.jumpAddress?.let {
                        // Label links whose type is a known tag switch the shared tag value
                        // instead of routing; if the parsed link has no type, nothing happens.
                        if (it.contains("/player/label")) {
                            val params = UriParser.parse(it)
                            params?.get("type")?.let { type ->
                                val index = GlobalVar.tagTypeList.indexOf(type)
                                if (index != -1) {
                                    GlobalVar.tagMore.value = type
                                } else {
                                    Router.go(banner.jumpAddress, context)
                                }
                            }
                        } else Router.go(banner.jumpAddress, context)
                    }
                }
            }
            adapter = callback
            pager2?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            pager2?.adapter = adapter
        }

        // Starts on the first real item when padding exists; index then moves to 2, the next timer
        // target.
        pager2?.scrollToPosition(if (realSize >= 2) index else 0)
        index++
    }

    private fun initIndicator() {
        if (realSize < 2) return
        if (context == null) return
        if (!attached) {
            val snapHelper = object : PagerSnapHelper() {
                override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager?, velocityX: Int, velocityY: Int): Int {
                    val targetSnapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
                    // Each fling or drag release is reported with snap = true, so movePager only
                    // schedules a wrap jump and leaves scrolling to the snap helper.
                    movePager(targetSnapPosition, true)
                    return targetSnapPosition
                }
            }
            snapHelper.attachToRecyclerView(pager2)
            attached = true
        }

        pager2?.setOnTouchListener { _, event ->
            pager2?.onTouchEvent(event)
            when (event.action) {
                MotionEvent.ACTION_MOVE -> {
                    // Called before scrolling is set to true, because taskSchedule ignores every
                    // call while scrolling is set.
                    taskSchedule(false)
                    scrolling = true

                    //手指快速滚动，现在的位置不是本来的准确位置
                    if (needDelay) {
                        pager2?.removeCallbacks(runnable!!)
                        pager2?.scrollToPosition(if (currentPosition == 0) tempPosition - 1 else tempPosition)
                        needDelay = false
                    }
                    pager2?.performClick() ?: true
                }

                MotionEvent.ACTION_UP -> {
                    scrolling = false
                    taskSchedule(true)
                    true
                }

                else -> true
            }
        }
        taskSchedule(true)
    }

    private fun taskSchedule(activate: Boolean) {
        if (scrolling) return
        if (activate) disposable?.dispose()
        // Emits every five seconds; onBackpressureLatest drops ticks that queue up, and the moves
        // run on the main thread.
        if (activate) disposable = Flowable.interval(5, 5, TimeUnit.SECONDS)
                ?.onBackpressureLatest()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe { moveTask ->
                    movePager(index, false)
                }
        else {
            disposable?.dispose()
            disposable = null
        }
    }

    fun movePager(targetPosition: Int, snap: Boolean) {
        currentPosition = targetPosition
        //判断与排版有关(0 1 ... N-1 N)
        val last = adList.size - 1
        // Maps a padding position to the real item it copies. With 3 items the list is
        // [c,a,b,c,a]: target 4 becomes 1, and target 0 becomes 4, which the runnable turns into
        // 3.
        tempPosition = when (targetPosition) {
            0 -> last
            last -> 1
            else -> targetPosition
        }
        if (snap) {
            // The wrap jump waits 500 ms so the snap animation onto the padding copy can finish
            // first.
            if (targetPosition != tempPosition) {
                pager2?.postDelayed(runnable, 500)
                needDelay = true
            } else {
                //无延迟 不触发runnable
            }
        } else {
            if (targetPosition != tempPosition) {
                // Timer moves animate onto the target, even a padding copy, and the jump to the
                // real copy follows 500 ms later.
                pager2?.smoothScrollToPosition(targetPosition)
                pager2?.postDelayed(runnable!!, 500)
                needDelay = true
            } else {
                pager2?.smoothScrollToPosition(tempPosition)
            }
        }
        //判断与排版有关
        callback?.invoke(if (targetPosition == 0) tempPosition - 2 else tempPosition - 1)

        index = tempPosition
        // At the end padding index stays put so the next tick scrolls there and wraps; otherwise
        // it points one past the current item.
        if (tempPosition != last) index++
    }

    fun registerCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    fun destroy() {
        // Stops the timer before scrolling is set, because once scrolling is true taskSchedule
        // returns at once.
        taskSchedule(false)
        // Left true so that a timer restart from a late touch is ignored until init clears it.
        scrolling = true
        pager2?.removeCallbacks(runnable)
        callback = null
        runnable = null
        pager2 = null
        context = null
        callback = null
        index = 1
        adList.clear()
        // Tells the old adapter its list is now empty before the reference is dropped.
        adapter?.notifyDataSetChanged()
        adapter = null
    }
}
