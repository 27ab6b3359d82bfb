/*
 * Re-enables the activity's login button when it is invoked as a callback.
 */
package tv.amm.app

import android.widget.Button

class EnableLoginButtonAction(private val activity: MultipleLoginActivity) : () -> Unit {
    override fun invoke() {
        activity.findViewById<Button>(R.id.bt_login).isEnabled = true
    }
}
