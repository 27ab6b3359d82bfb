/*
 * Handles the start-lottery reply by result code. Code 0 and code 2202 both run the observer. Any
 * other code only shows the server message as a toast.
 */
package tv.amm.app.data.vm

import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.data.entity.ServerMsg
import tv.amm.app.util.MyToast

internal class LiveViewModelStartLottery2(val observer: () -> Unit, val model: LiveViewModel) :
    (Int, String, ServerMsg?) -> Unit {
    override fun invoke(
        code: Int,
        message: String,
        data: ServerMsg?
    ) {
        when (code) {
            0 -> {
                observer()
            }
            // 2202: balance not enough
            2202 -> {
                // A blank message or the literal text "null" counts as missing, so isRecharge
                // falls back to the not_enough string resource.
                if (message.isNotBlank() && message != "null") {
                    model.isRecharge.value = message
                } else {
                    model.isRecharge.value = MyApplication.context.getString(R.string.not_enough)
                }
                // The observer is called only after isRecharge has been set.
                observer()
            }
            else -> MyToast.show(message)
        }
    }
}
