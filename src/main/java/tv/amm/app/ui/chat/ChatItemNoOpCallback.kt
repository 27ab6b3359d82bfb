/*
 * A chat message callback that ignores its message and position.
 */
package tv.amm.app.ui.chat

import tv.amm.app.data.entity.ChatIM

object ChatItemNoOpCallback : (ChatIM, Int) -> Unit {
    override fun invoke(v2TIMMessage: ChatIM, position: Int) {
    }

}
