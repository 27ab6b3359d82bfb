/*
 * Builds a text IM with code 334 from the stored account and nickname, addressed to atUser if one
 * is set, and passes it to imDelegate with the scroll-stop flag.
 */
package tv.amm.app.ui.live

import tv.amm.app.config.buildIM
import tv.amm.app.util.Sp

internal class SendMessageAction(private val fragment: LiveFragment, private val msgId: String, private val msg: String) : () -> Unit {
    override fun invoke() {
        val im = buildIM(
            liveId = fragment.mViewModel.liveId,
            msgId = msgId,
            account = Sp.account,
            nickName = Sp.nickname,
            code = 334,
            msg = msg,
            receiveAccount = fragment.atUser?.account,
            receiveNickname = fragment.atUser?.nickname,
        )
        // If imDelegate is null, nothing is sent.
        fragment.imDelegate?.sendTextIM(im, fragment.isScrollStop)
    }
}
