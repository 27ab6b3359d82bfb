/*
 * Callback for a BaseRs result that ignores the response, so invoking it has no effect.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs

internal object LiveViewModelSetRejectInvite2 : (BaseRs) -> Unit {

    override fun invoke(rs: BaseRs) {
    }

}
