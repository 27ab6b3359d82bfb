/*
 * Undoes a like: it switches the like button's top icon to the gray thumb, clears isLike,
 * subtracts one from likeNum and shows the new count. With no videoDetailVo the label reads
 * "null".
 */
package tv.amm.app.ui.play

import android.widget.TextView
import tv.amm.app.R

internal class VideoActivityIniCommentViwe2Like2(private val activity: VideoActivity) : () -> Unit {
    override fun invoke() {
        activity.findViewById<TextView>(R.id.like).setCompoundDrawablesWithIntrinsicBounds(
            null, activity.resources.getDrawable(R.drawable.icon_thumb_up_gray), null, null
        )
        activity.videoDetailVo?.isLike = false
        activity.videoDetailVo?.likeNum = activity.videoDetailVo?.likeNum?.minus(1)
        activity.findViewById<TextView>(R.id.like).text = activity.videoDetailVo?.likeNum.toString()
    }
}
