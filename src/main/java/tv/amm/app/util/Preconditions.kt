/*
 * Hands any value, null included, straight back to its caller unchanged.
 */
package tv.amm.app.util

object Preconditions {

    public fun <T> checkNotNull(reference: T): T {
        return reference
    }
}
