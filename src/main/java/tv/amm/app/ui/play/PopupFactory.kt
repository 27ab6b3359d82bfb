/*
 * Builds a plain PopupWindow on the fragment's context.
 */
package tv.amm.app.ui.play

import android.widget.PopupWindow

class PopupFactory(private val fragment: VideoFragment) : () -> PopupWindow {
    override fun invoke(): PopupWindow {
        return PopupWindow(fragment.context)
    }
}
