/*
 * Offers two clear-message choices in a bottom dialog, reporting 1 or 2 to observer before
 * dismissing, while cancel dismisses without calling observer.
 */
package tv.amm.app.ui.dialog

import android.content.Context
import android.widget.TextView
import tv.amm.app.R
import tv.amm.app.widget.BaseBottomDialog

class ClearMessageDialog(context: Context?, val observer: (Int) -> Unit) :
    BaseBottomDialog(context) {

    override fun doBusiness() {
        findViewById<TextView>(R.id.tvMenu1).setOnClickListener {
            observer.invoke(1)
            dismiss()
        }
        findViewById<TextView>(R.id.tvMenu2).setOnClickListener {
            observer.invoke(2)
            dismiss()
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Layout that supplies the tvMenu1, tvMenu2 and cancel views looked up in doBusiness.
     */
    override fun contentView(): Int {
        return R.layout.dialog_clear_message
    }
}
