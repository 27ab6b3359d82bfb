/*
 * A callback that does nothing, for dialog buttons that need no action.
 */
package tv.amm.app.ui.live

internal object PasswordErrorDialogNoOpAction : () -> Unit {
    override fun invoke() {
    }
}
