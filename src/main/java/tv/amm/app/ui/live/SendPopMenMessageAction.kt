/*
 * Sends an IM with code 334, built from the fragment's topMessage and carrying the given IM's
 * msgId, through imDelegate along with the scroll-stop state.
 */
package tv.amm.app.ui.live

import tv.amm.app.config.buildIM
import tv.amm.app.data.entity.IM

internal class SendPopMenMessageAction(private val fragment: LiveFragment, private val data: IM) : () -> Unit {
    override fun invoke() {
        // The !! on liveId and account throws NullPointerException if topMessage or either field
        // is null.
        val buildIM = buildIM(
            liveId = fragment.topMessage?.liveId!!,
            account = fragment.topMessage?.account!!,
            nickName = fragment.topMessage?.nickname,
            code = 334,
            msg = fragment.topMessage?.msg,
            receiveAccount = fragment.topMessage?.atAccount,
            receiveNickname = fragment.topMessage?.atNickname,
            msgId = data.msgId.toString()
        )
        fragment.imDelegate?.sendIM(buildIM, fragment.isScrollStop)
    }
}
