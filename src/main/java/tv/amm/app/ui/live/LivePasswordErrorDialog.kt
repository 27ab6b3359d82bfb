/*
 * Shows a full-screen confirm dialog with a title, a message, and sure and cancel buttons. The
 * nested Builder collects these values and builds the dialog through the private constructor.
 * build() copies the stored callbacks into the dialog and keeps a reference to it, so Builder
 * setters called after build() also update the live dialog. doBusiness puts the stored title and
 * message into the views, and each button runs its callback and then dismisses.
 */
package tv.amm.app.ui.live

import android.content.Context
import android.view.WindowManager
import android.widget.TextView

import tv.amm.app.R
import tv.amm.app.widget.BaseCenterDialog

class LivePasswordErrorDialog(context: Context) : BaseCenterDialog(context) {
    override fun contentView(): Int {
        return R.layout.dialog_option
    }

    private var title: String? = null
    private var contentStr: String? = null
    private var cancelBlock: (() -> Unit)? = null
    private var sureBlock: (() -> Unit)? = null
    private var builder: Builder? = null

    class Builder(
        val context: Context
    ) {
        private var title: String? = null
        private var content: String? = null
        private var cancelBlock: (() -> Unit)? = null
        private var sureBlock: (() -> Unit)? = null
        /**
         * Null until build(), so setters called before build() only record their values.
         */
        private var dialog: LivePasswordErrorDialog? = null

        fun setNegative(cancelBlock: () -> Unit): Builder {
            this.cancelBlock = cancelBlock
            dialog?.cancel(cancelBlock)
            return this
        }

        fun setPositive(sureBlock: () -> Unit): Builder {
            this.sureBlock = sureBlock
            dialog?.sureBlock(sureBlock)
            return this
        }

        fun title(title: String): Builder {
            this.title = title
            dialog?.title(title)
            return this
        }

        fun message(content: String): Builder {
            this.content = content
            dialog?.message(content)
            return this
        }

        fun build(): LivePasswordErrorDialog {
            // The private constructor only stores title and content; they reach the views in
            // doBusiness.
            return LivePasswordErrorDialog(context, title, content).let {
                dialog = it
                it.cancel(cancelBlock)
                it.sureBlock(sureBlock)
                it.builder = this
                return@let it
            }
        }
    }

    override fun doBusiness() {
        // The title is applied only when non-null, so the layout's own text stays otherwise. The
        // content is always written, even when null.
        title?.let { findViewById<TextView>(R.id.tb).text = it }
        findViewById<TextView>(R.id.content).text = contentStr
        findViewById<TextView>(R.id.sure).setOnClickListener {
            sureBlock?.invoke()
            dismiss()
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            cancelBlock?.invoke()
            dismiss()
        }
    }

    fun cancel(cancelBlock: (() -> Unit)?) {
        this.cancelBlock = cancelBlock
    }

    fun sureBlock(sureBlock: (() -> Unit)?) {
        this.sureBlock = sureBlock
    }

    /**
     * Writes the view directly and does not update the stored title field, which doBusiness reads.
     */
    fun title(title: String?) {
        findViewById<TextView>(R.id.tb).text = title
    }

    fun message(message: String?) {
        findViewById<TextView>(R.id.content).text = message
    }

    private constructor(context: Context, title: String?, contentStr: String?) : this(context) {
        this.title = title
        this.contentStr = contentStr
    }

    /**
     * Returns the Builder that built this dialog, or null if the dialog came from the public
     * constructor.
     */
    fun attachBuilder(): Builder? = builder

    override fun show() {
        super.show()
        // Sets the window size after super.show(), once the window is showing.
        window?.setLayout(
            /* width = */ WindowManager.LayoutParams.MATCH_PARENT,
            /* height = */ WindowManager.LayoutParams.MATCH_PARENT
        )
    }
}
