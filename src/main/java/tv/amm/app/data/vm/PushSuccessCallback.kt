/*
 * A callable object that takes a code, a message and a nullable RoomInfo.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.entity.RoomInfo

object PushSuccessCallback {
    operator fun invoke(code: Int, message: String, info: RoomInfo?) {
    }
}
