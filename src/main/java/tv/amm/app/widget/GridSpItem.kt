package tv.amm.app.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Grid gaps in px: spacing between columns (and outside them when includeEdge), rowSpacing between
 * rows (and above the first and below the last row when includeTopBottom).
 */
class GridSpItem(
    private val spanCount: Int,
    private val spacing: Int,
    private val includeEdge: Boolean,
    private val includeTopBottom: Boolean = includeEdge,
    private val rowSpacing: Int = spacing
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        setGridOffsets(
            outRect, parent.getChildAdapterPosition(view), spanCount, spacing, rowSpacing,
            includeEdge, includeTopBottom
        )
    }
}
