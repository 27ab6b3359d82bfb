/*
 * Shows a confirm/cancel dialog. The nested Builder collects its title, message, button texts and
 * click actions, and build() copies them into the dialog's private fields. doBusiness writes those
 * fields into the dialog_option views and wires each button to run its action and then dismiss.
 * Builder keeps the dialog it last built, so later Builder calls for the title, message, texts and
 * actions are also pushed into that dialog. show() stretches the window to fill the screen.
 */
package tv.amm.app.ui.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.amm.app.R
import tv.amm.app.widget.BaseCenterDialog

class ConfirmDialog(context: Context) : BaseCenterDialog(context) {
    /**
     * Used only by Builder.build(); the title and message stored here are read later by
     * doBusiness.
     */
    private constructor(context: Context, title: String?, contentStr: String?) : this(context) {
        this.title = title
        this.contentStr = contentStr
    }

    private var cancelButtonIsVisible: Boolean = true
    private var confirmText: String = context.getString(R.string.sure)
    private var cancelText: String = context.getString(R.string.cancel)
    private var title: String? = null
    private var contentStr: String? = null
    private var positiveButtonColor: Int = Color.parseColor("#FC6E00")
    private var negativeButtonColor: Int = Color.parseColor("#373737")
    private var sureBlock: (() -> Unit)? = null
    private var cancelBlock: (() -> Unit)? = null

    /**
     * Set only by Builder.build(), so a dialog made through the public constructor returns null
     * from attachBuilder.
     */
    private var builder: Builder? = null

    override fun doBusiness() {
        // A null title leaves whatever text the layout gives the title view, but the message is
        // written even when null, which clears it.
        title?.let { findViewById<TextView>(R.id.tb).text = it }
        findViewById<TextView>(R.id.content).text = contentStr

        // Each button runs its optional action before dismissing, so a null action just closes the
        // dialog.
        findViewById<TextView>(R.id.sure).setOnClickListener {
            sureBlock?.invoke()
            dismiss()
        }

        findViewById<TextView>(R.id.cancel).setOnClickListener {
            cancelBlock?.invoke()
            dismiss()
        }
        findViewById<TextView>(R.id.cancel).visibility =
            if (cancelButtonIsVisible) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.cancel).text = cancelText
        findViewById<TextView>(R.id.sure).text = confirmText
    }

    private fun negativeButtonVisible(visible: Boolean) {
        cancelButtonIsVisible = visible
    }

    private fun setConfirmText(text: String) {
        confirmText = text
    }

    private fun setCancelText(text: String) {
        cancelText = text
    }

    private fun cancel(cancelBlock: (() -> Unit)?) {
        this.cancelBlock = cancelBlock
    }

    private fun sureBlock(block: (() -> Unit)?) {
        this.sureBlock = block
    }

    private fun title(text: String) {
        title = text
        // peekDecorView returns null until the window's views exist, so before then only the field
        // changes and doBusiness applies it later; after that the text view is updated at once.
        window?.peekDecorView()?.findViewById<TextView>(R.id.tb)?.text = text
    }

    private fun message(text: String) {
        contentStr = text
        window?.peekDecorView()?.findViewById<TextView>(R.id.content)?.text = text
    }

    fun attachBuilder() = builder

    class Builder(val context: Context) {
        private var cancelButtonVisible: Boolean = true
        private var confirmText: String = context.getString(R.string.sure)
        private var cancelText: String = context.getString(R.string.cancel)

        fun setConfirmText(text: String): Builder {
            confirmText = text
            dialog?.let {
                it.setConfirmText(text)
            }
            return this
        }

        fun setCancelText(text: String): Builder {
            cancelText = text
            dialog?.let {
                it.setCancelText(text)
            }
            return this
        }

        /**
         * Unlike the text setters, this is not pushed to an already built dialog and takes effect
         * only on the next build().
         */
        fun setNegativeButtonVisible(buttonVisible: Boolean): Builder {
            cancelButtonVisible = buttonVisible
            return this
        }

        // 标题
        private var title: String? = null
        private var content: String? = null

        private var sureBlock: (() -> Unit)? = null
        private var cancelBlock: (() -> Unit)? = null

        /**
         * Holds the most recent build() result; calling build() again replaces it, so later
         * setters reach only the newest dialog.
         */
        private var dialog: ConfirmDialog? = null

        fun setNegative(block: () -> Unit): Builder {
            cancelBlock = block
            dialog?.cancel(block)
            return this
        }

        fun setPositive(block: () -> Unit): Builder {
            sureBlock = block
            dialog?.sureBlock(block)
            return this
        }

        fun title(text: String): Builder {
            title = text
            dialog?.title(text)
            return this
        }

        fun message(text: String): Builder {
            content = text
            dialog?.message(text)
            return this
        }


        fun build(): ConfirmDialog {
            dialog = ConfirmDialog(context, title, content)
            dialog?.cancel(cancelBlock)
            dialog?.sureBlock(sureBlock)
            dialog?.negativeButtonVisible(cancelButtonVisible)
            dialog?.setConfirmText(confirmText)
            dialog?.setCancelText(cancelText)
            dialog?.builder = this
            return dialog!!
        }
    }

    override fun contentView(): Int {
        return R.layout.dialog_option
    }

    override fun show() {
        super.show()
        // Runs after super.show() so the full-screen size is set on the window of the shown
        // dialog.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
