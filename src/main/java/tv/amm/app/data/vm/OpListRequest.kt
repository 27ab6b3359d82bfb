/*
 * Fetches the blacklist through the shared api, always with the fixed arguments 0 and 100.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

class OpListRequest {
    suspend operator fun invoke() = api.blacklist(0, 100)
}
