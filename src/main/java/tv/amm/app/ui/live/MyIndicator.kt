/*
 * Draws a horizontal row of small dot views that marks the current position. init() stores the
 * options, rebuilds the dots and posts a move to the default position. The first moveToPosition
 * call styles every dot; later calls restyle only the old and new dots. Non-zero colors build
 * rounded GradientDrawables, and a zero color falls back to the drawable resources. destroy()
 * drops the views and drawables.
 */
package tv.amm.app.ui.live

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import tv.amm.app.R
import tv.amm.app.util.DisplayUtil

/**
 * 滚动标识
 *
 * @constructor Create my indicator
 */
class MyIndicator constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    LinearLayout(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private var size = 0
    private var radius = -1F
    private var selectColor = 0
    private var unSelectColor = 0
    private var list = arrayListOf<View>()
    private var sameSize = false
    private var currentPosition = 0
    /**
     * True until the first moveToPosition styles every dot; cleared there and reset by each
     * init().
     */
    private var first = true
    private var selectDrawable: GradientDrawable? = null
    private var unSelectDrawable: GradientDrawable? = null

    init {
        orientation = HORIZONTAL
    }

    fun init(
        size: Int,
        radius: Float = -1F,//默认圆角半径
        selectColor: Int = 0,//选中的颜色
        unSelectColor: Int = 0,//未选中的颜色
        sameSize: Boolean = false,//true 每个大小一样
        defaultPosition: Int = 0,//默认位置 从0开始
    ) {
        this.size = size
        this.radius = radius
        this.selectColor = selectColor
        this.unSelectColor = unSelectColor
        this.sameSize = sameSize
        this.currentPosition = defaultPosition
        this.first = true
        // Runs after the fields are assigned. Negative sizes throw too, despite the message.
        if (size <= 0) {
            throw RuntimeException("Size cannot be zero!");
        }
        initEveryIndicator()
    }

    private fun initEveryIndicator() {
        list.clear()
        removeAllViews()
        // A color of 0 means "use the resource drawable", so a fully transparent color cannot be
        // chosen this way.
        if (selectColor != 0) {
            selectDrawable = GradientDrawable()
            selectDrawable?.cornerRadius = radius
            selectDrawable?.setColor(selectColor)
        }
        if (unSelectColor != 0) {
            unSelectDrawable = GradientDrawable()
            unSelectDrawable?.cornerRadius = radius
            unSelectDrawable?.setColor(unSelectColor)
        }
        //小于2不滚动
        if (this.size < 2) return
        // Reached only for size ≥ 2. With size 1 no dots are made, list stays empty and
        // moveToPosition does nothing.
        for (i in 0 until size) {
            val view = View(context)
            val layoutParams = LayoutParams(DisplayUtil.dp2px(
                context, 5F), DisplayUtil.dp2px(
                context, 5F)
            )
            view.layoutParams = layoutParams
            addView(view)
            list.add(view)
        }
        // Deferred with post, so the first move runs from the view's message queue after init
        // returns.
        post {
            moveToPosition(currentPosition)
        }
    }

    fun moveToPosition(position: Int) {
        // The list is empty when size < 2 or after destroy().
        if (list.size == 0) return
        val unSelectLayoutParams = LayoutParams(
            DisplayUtil.dp2px(context, 5F),
            DisplayUtil.dp2px(context, 5F)
        )
        // A raw pixel margin, unlike the dp-converted dot sizes.
        unSelectLayoutParams.marginEnd = 20
        // The selected dot is 10dp wide and the others 5dp, unless sameSize keeps them all at 5dp.
        val selectLayoutParams = LayoutParams(
            DisplayUtil.dp2px(context, if (sameSize) 5F else 10F),
            DisplayUtil.dp2px(context, 5F)
        )
        selectLayoutParams.marginEnd = 20
        val unSelected = this.unSelectDrawable ?: resources.getDrawable(R.drawable.drawable_indicator_unselected)
        val selected = this.selectDrawable ?: resources.getDrawable(R.drawable.drawable_indicator_selected)
        if (first) {
            list.forEachIndexed { i, view ->
                view.layoutParams = if (i == position) selectLayoutParams else unSelectLayoutParams
                view.background = if (i == position) selected else unSelected
            }
            // Later calls take the cheaper two-dot path below.
            first = !first
        } else {
            // Example: moving from 0 to 2 resets dot 0 and selects dot 2. A position outside 0
            // until size throws IndexOutOfBoundsException.
            list[currentPosition].layoutParams = unSelectLayoutParams
            list[currentPosition].background = unSelected
            list[position].layoutParams = selectLayoutParams
            list[position].background = selected
        }
        currentPosition = position
    }

    fun destroy() {
        list.clear()
        removeAllViews()
        selectDrawable = null
        unSelectDrawable = null
    }
}
