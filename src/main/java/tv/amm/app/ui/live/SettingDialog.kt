/*
 * Bottom dialog whose three rows each report a choice to observer as index 0, 1 or 2, together
 * with the current isAnchor flag, and then dismiss the dialog.
 */
package tv.amm.app.ui.live

import android.content.Context
import android.widget.RelativeLayout

import tv.amm.app.R
import tv.amm.app.widget.BaseBottomDialog

class SettingDialog(context: Context?, val observer: (Int, Boolean) -> Unit) :
    BaseBottomDialog(context) {
    override fun doBusiness() {
        findViewById<RelativeLayout>(R.id.ry_managers).setOnClickListener {
            observer(0, isAnchor)
            dismiss()
        }
        findViewById<RelativeLayout>(R.id.ry_bans).setOnClickListener {
            observer(1, isAnchor)
            dismiss()
        }
        findViewById<RelativeLayout>(R.id.ry_blocks).setOnClickListener {
            observer(2, isAnchor)
            dismiss()
        }
    }

    override fun contentView() = R.layout.dialog_setting

    var isAnchor = false

    /**
     * The flag is stored before the dialog is shown, so every later row click reports this value.
     */
    fun show(isAnchor: Boolean) {
        this.isAnchor = isAnchor
        show()
    }
}
