/*
 * When the animation ends, advances access progress, maps the fragment's accumulated distance to a
 * flingState value, then clears the distance.
 */
package tv.amm.app.ui.live

import android.animation.Animator

internal class FlingAnimatorListener(private val fragment: LiveFragment) : Animator.AnimatorListener {
    override fun onAnimationRepeat(p0: Animator) {
    }

    override fun onAnimationEnd(p0: Animator) {
        fragment.addAccessProgress()
        // Above 300 gives 0 and below -300 gives 1; for example, 120 leaves flingState unchanged.
        if (fragment.mDistance > 300) {
            fragment.mViewModel.flingState.value = 0
        } else if (fragment.mDistance < -300) {
            fragment.mViewModel.flingState.value = 1
        }
        fragment.mDistance = 0
    }

    override fun onAnimationCancel(p0: Animator) {
    }

    override fun onAnimationStart(p0: Animator) {
    }

}
