package tv.amm.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the drawable as a divider after every item: HORIZONTAL gives lines under the rows of a
 * vertical list, VERTICAL gives lines right of the items of a horizontal list. The line is as
 * thick as the drawable's intrinsic height (or width), at least 1px.
 */
class RecycleViewDivider(context: Context, private val orientation: Int, @DrawableRes drawableId: Int) :
    RecyclerView.ItemDecoration() {

    private val divider: Drawable? = ContextCompat.getDrawable(context, drawableId)
    private val size: Int = Math.max(
        1,
        if (orientation == LinearLayoutManager.HORIZONTAL) divider?.intrinsicHeight ?: 1
        else divider?.intrinsicWidth ?: 1
    )

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == LinearLayoutManager.HORIZONTAL) outRect.set(0, 0, 0, size)
        else outRect.set(0, 0, size, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val lp = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                val top = child.bottom + lp.bottomMargin + Math.round(child.translationY)
                d.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + size)
            } else {
                val left = child.right + lp.rightMargin + Math.round(child.translationX)
                d.setBounds(left, parent.paddingTop, left + size, parent.height - parent.paddingBottom)
            }
            d.draw(c)
        }
    }
}
