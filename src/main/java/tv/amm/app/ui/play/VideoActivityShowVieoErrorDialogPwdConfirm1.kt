/*
 * Callback with no arguments that does nothing.
 */
package tv.amm.app.ui.play

internal class VideoActivityShowVieoErrorDialogPwdConfirm1() : () -> Unit {
    override fun invoke() {

    }
}
