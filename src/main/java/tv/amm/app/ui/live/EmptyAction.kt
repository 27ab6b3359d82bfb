/*
 * No-op callback for places that need a () -> Unit.
 */
package tv.amm.app.ui.live

internal object EmptyAction : () -> Unit {
    override fun invoke() {

    }
}
