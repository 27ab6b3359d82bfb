/*
 * Runs the observer only when a non-null response arrives, whatever its code.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs

class SaveLotterySettingCallback(private val observer: () -> Unit) : (BaseRs?) -> Unit {
    override fun invoke(rs: BaseRs?) {
        if (null != rs) {
            observer()
        }
    }
}
