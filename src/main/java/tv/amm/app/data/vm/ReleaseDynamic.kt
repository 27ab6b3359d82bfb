/*
 * Forwards all seven fields to api.releaseDynamic by parameter name, so their order here cannot
 * swap them; city, content and location may be null.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun releaseDynamic(
    auth: Int,
    city: String?,
    cover: String,
    content: String?,
    location: String?,
    metaValue: String,
    typeCode: String
) = api.releaseDynamic(
    auth = auth, city = city, cover = cover, content = content,
    location = location, metaValue = metaValue, typeCode = typeCode
)
