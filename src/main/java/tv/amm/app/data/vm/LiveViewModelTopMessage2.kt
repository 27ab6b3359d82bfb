/*
 * Handles a top-message reply. For code 2202 it toasts the server message, or the not_enough
 * string when that message is blank or "null". It runs block whenever data is non-null.
 */
package tv.amm.app.data.vm

import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.data.entity.ServerMsg
import tv.amm.app.util.MyToast

internal class LiveViewModelTopMessage2(val block: () -> Unit) :
    (Int, String, ServerMsg?) -> Unit {
    override fun invoke(
        code: Int,
        message: String,
        data: ServerMsg?
    ) {
        // 2202: balance not enough
        if (2202 == code) if (message.isNotBlank() && message != "null") {
            MyToast.show(message)
        } else {
            MyToast.show(MyApplication.context.getString(R.string.not_enough))
        }
        // This check does not depend on the code, so a 2202 reply that carries data shows the
        // toast and still runs block.
        if (data != null) {
            block()
        }
    }
}
