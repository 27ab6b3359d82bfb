/*
 * Toasts the server message when a non-null response carries a nonzero code; success and null stay
 * silent.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs
import tv.amm.app.util.MyToast

object SetAnchorInviteCallback : (BaseRs?) -> Unit {
    override fun invoke(rs: BaseRs?) {
        if (null != rs && 0 != rs.code) {
            MyToast.show(rs.message)
        }
    }
}
