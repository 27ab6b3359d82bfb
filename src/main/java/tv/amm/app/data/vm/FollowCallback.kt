/*
 * Builds a follow-result handler tied to one view model and account; null results and replies for
 * another account leave the model unchanged.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs
import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.ServerMsg

// model 就是VM本身；账户
internal fun followCallback(model: LiveViewModel, account: String): (BaseRs?) -> Unit {
    return {
        if (it != null) {
            if (account == model.account) {
                val data = (it as ObjectRs<ServerMsg>).data
                if (data != null) {
                    model.serverMsg.value = data
                }
                // The click flag flips on each matching reply, and isfollowState is set to true
                // even when data is null.
                model.isClickFollow = !model.isClickFollow
                model.isfollowState.value = true
            }
        }
    }
}
