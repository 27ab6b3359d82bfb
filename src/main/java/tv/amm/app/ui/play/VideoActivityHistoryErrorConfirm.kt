/*
 * Callback that restarts playback from the activity's saved video detail, and does nothing when
 * none is saved.
 */
package tv.amm.app.ui.play

internal class VideoActivityHistoryErrorConfirm(private val activity: VideoActivity) : () -> Unit {
    override fun invoke() {
        activity.saveVideoDetail?.let { activity.startPlayWithDetailInfo(it) }
    }
}
