/*
 * Ignores the Int it receives and requests cancel-apply for the current liveId.
 */
package tv.amm.app.ui.live

internal class LiveFragmentCancelApplyCallback(private val liveFragment: LiveFragment) : Function1<Int, Unit> {
  override fun invoke(p1: Int) {
    liveFragment.mViewModel.getCancelApply(liveFragment.mViewModel.liveId)
  }
}
