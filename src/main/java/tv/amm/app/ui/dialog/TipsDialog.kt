/*
 * Confirmation dialog with an optional title, a message and up to two buttons, stretched to fill
 * the window when shown. The setters and the nested Builder only store values in fields.
 * doBusiness copies those fields into the dialog_option views, so later changes reach the views
 * only through the private title and message helpers. Builder collects title, message, button
 * texts, listeners, colors and cancel visibility, then build creates the dialog through the
 * private constructor and pushes the button settings into it. Every button click runs its listener
 * first and then dismisses the dialog.
 */
package tv.amm.app.ui.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import tv.amm.app.R
import tv.amm.app.widget.BaseCenterDialog

class TipsDialog(context: Context) : BaseCenterDialog(context){

    /**
     * Read only in doBusiness; false removes the cancel button from the layout with GONE instead
     * of just hiding it.
     */
    private var cancelButtonIsVisible = true

    /**
     * Reached from Builder.build, which passes the title and message it has collected so far.
     */
    private constructor(context: Context, title: String?, content: String?) : this(context) {
        this.title = title
        this.contentStr = content
    }

    private var negativeButtonText: CharSequence = ""
    private var negativeButtonClickListener: View.OnClickListener? = null
    /**
     * Default used only when the dialog is set up directly; Builder.build passes its own color,
     * which replaces this one.
     */
    private var negativeButtonColor: Int = Color.parseColor("#959AA6")
    private var title: String? = null
    private var contentStr: String? = null
    private var positiveButtonText: CharSequence = ""
    private var positiveButtonClickListener: View.OnClickListener? = null
    private var positiveButtonColor: Int = Color.parseColor("#ffffff")
    private var builder : Builder? = null

    override fun contentView(): Int {
        return R.layout.dialog_option
    }

    override fun doBusiness() {
        // A null title keeps whatever text the layout gives tb; an empty one hides the view, and
        // any other value replaces the text.
        if(title != null) {
            if(title!!.isEmpty()) findViewById<TextView>(R.id.tb).visibility = View.GONE
            findViewById<TextView>(R.id.tb).text = title
        }
        findViewById<TextView>(R.id.content).text = contentStr
        findViewById<TextView>(R.id.sure).run {
            text = positiveButtonText
            setTextColor(positiveButtonColor)
            // The caller's listener runs before dismiss, so it still sees the dialog open; with a
            // null listener the click only closes it.
            setOnClickListener{
                positiveButtonClickListener?.onClick(it)
                dismiss()
            }
        }
        findViewById<TextView>(R.id.cancel).run {
            text = negativeButtonText
            setTextColor(negativeButtonColor)
            setOnClickListener{
                negativeButtonClickListener?.onClick(it)
                dismiss()
            }
        }
        findViewById<TextView>(R.id.cancel).visibility = if(cancelButtonIsVisible) View.VISIBLE else View.GONE
    }

    private fun negativeButtonVisible(visible : Boolean) {
        cancelButtonIsVisible = visible
    }

    /**
     * Writes straight to the views, so Builder can update a dialog that already exists; an empty
     * title also hides the view.
     */
    private fun title(title : String?) {
        findViewById<TextView>(R.id.tb).text = title
        if(title!!.isEmpty()) findViewById<TextView>(R.id.tb).visibility = View.GONE
    }

    private fun message(message : String) {
        findViewById<TextView>(R.id.content).text = message
    }

    @JvmOverloads
    fun setNegativeButton(text : CharSequence = "", listener : View.OnClickListener? = null, color : Int = negativeButtonColor) : TipsDialog {
        negativeButtonText = text
        negativeButtonClickListener = listener
        negativeButtonColor = color
        return this
    }

    @JvmOverloads
    fun setPositiveButton(text : CharSequence = "", listener : View.OnClickListener? = null, color : Int = positiveButtonColor) : TipsDialog {
        positiveButtonText= text
        positiveButtonClickListener = listener
        positiveButtonColor = color
        return this
    }

    /**
     * The size is set after super.show(), once the window is showing, so the dialog fills the
     * whole screen.
     */
    override fun show() {
        super.show()
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    class Builder(val context: Context) {
        private var title: String? = null
        private var content: String? = null
        private var dialog : TipsDialog? = null
        private var negativeButtonText: CharSequence = ""
        private var negativeButtonClickListener: View.OnClickListener? = null
        private var negativeButtonColor: Int = Color.parseColor("#FC6E00")
        private var positiveButtonText: CharSequence = ""
        private var positiveButtonClickListener: View.OnClickListener? = null
        private var positiveButtonColor: Int = Color.parseColor("#373737")
        private var cancelButtonVisible : Boolean = true

        fun setNegativeButtonVisible(buttonVisible : Boolean) : Builder {
            this.cancelButtonVisible = buttonVisible
            return this
        }

        fun setNegativeButton(text : CharSequence = "", listener : View.OnClickListener? = null, color : Int = negativeButtonColor) : Builder {
            negativeButtonText = text
            negativeButtonClickListener = listener
            negativeButtonColor = color
            return this
        }

        fun setPositiveButton(text : CharSequence = "", listener : View.OnClickListener? = null, color : Int = positiveButtonColor) : Builder {
            positiveButtonText= text
            positiveButtonClickListener = listener
            positiveButtonColor = color
            return this
        }

        /**
         * Before build, dialog is null and the title is only stored; after build it is also
         * written to the view of the latest dialog.
         */
        fun title(title: String) : Builder {
            this.title = title
            dialog?.title(title)
            return this
        }

        fun message(content: String) : Builder {
            this.content = content
            dialog?.message(content)
            return this
        }

         /**
          * Each call creates a new dialog and replaces the one held in dialog, so later title or
          * message calls update only the newest.
          */
         fun build() : TipsDialog {
            dialog = TipsDialog(context, title, content)
            dialog?.run {
                setNegativeButton(this@Builder.negativeButtonText, this@Builder.negativeButtonClickListener, this@Builder.negativeButtonColor)
                setPositiveButton(this@Builder.positiveButtonText, this@Builder.positiveButtonClickListener, this@Builder.positiveButtonColor)
                negativeButtonVisible(cancelButtonVisible)
                this@run.builder = this@Builder
            }
            return dialog!!
        }
    }
}
