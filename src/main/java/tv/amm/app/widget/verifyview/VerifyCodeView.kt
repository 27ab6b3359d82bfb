package tv.amm.app.widget.verifyview

import android.content.Context
import android.util.AttributeSet

import tv.amm.app.widget.CodeInputLayout

/**
 * Six boxes for a numeric verification code.
 */
class VerifyCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CodeInputLayout(context, attrs, 6, false) {

    interface InputCompleteListener {
        fun inputComplete()

        /** The code is not (or no longer) complete. */
        fun invalidContent()
    }

    private var listener: InputCompleteListener? = null

    /** The code typed so far. */
    val editContent: String
        get() = code

    fun setInputCompleteListener(listener: InputCompleteListener) {
        this.listener = listener
    }

    override fun onCodeChanged(code: String) {
        if (isFull) listener?.inputComplete() else listener?.invalidContent()
    }
}
