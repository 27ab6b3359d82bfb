/*
 * Keeps the state of a username/password login form. loginDataChanged turns the input into a
 * loginFormState, and login asks the repository and publishes a LoginResult. The view observes the
 * two read-only LiveData values, while only these methods write the private mutable ones.
 */
package tv.amm.app.ui.login

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import tv.amm.app.R
import tv.amm.app.ui.login.data.LoginRepository
import tv.amm.app.ui.login.data.LoginResult
import tv.amm.app.ui.login.data.Result
import tv.amm.app.ui.login.data.model.LoggedInUser

class LoginViewModel(private val loginRepository: LoginRepository) : ViewModel() {

    private val _loginForm = MutableLiveData<LoginFormState>()
    val loginFormState: LiveData<LoginFormState> = _loginForm

    private val _loginResult = MutableLiveData<LoginResult>()
    val loginResult: LiveData<LoginResult> = _loginResult

    /**
     * Both the repository call and the value assignment run synchronously on the caller's thread,
     * and setting value requires the main thread.
     */
    fun login(username: String, password: String) {
        val result = loginRepository.login(username, password)

        if (result is Result.Success) {
            _loginResult.value =
                LoginResult(success = LoggedInUserView(displayName = result.data.displayName))
        } else {
            _loginResult.value = LoginResult(error = R.string.login_failed)
        }
    }

    fun loginDataChanged(username: String, password: String) {
        // Validation stops at the first failure, so an invalid username hides any password error.
        if (!isUserNameValid(username)) {
            _loginForm.value = LoginFormState(usernameError = R.string.invalid_username)
        } else if (!isPasswordValid(password)) {
            _loginForm.value = LoginFormState(passwordError = R.string.invalid_password)
        } else {
            _loginForm.value = LoginFormState(isDataValid = true)
        }
    }

    // Username validation check
    private fun isUserNameValid(username: String): Boolean {
        return if (username.contains('@')) {
            Patterns.EMAIL_ADDRESS.matcher(username).matches()
        } else {
            username.isNotBlank()
        }
    }

    // Password validation check
    private fun isPasswordValid(password: String): Boolean {
        // At least six characters are required: abcde fails and abcdef passes.
        return password.length > 5
    }
}
