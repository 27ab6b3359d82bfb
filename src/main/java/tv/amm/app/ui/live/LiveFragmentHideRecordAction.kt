/*
 * Leaves the recording panel: it hides the record and reset controls, shows the bottom menu again
 * and stops any active recording.
 */
package tv.amm.app.ui.live

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import tv.amm.app.R

internal class LiveFragmentHideRecordAction(private val liveFragment: LiveFragment) : Function0<Unit> {
  override fun invoke() {
    liveFragment.requireView().findViewById<RelativeLayout>(R.id.recordLayout).visibility = View.GONE
    liveFragment.requireView().findViewById<ConstraintLayout>(R.id.bottomMenuLayout).visibility =
      View.VISIBLE
    liveFragment.requireView().findViewById<TextView>(R.id.tvReset).visibility = View.GONE
    // The timer and recording are stopped only when a record service exists and reports
    // isRecording, and the timer is stopped first.
    if (liveFragment.recordService != null && liveFragment.recordService!!.isRecording) {
      liveFragment.stopTimer()
      liveFragment.stopRecordAndClear()
    }
  }
}
