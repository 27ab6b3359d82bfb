/*
 * Sends a like for one object within a named module through the shared api.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

class LikeRequest(private val objectId: String, private val moduleName: String) {
    suspend operator fun invoke() = api.like(objectId, moduleName)
}
