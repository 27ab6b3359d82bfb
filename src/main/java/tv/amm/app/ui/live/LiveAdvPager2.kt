/*
 * Drives a looping auto-scrolling banner. init copies the banners, pads a list of two or more with
 * a copy of the last item in front and the first at the end, binds them to the ViewPager2, and
 * builds one indicator dot per real banner. A page callback maps the padded ends back onto their
 * real twins, moves the selected dot and stores the next page in index. A java.util.Timer posts to
 * the UI thread every five seconds to jump to that page. Touching the pager pauses the timer, and
 * releasing it restarts it.
 */
package tv.amm.app.ui.live

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.viewpager2.widget.ViewPager2
import java.util.Timer
import java.util.TimerTask
import tv.amm.app.R
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.BannerBean
import tv.amm.app.network.imageUrl
import tv.amm.app.router.Router
import tv.amm.app.util.DisplayUtil
import tv.amm.app.util.MyLog

class LiveAdvPager2 {
    private val ADList =  ArrayList<BannerBean>()
    private lateinit var indicator: LinearLayout
    private lateinit var context: Context
    private lateinit var pager2: ViewPager2
    private var timer: Timer? = null
    /**
     * Count of banners passed to init, without the padding copies; it decides whether looping
     * applies and how many dots exist.
     */
    private var realSize = 0
    /**
     * Page the timer moves to on its next tick; the page callback keeps it one past the current
     * real page.
     */
    private var index = 1
    private var adapter: SingleAdapter<BannerBean>? = null

    private lateinit var task: TimerTask
    private var destroyed = false
    private var pageCallback: ViewPager2.OnPageChangeCallback? = null

    fun init(context: Context,list: ArrayList<BannerBean>, pager2: ViewPager2, layout: LinearLayout){
        // Cancels the old timer, drops the old callback and clears ADList, so repeated init calls
        // don't stack items or listeners.
        destroy()
        index = 1
        this.indicator = layout
        this.pager2 = pager2
        this.context = context
        ADList.addAll(list)
        realSize = list.size
        if (list.size >= 2){
            // Pad both ends with the opposite item so the pager can loop
            val first = list[0]
            // For [A, B, C] this gives ADList [C, A, B, C, A], with the real items at pages 1 to
            // 3.
            val last = list[realSize - 1]
            ADList.add(first)
            ADList.add(0, last)
        }
        initAdapter()
        initIndicator()
    }

    private fun initAdapter(){
        adapter = object: SingleAdapter<BannerBean>(ADList) {
            override fun resId(viewType: Int)= R.layout.item_live_adv

            override fun bind(holder: RecyclerViewHolder, data: BannerBean, position: Int) {
                holder.loadImage(R.id.live_adv_iv, data.imgUrl.imageUrl())
            }
        }.apply {
            click { banner, _ ->
                if (banner.jumpAddress == null){
                    return@click
                }
                Router.go(banner.jumpAddress, context)
            }
        }
        pager2.adapter = adapter
        // Starts on page 1, the first real item, when padded; the increment then points index at
        // page 2 for the first tick.
        pager2.currentItem = if (realSize >= 2) this.index else 0
        index++
    }

    private fun initIndicator(){
        val views = ArrayList<View>()
        timer?.cancel()
        indicator.removeAllViews()
        // A cancelled Timer cannot schedule again and a TimerTask cannot be reused, so both are
        // made fresh each time.
        timer = Timer()
        task = newTask()
        for (i in 0 until realSize){
            val view = View(context)
            // The first dot starts wide and selected, matching the starting page.
            val width = DisplayUtil.dp2px(context,if (i == 0) 10f else 5f)
            val layoutParams = RelativeLayout.LayoutParams(width, DisplayUtil.dp2px(context, 5f))
            layoutParams.marginEnd = 20
            view.layoutParams = layoutParams
            view.setBackgroundResource(if (i == 0) R.drawable.drawable_indicator_selected else R.drawable.drawable_indicator_unselected)
            indicator.addView(view)
            views.add(view)
        }
        val callback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val max = ADList.size - 1
                // Landing on a padding page jumps to its real twin: with ADList [C, A, B, C, A],
                // max is 4, position 0 gives temp 3 and position 4 gives temp 1.
                var temp: Int = if (realSize >= 2)
                    when (position) {
                        0 -> max - 1
                        max -> 1
                        else -> { position }
                    }
                else position
                this@LiveAdvPager2.index = temp
                this@LiveAdvPager2.index++
                MyLog.d(this@LiveAdvPager2,"position = $position temp = $temp")
                views.map {
                    val layoutParams = LinearLayout.LayoutParams(
                        DisplayUtil.dp2px(context,5f),
                        DisplayUtil.dp2px(context,5f)
                    )
                    layoutParams.marginEnd = 20
                    it.layoutParams = layoutParams
                    it.setBackgroundResource(R.drawable.drawable_indicator_unselected)
                }
                val layoutParams = LinearLayout.LayoutParams(
                    DisplayUtil.dp2px(context,10f),
                    DisplayUtil.dp2px(context,5f)
                )
                layoutParams.marginEnd = 20
                // temp is 1-based over the padded real items, so dot temp - 1 is the selected one;
                // an unpadded list is 0-based.
                val dot = if (realSize >= 2) temp - 1 else temp
                views[dot].layoutParams = layoutParams
                views[dot].setBackgroundResource(R.drawable.drawable_indicator_selected)
                // Only true on a padding page; moving to the real copy fires this callback again
                // with matching values, so it stops there.
                if (temp != position){
                    pager2.currentItem = temp
                }
            }
        }
        pageCallback = callback
        pager2.registerOnPageChangeCallback(callback)
        // Down pauses auto-scroll and up restarts it with a full five-second delay; returning true
        // consumes every touch event.
        pager2.setOnTouchListener { v, event ->
            when(event.action){
                MotionEvent.ACTION_DOWN -> {
                    taskSchedule(false)
                    v.performClick()

                }
                MotionEvent.ACTION_UP -> taskSchedule(true)
            }
            return@setOnTouchListener true
        }
        // The context is cast to Activity here and in the task, so init needs an Activity context.
        if (!(this.context as Activity).isFinishing){
            timer?.schedule(task,5000,5000)
        }else{
            timer?.cancel()
        }
    }

    private fun newTask(): TimerTask = object : TimerTask(){
        override fun run() {
            (this@LiveAdvPager2.context as Activity).runOnUiThread {
                if (destroyed){
                    task.cancel()
                    timer?.cancel()
                    indicator.removeAllViews()
                    return@runOnUiThread
                }
                this@LiveAdvPager2.pager2.currentItem = index
            }
        }
    }

    fun taskSchedule(start: Boolean){
        if (start){
            val delay = 5000L
            timer?.cancel()
            timer = Timer()
            task = newTask()
            timer?.schedule(task, delay, delay)
        }else{
            timer?.cancel()
        }
    }

    fun destroy(){
        timer?.cancel()
        pageCallback?.let { if (this::pager2.isInitialized) pager2.unregisterOnPageChangeCallback(it) }
        pageCallback = null

        if (this::indicator.isInitialized) {
            indicator.removeAllViews()
        }

        // Clears the items and refreshes the adapter, so the pager shows nothing until init runs
        // again.
        ADList.clear()
        adapter?.notifyDataSetChanged()
    }
}
