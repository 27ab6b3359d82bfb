/*
 * Wraps a Long observer so it gets sharePerNum, and skips null results.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.entity.ShearBean

internal fun evaluateShareObserver(observer: (Long) -> Unit): (ShearBean?) -> Unit {
    return {
        if (it != null) {
            observer(it.sharePerNum)
        }
    }
}
