/*
 * A handler that takes a BaseRs result and does nothing with it.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs

internal val addWatchDurationCallback: (BaseRs) -> Unit = {}
