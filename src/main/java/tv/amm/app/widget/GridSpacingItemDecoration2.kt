/*
 * Converts the dp spacing to px on every offset request and hands it to setGridOffsets as both the
 * column gap and the row gap.
 */
package tv.amm.app.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * As GridSpacingItemDecoration, with spacing given in dp.
 */
class GridSpacingItemDecoration2(
    private val spanCount: Int,
    private val spacing: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Rounds to the nearest px, so 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25, which
        // becomes 14 px.
        val px = (spacing * parent.resources.displayMetrics.density + 0.5f).toInt()
        setGridOffsets(outRect, parent.getChildAdapterPosition(view), spanCount, px, px, includeEdge, includeEdge)
    }
}
