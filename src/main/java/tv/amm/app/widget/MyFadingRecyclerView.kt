/*
 * A RecyclerView in which each fading edge can be switched on or off separately. setCustomFading
 * stores four flags. Each edge-strength override returns the normal strength when its flag is set
 * and 0 otherwise, and 0 draws no fade. All flags start false, so no edge fades until
 * setCustomFading turns one on.
 */
package tv.amm.app.widget

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

class MyFadingRecyclerView : RecyclerView {
    private var startFading = false
    private var topFading = false
    private var endFading = false
    private var bottomFading = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * Only the flags are updated here; nothing is invalidated, so the change shows on the next
     * draw.
     */
    fun setCustomFading(start: Boolean, top: Boolean, end: Boolean, bottom: Boolean) {
        startFading = start
        topFading = top
        endFading = end
        bottomFading = bottom
    }

    override fun getTopFadingEdgeStrength(): Float {
        return if (topFading) super.getTopFadingEdgeStrength() else 0F
    }

    override fun getBottomFadingEdgeStrength(): Float {
        return if (bottomFading) super.getBottomFadingEdgeStrength() else 0F
    }

    /**
     * start is tied to the left edge and end to the right, whatever the layout direction.
     */
    override fun getLeftFadingEdgeStrength(): Float {
        return if (startFading) super.getLeftFadingEdgeStrength() else 0F
    }

    override fun getRightFadingEdgeStrength(): Float {
        return if (endFading) super.getRightFadingEdgeStrength() else 0F
    }
}
