/*
 * Fetches the live tags for one module name through the shared api.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

class LiveTagsRequest(private val moduleName: String) {
    suspend operator fun invoke() = api.liveTags(moduleName)
}
