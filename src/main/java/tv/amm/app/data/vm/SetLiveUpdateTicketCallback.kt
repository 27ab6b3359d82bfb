/*
 * Reports a ticket price update as a toast; a null response shows nothing, and a nonzero code
 * shows the server message.
 */
package tv.amm.app.data.vm

import android.content.Context

import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.data.BaseRs
import tv.amm.app.util.MyToast

class SetLiveUpdateTicketCallback(
    private val ticketPrice: Int,
    private val context: Context
) : (BaseRs?) -> Unit {
    override fun invoke(rs: BaseRs?) {
        if (rs != null) {
            if (0 == rs.code) {
                // A price of 0 means the ticket was cancelled, so the cancel text is shown; it is
                // read from the passed context, while the success text is read from the
                // application context.
                if (ticketPrice == 0) {
                    MyToast.show(context.getString(R.string.cancel_ticket_off))
                } else {
                    MyToast.show(MyApplication.context.getString(R.string.ticket_settings_success))
                }
            } else {
                MyToast.show(rs.message)
            }
        }
    }
}
