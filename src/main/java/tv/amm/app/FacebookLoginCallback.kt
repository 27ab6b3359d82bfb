/*
 * Handles Facebook login results for the activity by passing the access token to the view model's
 * platform login.
 */
package tv.amm.app

import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class FacebookLoginCallback(private val activity: MultipleLoginActivity) :
    FacebookCallback<LoginResult> {
    override fun onSuccess(result: LoginResult) {
        // A success that carries no token is ignored.
        if (result.accessToken != null) {
            activity.mViewModel.loginPlatform("facebook", result.accessToken.token)
        }
    }

    override fun onCancel() {}
    override fun onError(error: FacebookException) {
        // On error, any cached Facebook session is logged out, while a cancel does nothing.
        if (AccessToken.getCurrentAccessToken() != null) {
            // User is logged in
            LoginManager.getInstance().logOut()
        }
    }
}
