package tv.amm.app.ui.dynamic.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/**
 * Turns the scroll events of a snapping RecyclerView into page changes. When a scroll settles on
 * another snapped item, onPageIndex gets the page left and the page reached, then onPageSelected
 * the page reached.
 */
class RecyclerViewPageChangeListenerHelper(
    private val snapHelper: SnapHelper,
    private val listener: OnPageChangeListener?
) : RecyclerView.OnScrollListener() {

    private var oldPosition = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        listener?.onScrolled(recyclerView, dx, dy)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        listener?.onScrollStateChanged(recyclerView, newState)
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        val layoutManager = recyclerView.layoutManager ?: return
        val view = snapHelper.findSnapView(layoutManager) ?: return
        val position = layoutManager.getPosition(view)
        if (position != oldPosition) {
            listener?.onPageIndex(oldPosition, position)
            listener?.onPageSelected(position)
            oldPosition = position
        }
    }

    interface OnPageChangeListener {
        fun onPageIndex(position: Int, newState: Int)
        fun onPageSelected(curPosition: Int)
        fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int)
        fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int)
    }
}
