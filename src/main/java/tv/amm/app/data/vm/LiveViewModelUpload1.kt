/*
 * Suspending wrapper that sends a multipart file part with its typeCode body to the API's upload
 * call and returns the Upload result.
 */
package tv.amm.app.data.vm

import okhttp3.MultipartBody
import okhttp3.RequestBody
import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.Upload
import tv.amm.app.network.getApi

internal suspend fun uploadRequest(part: MultipartBody.Part, typeCode: RequestBody): ObjectRs<Upload> {
    return getApi().upload(part, typeCode)
}
