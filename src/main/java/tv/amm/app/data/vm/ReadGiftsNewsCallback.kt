/*
 * Wraps a no-argument block as a response callback that ignores the response.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs

class ReadGiftsNewsCallback(private val block: () -> Unit) : (BaseRs?) -> Unit {
    override fun invoke(p1: BaseRs?) {
        block()
    }
}
