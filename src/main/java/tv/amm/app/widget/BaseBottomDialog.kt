package tv.amm.app.widget

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window

/**
 * A dialog pinned to the bottom edge at full width; otherwise as BaseCenterDialog.
 */
abstract class BaseBottomDialog(context: Context?) : BaseCenterDialog(context) {

    override fun place(window: Window) {
        window.setGravity(Gravity.BOTTOM)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
