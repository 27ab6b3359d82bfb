/*
 * Records one accessed item by module and target id, with progress and time.
 */
package tv.amm.app.data.entity

data class ItemHistory(val accessProgress:Long,val accessTime:Long,
                       val moduleName:String,
                       val targetId: Long)
