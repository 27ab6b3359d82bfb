/*
 * Bottom dialog that passes the user's message action to the caller's callback: ignore sends 1,
 * clean sends 2, cancel sends nothing, and each button then closes the dialog.
 */
package tv.amm.app.ui.home

import android.content.Context
import android.widget.TextView
import tv.amm.app.R
import tv.amm.app.widget.BaseBottomDialog

class ManageMsgDialog(context: Context, val observer : ((mode : Int) -> Unit)) : BaseBottomDialog(context) {

    override fun contentView(): Int {
        return R.layout.dialog_message_manage
    }

    override fun doBusiness() {
        findViewById<TextView>(R.id.ignore).setOnClickListener {
            // The callback runs before dismiss, so it runs while the dialog is still showing.
            observer(1)
            this@ManageMsgDialog.dismiss()
        }
        findViewById<TextView>(R.id.clean).setOnClickListener {
            observer(2)
            this@ManageMsgDialog.dismiss()
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener { this@ManageMsgDialog.dismiss() }
    }
}
