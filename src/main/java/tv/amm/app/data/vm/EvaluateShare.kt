/*
 * Asks evaluateLiveShare for "live" share data; a null objectId is passed on unchanged.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.ShearBean
import tv.amm.app.network.api

internal suspend fun evaluateShare(objectId: Long?): ObjectRs<ShearBean> =
    api.evaluateLiveShare("live", objectId)
