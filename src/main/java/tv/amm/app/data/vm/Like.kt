/*
 * Suspends while the shared api client sends a like for an object in a module.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun like(objectId: String, moduleName: String) = api.like(objectId, moduleName)
