/*
 * Callback that reports whether a send succeeded, as one boolean.
 */
package tv.amm.app.ui.listener

interface SendListener {
    fun send(success: Boolean)
}
