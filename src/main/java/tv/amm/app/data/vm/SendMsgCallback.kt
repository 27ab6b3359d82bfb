/*
 * Handles a chat send result: code 2202 shows a toast, code 0 clears the input unless the message
 * came from the quick list, and any returned message is posted to the view model.
 */
package tv.amm.app.data.vm

import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.data.entity.ServerMsg
import tv.amm.app.util.MyToast

class SendMsgCallback(
    private val isSendFromQuickList: Boolean,
    private val viewModel: LiveViewModel,
) : (Int, String, ServerMsg?) -> Unit {
    override fun invoke(code: Int, text: String, msgBean: ServerMsg?) {
        if (2202 == code) {
            // A blank or literal "null" text falls back to the not_enough string.
            if (text.isBlank() || "null" == text) {
                MyToast.show(MyApplication.context.getString(R.string.not_enough))
            } else {
                MyToast.show(text)
            }
        }
        if (0 == code) {
            if (!isSendFromQuickList) viewModel.isTextClear.value = true
        }
        msgBean?.let { viewModel.sendMsg.value = it }
    }
}
