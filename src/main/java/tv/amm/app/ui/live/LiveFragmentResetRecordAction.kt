/*
 * Discards the current recording: it stops the timer, stops and clears the recording, then hides
 * the reset button, without checking isRecording.
 */
package tv.amm.app.ui.live

import android.view.View
import android.widget.TextView
import tv.amm.app.R

internal class LiveFragmentResetRecordAction(private val liveFragment: LiveFragment) : Function0<Unit> {
  override fun invoke() {
    liveFragment.stopTimer()
    liveFragment.stopRecordAndClear()
    liveFragment.requireView().findViewById<TextView>(R.id.tvReset).visibility = View.GONE
  }
}
