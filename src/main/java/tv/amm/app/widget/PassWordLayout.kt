/*
 * Reports edits of a six-box masked code to one listener. An empty code calls only onNull. Any
 * other change calls onChange, and once isFull holds it also calls onFinished.
 */
package tv.amm.app.widget

import android.content.Context
import android.util.AttributeSet

/**
 * Six masked boxes for a numeric password.
 */
class PassWordLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CodeInputLayout(context, attrs, 6, true) {

    @Suppress("ClassName")
    interface pwdChangeListener {
        /** All digits were removed. */
        fun onNull()

        fun onChange(pwd: String?)

        /** Every box is filled. */
        fun onFinished(pwd: String?)
    }

    private var listener: pwdChangeListener? = null

    fun setPwdChangeListener(listener: pwdChangeListener) {
        this.listener = listener
    }

    fun removeAllPwd() {
        input.setText("")
    }

    override fun onCodeChanged(code: String) {
        // Without a listener nothing is reported. An empty code returns early, so it never reaches
        // onChange.
        val l = listener ?: return
        if (code.isEmpty()) {
            l.onNull()
            return
        }
        l.onChange(code)
        if (isFull) l.onFinished(code)
    }
}
