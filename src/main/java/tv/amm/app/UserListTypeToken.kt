/*
 * Captures List<User> as a runtime type so Gson can deserialize lists of users.
 */
package tv.amm.app

import com.google.gson.reflect.TypeToken
import tv.amm.app.data.entity.User

class UserListTypeToken : TypeToken<List<User>>()
