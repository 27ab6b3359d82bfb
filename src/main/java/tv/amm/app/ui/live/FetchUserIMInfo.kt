/*
 * Suspending call that asks the api for IM info on the user's account.
 */
package tv.amm.app.ui.live

import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.User
import tv.amm.app.network.api

internal suspend fun fetchUserIMInfo(user: User): ObjectRs<User> {
    return api.getUserIMInfo(user.account)
}
