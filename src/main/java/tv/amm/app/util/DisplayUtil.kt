package tv.amm.app.util

import android.content.Context
import kotlin.math.roundToInt

object DisplayUtil {
    /** dp to px, rounded half up: 10dp at density 3 gives 30. */
    fun dp2px(context: Context, dp: Float): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /** Like dp2px, but rounds to the nearest pixel on both sides of zero, so -5dp at density 3 gives -15. */
    fun dp2px1(context: Context, dp: Float): Int {
        return (dp * context.resources.displayMetrics.density).roundToInt()
    }

    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    /** Height for a width at the given height/width ratio: scale(9 / 16f, 1080) is 608. */
    fun scale(ratio: Float, width: Int): Int {
        return (width * ratio).roundToInt()
    }
}
