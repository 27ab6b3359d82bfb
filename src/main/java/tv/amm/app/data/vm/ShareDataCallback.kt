/*
 * Shared callback that takes a ShearBean and does nothing when invoked.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.entity.ShearBean

val shareDataCallback: (ShearBean) -> Unit = { }
