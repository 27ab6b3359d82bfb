/*
 * Singleton callback taking a status code, a message and a nullable RoomInfo.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.entity.RoomInfo

internal object MixedPushSuccessHandler : (Int, String, RoomInfo?) -> Unit {
    override fun invoke(code: Int, message: String, info: RoomInfo?) {
    }
}
