/*
 * A CoordinatorLayout that stops intercepting a gesture once the finger has moved sideways more
 * than the touch slop. This hands horizontal drags to its children, while smaller moves still go
 * through CoordinatorLayout's own interception. The down event records the x that each later move
 * is measured against.
 */
package tv.amm.app.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.coordinatorlayout.widget.CoordinatorLayout

class MyVerticalLinearLayout : CoordinatorLayout {
    private var mPrevX = 0f
    private var mTouchSlop = 0  // 系统默认的滚动阈值

    /**
     * Only the two-argument constructor reads the slop; built this way, mTouchSlop stays 0, so any
     * sideways movement above zero skips interception.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Only x is kept; y is never compared, so vertical travel alone never triggers the
            // early return.
            MotionEvent.ACTION_DOWN -> mPrevX = MotionEvent.obtain(event).x.also {
                Log.d("swipe", "onInterceptTouchEvent: $it")
            }
            MotionEvent.ACTION_MOVE -> {
                val curX = event.x
                val dx = Math.abs(curX - mPrevX)
                Log.d("swipe", "move_ex: $curX")
                Log.d("swipe", "move_dx: $dx")
                Log.d("swipe", "move_so: $mTouchSlop")
                // Example: with a down at x=100 and a slop of 24, a move to 130 gives dx 30 and
                // returns false, while a move to 110 gives dx 10 and falls through to super.
                if (dx > mTouchSlop) {
                    //水平拖动值大于mTouchSlop时不拦截，交给子控件处理
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(event)
    }
}
