package tv.amm.app

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter

/** The row at [i] once the list is laid out on a phone-wide, tall screen; null while the list has no such row. */
fun RecyclerView.row(i: Int): View? {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 6000)
    return findViewHolderForAdapterPosition(i)?.itemView
}

/** A finger's tap (down, then up) at [x], [y] inside [v]. */
fun tap(v: View, x: Float, y: Float) {
    val t = SystemClock.uptimeMillis()
    listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { v.dispatchTouchEvent(MotionEvent.obtain(t, t, it, x, y, 0)) }
}

/** What a BaseRecyclerViewAdapterHelper list holds. */
@Suppress("UNCHECKED_CAST")
fun <T> RecyclerView.items(): List<T> = (adapter as BaseQuickAdapter<T, *>).data

/** Every text that [v] and the views inside it show. */
fun texts(v: View): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}
