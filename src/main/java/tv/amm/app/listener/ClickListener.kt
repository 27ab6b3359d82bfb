/*
 * A callback with no arguments, for a click that carries no data.
 */
package tv.amm.app.listener

interface ClickListener {
    fun onClick()
}
