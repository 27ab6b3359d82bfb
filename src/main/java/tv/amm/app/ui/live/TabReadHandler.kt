/*
 * Marks one tab as read by zeroing isNewGift and redrawing the whole adapter.
 */
package tv.amm.app.ui.live

import tv.amm.app.data.entity.Focus

internal class TabReadHandler(private val focus: Focus<String>, private val adapter: TabAdapter) : () -> Unit {
    override fun invoke() {
        focus.isNewGift = 0
        adapter.notifyDataSetChanged()
    }
}
