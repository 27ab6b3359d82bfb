/*
 * Callback that takes an Int code and does nothing with it.
 */
package tv.amm.app.ui.play

internal class VideoActivityIniCommentViwe5Lambda1() : (Int) -> Unit {
    override fun invoke(code: Int) {
    }
}
