/*
 * Runs the callback only when the response code is 0, and otherwise shows its message in a toast.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs
import tv.amm.app.util.MyToast

inline fun onLikeResult(rs: BaseRs?, crossinline observe: () -> Unit) {
    // A null rs fails this check, so the toast gets a null message.
    if (rs?.code == 0) {
        observe()
    } else {
        MyToast.show(rs?.message)
    }
}
