/*
 * Handles an invite reply: closes an open apply dialog, clears the invite-showing flag, then
 * accepts when the reply is 1 and rejects for any other value.
 */
package tv.amm.app.ui.live


import tv.amm.app.ui.dialog.BottomApplyDialogFragment

internal class InviteReplyHandler(private val fragment: LiveFragment) : Function1<Int, Unit> {
    override fun invoke(p1: Int) {
        if (fragment.bottomApplyDialog != null) {
            if (fragment.bottomApplyDialog?.isShowing == true) {
                fragment.bottomApplyDialog?.dismiss()
                // isApplyShow is cleared only when the dialog was actually showing.
                fragment.mViewModel.isApplyShow = false
            }
        }
        fragment.bottomInviteisShowing = false
        if (p1 == 1)
            fragment.mViewModel.setAcceptInvite(fragment.mViewModel.liveId)
        else
            fragment.mViewModel.setRejectInvite(fragment.mViewModel.liveId)
    }
}
