/*
 * Animator listener that sets the ry_select layout to GONE when the animation ends. Repeat, cancel
 * and start do nothing.
 */
package tv.amm.app.ui.play

import android.animation.Animator
import android.view.View
import android.widget.RelativeLayout
import tv.amm.app.R

internal class VideoActivityInitView9Animator1(private val activity: VideoActivity) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        activity.findViewById<RelativeLayout>(R.id.ry_select).visibility = View.GONE
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
