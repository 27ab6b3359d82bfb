/*
 * Passes a user's accid to the observer only when both are non-null.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.entity.User

class UserImCallback(private val observer: (String) -> Unit) {
    operator fun invoke(user: User?) {
        user?.accid?.let { observer(it) }
    }
}
