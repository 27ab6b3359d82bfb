package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs
import tv.amm.app.util.MyToast

// Runs observe on success, otherwise shows the response message.
fun unLikeHandler(observe: () -> Unit): (BaseRs?) -> Unit = { rs ->
    if (rs?.code == 0) observe() else MyToast.show(rs?.message)
}
