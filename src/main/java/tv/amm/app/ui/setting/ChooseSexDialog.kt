package tv.amm.app.ui.setting

import android.content.Context
import android.widget.TextView
import tv.amm.app.R
import tv.amm.app.widget.BaseBottomDialog

/**
 * The listener gets the sex code the server keeps: 0 secret, 1 man, 2 woman; the dialog then
 * closes. Cancel closes it without calling the listener.
 */
class ChooseSexDialog(context: Context) : BaseBottomDialog(context) {
    private var listener: ((Int) -> Unit)? = null

    fun setListener(listener: (Int) -> Unit): ChooseSexDialog {
        this.listener = listener
        return this
    }

    override fun contentView(): Int = R.layout.dialog_choose_sex

    override fun doBusiness() {
        listOf(R.id.secret, R.id.man, R.id.woman).forEachIndexed { code, id ->
            findViewById<TextView>(id).setOnClickListener {
                listener?.invoke(code)
                dismiss()
            }
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
    }
}
