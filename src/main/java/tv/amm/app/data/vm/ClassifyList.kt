/*
 * Loads the ClassifyList entries of the given type directly from the api.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.ArrayRs
import tv.amm.app.data.entity.ClassifyList
import tv.amm.app.network.api

internal suspend fun getClassifyList(type: String): ArrayRs<ClassifyList> =
    api.getClassifyList(type)
