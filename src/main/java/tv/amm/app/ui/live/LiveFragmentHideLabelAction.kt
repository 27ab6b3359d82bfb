/*
 * Hides the label layout; requireView makes this throw when the fragment has no view.
 */
package tv.amm.app.ui.live

import android.view.View
import android.widget.LinearLayout
import tv.amm.app.R

internal class LiveFragmentHideLabelAction(private val liveFragment: LiveFragment) : Function0<Unit> {
  override fun invoke() {
    liveFragment.requireView().findViewById<LinearLayout>(R.id.labelLayout).visibility = View.GONE
  }
}
