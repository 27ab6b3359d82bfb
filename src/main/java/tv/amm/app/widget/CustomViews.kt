/*
 * Builds a square frame holding one centred cast icon. A tap anywhere on the frame is passed on to
 * the listener given through setSwitchClickListener, and does nothing until one is set.
 */
package tv.amm.app.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

import tv.amm.app.R
import tv.amm.app.listener.ClickListener

/**
 * The floating cast button laid over the main screen; a tap goes to the switch click listener.
 */
class CustomViews @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var switchClickListener: ClickListener? = null

    init {
        // Converts 48 dp to px for both sides of the icon, so 48 * 3.0 gives 144 px on a density-3
        // screen.
        val size = (48 * resources.displayMetrics.density).toInt()
        addView(ImageView(context).apply {
            setImageResource(R.drawable.icon_home_detail_cast_screen_play_default)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }, LayoutParams(size, size))
        setOnClickListener { switchClickListener?.onClick() }
    }

    fun setSwitchClickListener(listener: ClickListener) {
        switchClickListener = listener
    }
}
