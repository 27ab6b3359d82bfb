/*
 * Pairs a nullable masonry value with a mutable focus flag, default false.
 */
package tv.amm.app.data.entity

data class TicketsBean(
    val masonry:Long?,
    var focus:Boolean=false
)
