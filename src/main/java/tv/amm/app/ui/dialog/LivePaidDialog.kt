/*
 * Shows a paid-live prompt with a diamond price and a play button. Builder gathers the price and a
 * click listener, and build() passes them into a new dialog. doBusiness fills both price views,
 * makes the close icon only dismiss, and makes the play button call the listener with 1 before
 * dismissing.
 */
package tv.amm.app.ui.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import tv.amm.app.R
import tv.amm.app.widget.BaseCenterDialog

class LivePaidDialog(context: Context) : BaseCenterDialog(context) {
    private constructor(context: Context, moneySum: Int?) : this(context) {
        this.moneySum = moneySum
    }

    private var builder: Builder? = null
    private var moneySum: Int? = null
    private var menuClickListener: ((position: Int) -> Unit)? = null

    override fun doBusiness() {
        // With no price set, both price views keep their layout text; with 30, money reads 30 and
        // price reads 30 followed by the diamond string.
        moneySum?.let {
            findViewById<TextView>(R.id.money).text = moneySum.toString()
            findViewById<TextView>(R.id.price).text =
                moneySum.toString() + context.getString(R.string.diamond)
        }
        findViewById<ImageView>(R.id.reply_close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.playBtn).setOnClickListener {
            menuClickListener?.invoke(1)
            dismiss()
        }
    }

    /**
     * apply returns the dialog for chaining; for Java callers an overload with no argument clears
     * the listener.
     */
    @JvmOverloads
    fun setPositiveButton(listener: ((position: Int) -> Unit)? = null) = apply {
        menuClickListener = listener
    }

    class Builder(val context: Context) {

        private var menuClickListener: ((position: Int) -> Unit)? = null
        private var moneySum: Int? = null

        private var dialog: LivePaidDialog? = null

        fun setPositiveButton(listener: ((position: Int) -> Unit)? = null): Builder {
            menuClickListener = listener
            return this
        }

        fun moneyText(text: Int): Builder {
            moneySum = text
            return this
        }

        fun build(): LivePaidDialog {
            dialog = LivePaidDialog(context, moneySum)
            dialog?.setPositiveButton(menuClickListener)
            dialog?.builder = this
            return dialog!!
        }
    }

    override fun contentView(): Int {
        return R.layout.dialog_live_paid
    }
}
