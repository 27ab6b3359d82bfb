/*
 * Hides the follow tip layout qf_lay once its fade animation finishes.
 */
package tv.amm.app.ui.live

import android.animation.Animator
import android.view.View
import android.widget.LinearLayout
import tv.amm.app.R

class LiveFragmentFollowTipFadeListener(private val liveFragment: LiveFragment) : Animator.AnimatorListener {
  override fun onAnimationEnd(p0: Animator) {
    // A cancelled animator still reaches onAnimationEnd, so the layout is hidden in that case too.
    liveFragment.requireView().findViewById<LinearLayout>(R.id.qf_lay).visibility = View.GONE
  }

  override fun onAnimationCancel(p0: Animator) {
  }

  override fun onAnimationRepeat(p0: Animator) {
  }

  override fun onAnimationStart(p0: Animator) {
  }
}
