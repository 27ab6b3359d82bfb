/*
 * Stateless callback that does nothing, for slots requiring a no-argument action.
 */
package tv.amm.app.ui.chat

object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
