/*
 * Share listener that reports the share to the view model under the module name for the activity's
 * playType. It then bumps the local shareNum three seconds later, provided the share view can
 * still be found.
 */
package tv.amm.app.ui.play

import android.widget.TextView
import tv.amm.app.R

internal class VideoActivityIniCommentViwe5Listener(private val activity: VideoActivity) : ShareDialog.OnShareListener {
    override fun share() {
        // Same playType-to-module mapping as the comment fragment. 2, and any other unlisted
        // value, falls through to "movie".
        val type = when (activity.playType) {
            0 -> "live"
            1 -> "drama"
            3 -> "variety"
            4 -> "cms"
            5 -> "shortVideo"
            6 -> "works"
            else -> {
                "movie"
            }
        }
        activity.mViewModel?.evaluateShare(type, activity.videoDetailVo?.id)
        activity.findViewById<TextView>(R.id.share).let { share ->
            // Count the share locally once the view is still there after the delay
            share.postDelayed({
                // Looking the view up again after the delay keeps the counter from changing once
                // the activity's layout no longer holds it.
                if (activity.findViewById<TextView?>(R.id.share) != null) {
                    activity.videoDetailVo?.shareNum = activity.videoDetailVo?.shareNum!! + 1
                }
            }, 3000)
        }
    }
}
