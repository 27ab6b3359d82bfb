/*
 * Bottom sheet offering report, block or unblock, and cancel; it passes the choice to observer as
 * an integer code and then dismisses.
 */
package tv.amm.app.ui.dialog

import android.content.Context
import android.widget.TextView

import tv.amm.app.R
import tv.amm.app.widget.BaseBottomDialog

class UserOptDialog(context: Context?, val observer : (Int) -> Unit) : BaseBottomDialog(context) {

    var isBlock = false

    override fun contentView(): Int {
        return R.layout.dialog_usr_opt
    }

    override fun doBusiness() {

        findViewById<TextView>(R.id.report).setOnClickListener { observer(0)
        dismiss() }
        // Sends 1 when isBlock is false and 2 when it is true, and report sends 0, so callers tell
        // the actions apart by code.
        findViewById<TextView>(R.id.block).setOnClickListener{ observer(if(isBlock) 2 else 1)
        dismiss() }
        findViewById<TextView>(R.id.cancel).setOnClickListener { dismiss() }

    }

    fun show(isBlock : Boolean) {
        this.isBlock = isBlock
        show()
    }


    override fun show() {
        super.show()
        // Refreshed on every show so the label matches the isBlock value that show(Boolean) set.
        findViewById<TextView>(R.id.block).text = context.getString(if(isBlock) R.string.unblock else R.string.block)
    }
}
