package tv.amm.app.ui.live

import tv.amm.app.config.buildIM
import tv.amm.app.util.Sp

/**
 * Sends a chat message as the current user to this live channel.
 */
internal class SendMessageAction(private val fragment: LiveFragment, private val msgId: String, private val msg: String) : () -> Unit {
    override fun invoke() {
        val im = buildIM(
            audioChannel = fragment.mViewModel.liveId,
            id = msgId,
            userId = Sp.account,
            userName = Sp.nickname,
            type = 334,
            text = msg,
            atUserId = fragment.atUser?.account,
            atUserName = fragment.atUser?.nickname,
        )
        fragment.imDelegate?.sendTextIM(im, fragment.isScrollStop)
    }
}
