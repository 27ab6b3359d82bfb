package tv.amm.app.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps of spacing px between the cells of a grid with spanCount columns; includeEdge also
 * puts the gap around the outside.
 */
class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        setGridOffsets(outRect, parent.getChildAdapterPosition(view), spanCount, spacing, spacing, includeEdge, includeEdge)
    }
}

/**
 * Offsets of the cell at position in a grid: spacing between columns, rowSpacing between rows.
 * The columns share the width evenly: with 3 columns, 10px and no edge the left/right offsets are
 * 0/7, 3/4 and 6/0.
 */
internal fun setGridOffsets(
    outRect: Rect,
    position: Int,
    spanCount: Int,
    spacing: Int,
    rowSpacing: Int,
    includeEdge: Boolean,
    includeTopBottom: Boolean
) {
    if (position == RecyclerView.NO_POSITION) return
    val span = if (spanCount > 0) spanCount else 1
    val column = position % span
    if (includeEdge) {
        outRect.left = spacing - column * spacing / span
        outRect.right = (column + 1) * spacing / span
    } else {
        outRect.left = column * spacing / span
        outRect.right = spacing - (column + 1) * spacing / span
    }
    if (includeTopBottom) {
        outRect.top = if (position < span) rowSpacing else 0
        outRect.bottom = rowSpacing
    } else {
        outRect.top = if (position >= span) rowSpacing else 0
        outRect.bottom = 0
    }
}
