/*
 * Callback that takes an Int and does nothing with it.
 */
package tv.amm.app.ui.play

internal class VideoActivityMyShowMoreClickListenerShowMore1() : (Int) -> Unit {
    override fun invoke(cur: Int) {
    }
}
