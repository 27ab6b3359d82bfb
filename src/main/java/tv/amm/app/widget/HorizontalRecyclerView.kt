package tv.amm.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

/**
 * A horizontally scrolling list that keeps sideways drags from its parents.
 */
class HorizontalRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    private val guard = SidewaysDragGuard()

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        guard.onTouch(this, ev)
        return super.dispatchTouchEvent(ev)
    }
}
