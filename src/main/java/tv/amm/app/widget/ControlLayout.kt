package tv.amm.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * While requestDisallow(true) is in force, the parents (a pager, say) may not take touches from
 * this layout, so its own list keeps every gesture.
 */
class ControlLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var disallow = false

    fun requestDisallow(disallow: Boolean) {
        this.disallow = disallow
        parent?.requestDisallowInterceptTouchEvent(disallow)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // A parent clears the request on every down event, so it is renewed for each event.
        if (disallow) parent?.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }
}
