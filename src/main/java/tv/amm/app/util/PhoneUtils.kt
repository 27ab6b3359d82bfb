package tv.amm.app.util

import android.app.Activity
import android.os.Build

object PhoneUtils {
    /**
     * Sets how the window lays out around a display cutout (API 28+): 0 default, 1 short edges,
     * 2 never, 3 always. Older systems have no cutout setting, so nothing changes there.
     */
    fun setWindowLayoutInDisplayCutoutMode(activity: Activity, mode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val window = activity.window
            val params = window.attributes
            params.layoutInDisplayCutoutMode = mode
            window.attributes = params
        }
    }
}
