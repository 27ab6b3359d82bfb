package tv.amm.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

/**
 * The horizontal twin of LayoutAtViewPager2: once a move goes further in X than in Y from the down
 * point, the parent is asked not to intercept, so sideways swipes stay with this layout.
 */
class HorizontalLayoutAtViewPager2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val guard = SidewaysDragGuard()

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        guard.onTouch(this, ev)
        return super.dispatchTouchEvent(ev)
    }
}

/** Once a move goes further in X than in Y from the down point, the view's parent is asked not to intercept. */
class SidewaysDragGuard {
    private var startX = 0f
    private var startY = 0f

    fun onTouch(view: View, ev: MotionEvent) {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
            }
            MotionEvent.ACTION_MOVE ->
                if (Math.abs(ev.x - startX) > Math.abs(ev.y - startY)) {
                    view.parent?.requestDisallowInterceptTouchEvent(true)
                }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                view.parent?.requestDisallowInterceptTouchEvent(false)
        }
    }
}
