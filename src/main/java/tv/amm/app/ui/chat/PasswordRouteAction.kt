package tv.amm.app.ui.chat

import android.net.Uri
import tv.amm.app.router.Router
import tv.amm.app.ui.live.PasswordDialog

class PasswordRouteAction(private val passwordDialog: PasswordDialog, private val routerIt: String,private val fragment: ChatFragment) : () -> Unit{
    override fun invoke() {
        // Blank passwords route nowhere. The password is appended percent-encoded after "&", and the
        // cast needs a ChatActivity context.
        if (passwordDialog.getPassWord().isNotBlank()) {
            Router.go("$routerIt&password=${Uri.encode(passwordDialog.getPassWord())}", fragment.context as ChatActivity)
        }
    }
}
