/*
 * Suspends while the shared api client fetches variety detail for an id within a group.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun getVarietyDetail(varietyId: String, groupId: String) = api.getVarietyDetail(varietyId, groupId)
