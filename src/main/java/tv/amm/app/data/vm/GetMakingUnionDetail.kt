/*
 * Suspends while the shared api client fetches detail for a works id within a group.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun getMakingUnionDetail(worksId: String, groupId: String) = api.getMakingUnionDetail(worksId, groupId)
