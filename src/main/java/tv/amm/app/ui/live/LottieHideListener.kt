/*
 * Limits a Lottie animation to one pass by pausing and hiding the view at its first repeat; the
 * other callbacks do nothing.
 */
package tv.amm.app.ui.live

import android.animation.Animator
import android.view.View

import com.airbnb.lottie.LottieAnimationView

internal class LottieHideListener(private val view: LottieAnimationView) : Animator.AnimatorListener{
    override fun onAnimationRepeat(p0: Animator) {
        view.pauseAnimation()
        // GONE also frees the view's layout space.
        view.visibility = View.GONE
    }

    override fun onAnimationEnd(p0: Animator) {
    }

    override fun onAnimationCancel(p0: Animator) {
    }

    override fun onAnimationStart(p0: Animator) {
    }

}
