/*
 * Pairs a Video with an Int position in one immutable value.
 */
package tv.amm.app.data.entity

data class Operation(val position : Int, val video: Video)
