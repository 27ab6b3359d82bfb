/*
 * Callback that opens the chat screen for the received user's accid, titled with the target user's
 * nickname; a null user or null accid opens nothing.
 */
package tv.amm.app.ui.live

import android.content.Intent

import java.io.Serializable

import tv.amm.app.data.entity.User
import tv.amm.app.ui.chat.ChatActivity

internal class ChatLauncher(private val fragment: LiveFragment, private val targetUser: User) : (User?) -> Unit {
    override fun invoke(p1: User?) {
        p1?.accid?.let { accid ->
            val args  = arrayOf<Pair<String, Serializable>>(
                "objUserId" to accid,
                "nick" to (targetUser.nickname ?: ""),
            )
            val intent = Intent(fragment.context, ChatActivity::class.java)
            // Each pair becomes one intent extra, stored as a Serializable.
            args.forEach { intent.putExtra(it.first, it.second) }
            fragment.startActivity(intent)
        }
    }
}
