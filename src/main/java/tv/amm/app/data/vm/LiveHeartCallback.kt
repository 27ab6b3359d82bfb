/*
 * A callable object that takes a possibly null BaseRs and returns nothing.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs

object LiveHeartCallback {
    operator fun invoke(rs: BaseRs?) {
    }
}
