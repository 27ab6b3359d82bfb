/*
 * Callback that closes the fragment's current dialog, if any, when invoked.
 */
package tv.amm.app.ui.live

internal class LotteryDialogDismissAction(private val fragment: LiveFragment) : () -> Unit {
    override fun invoke() {
        fragment.dialog?.dismiss()
    }
}
