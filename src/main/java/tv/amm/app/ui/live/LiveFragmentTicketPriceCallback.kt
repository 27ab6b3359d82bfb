/*
 * Stores the chosen ticket price in the view model and sends it for the current liveId via
 * setLiveUpdateTicket.
 */
package tv.amm.app.ui.live

internal class LiveFragmentTicketPriceCallback(private val liveFragment: LiveFragment) : Function1<Int, Unit> {
  override fun invoke(p1: Int) {
    liveFragment.mViewModel.ticketPrice = p1
    liveFragment.mViewModel.setLiveUpdateTicket(liveFragment.requireContext(),liveFragment.mViewModel.liveId,p1)
  }
}
