/*
 * A bottom dialog for writing a comment or a reply. When it opens it focuses the text field, sets
 * a hint based on whether a name to reply to was given, and brings up the soft keyboard. The send
 * button passes any non-empty text to the observer. Dismissing hides the keyboard and tells the
 * observer true, followed by -1 when the dialog was opened as a reply. editText is set only in
 * doBusiness, so that must run before show or dismiss touches it. Otherwise the lateinit access
 * throws.
 */
package tv.amm.app.ui.play

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import tv.amm.app.R
import tv.amm.app.widget.BaseBottomDialog

class CommentDialog(context: Context?) : BaseBottomDialog(context) {
    override fun contentView(): Int {
        return R.layout.dialog_comment
    }

    var observer: ((Any) -> Unit)? = null
    lateinit var editText: EditText

    override fun doBusiness() {
        editText = findViewById(R.id.et_comment)
        // Blank input is ignored, and nothing is sent when no observer is set.
        findViewById<View>(R.id.send).setOnClickListener {
            if (editText.text.toString().isNotEmpty()) {
                observer?.run {
                    this(editText.text.toString())
                }
            }
        }
    }

    fun setDataObserver(observer: (Any) -> Unit) {
        this.observer = observer
    }

    var name: String? = null
    var isReply: Boolean = false

    /**
     * The name set here controls the hint chosen in show(). A null name gives the plain comment
     * hint.
     */
    fun show(isReply: Boolean, name: String?) {
        this.isReply = isReply
        this.name = name
        show()
    }

    override fun show() {
        super.show()
        editText.requestFocus()
        // The 50 ms delay runs focus, the hint and the keyboard request after the window has been
        // shown.
        editText.postDelayed(Runnable {
            editText.requestFocus()
            editText.hint =
                if (name == null) getContext().getString(R.string.comm_hint) else getContext().getString(
                    R.string.reply_sb,
                    name
                )
            val inputMethodManger = getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            inputMethodManger.toggleSoftInput(2, 1)
        }, 50)
    }

    fun dismissWithSuccess() {
        editText.setText("")
        dismiss()
    }

    override fun dismiss() {
        val imm = getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(editText.windowToken, 0)
        }
        // The observer receives true on every dismiss, including after a successful send. It
        // receives -1 only when the last show(true, ...) marked the dialog as a reply.
        observer?.let {
            it(true)
            if (isReply) {
                it(-1)
            }
        }
        super.dismiss()
    }
}
