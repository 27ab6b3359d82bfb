/*
 * Suspends on api.noFollow with the account and returns its BaseRs unchanged.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs
import tv.amm.app.network.api

suspend fun cancelFollow(account: String): BaseRs {
    return api.noFollow(account)
}
