/*
 * Pairs a program id with a reservation module name, both immutable.
 */
package tv.amm.app.data.entity

data class DeReservation(
    val programId:Long,//节目id
    val moduleName:String//预约模块名称
)
