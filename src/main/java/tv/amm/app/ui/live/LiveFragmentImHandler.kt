/*
 * Passes each IM to imDelegate with the current isScrollStop flag; with no delegate the message is
 * dropped.
 */
package tv.amm.app.ui.live

import tv.amm.app.data.entity.IM

internal class LiveFragmentImHandler(private val liveFragment: LiveFragment) : Function1<IM, Unit> {
  override fun invoke(p1: IM) {
    liveFragment.imDelegate?.handle(p1,liveFragment.isScrollStop)
  }
}
