/*
 * Marks the current video as liked: it switches the like button's top icon to the lit thumb, sets
 * isLike, adds one to likeNum and shows the new count. With no videoDetailVo the label reads
 * "null".
 */
package tv.amm.app.ui.play

import android.widget.TextView
import tv.amm.app.R

internal class VideoActivityIniCommentViwe2Like1(private val activity: VideoActivity) : () -> Unit {
    override fun invoke() {
        activity.findViewById<TextView>(R.id.like).setCompoundDrawablesWithIntrinsicBounds(
            null, activity.resources.getDrawable(R.drawable.icon_thumb_up_light), null, null
        )
        activity.videoDetailVo?.isLike = true
        activity.videoDetailVo?.likeNum = activity.videoDetailVo?.likeNum?.plus(1)
        activity.findViewById<TextView>(R.id.like).text = activity.videoDetailVo?.likeNum.toString()

    }
}
