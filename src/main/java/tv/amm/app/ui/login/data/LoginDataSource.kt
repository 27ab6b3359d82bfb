/*
 * login ignores both arguments and returns Success with a random UUID id and a fixed display name;
 * any Throwable becomes Result.Error wrapping an IOException.
 */
package tv.amm.app.ui.login.data

import java.io.IOException
import java.util.UUID
import tv.amm.app.ui.login.data.model.LoggedInUser

class LoginDataSource {

    //Login登陆
    fun login(username: String, password: String): Result<LoggedInUser> {
        try {
            val fakeUser = LoggedInUser(UUID.randomUUID().toString(), "Jane Doe")
            return Result.Success(fakeUser)
        } catch (e: Throwable) {
            return Result.Error(IOException("Error logging in", e))
        }
    }

    //Logout注销
    fun logout() {
    }
}
