/*
 * Forwards the account to api.follow and returns its BaseRs without checking it.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs
import tv.amm.app.network.api

suspend fun followUser(account: String): BaseRs {
    return api.follow(account)
}
