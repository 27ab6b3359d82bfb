/*
 * Fetches the IM info for one account through the shared api.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

class UserImRequest(private val account: String) {
    suspend operator fun invoke() = api.getUserIMInfo(account)
}
