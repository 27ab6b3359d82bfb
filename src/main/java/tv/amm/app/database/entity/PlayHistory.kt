/*
 * One play-history record; Room maps each constructor property to a column of the same name, with
 * id as the primary key.
 */
package tv.amm.app.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class PlayHistory(
    @ColumnInfo(name = "playId")
    val playId: String,
    @ColumnInfo(name = "dataId")
    val dataId: Long? = null,
    @ColumnInfo(name = "groupId")
    val groupId: Long? = null,
    @ColumnInfo(name = "type")
    val type: String? = null,
    @ColumnInfo(name = "cover")
    val cover: String? = null,
    @ColumnInfo(name = "accessProgress")
    val accessProgress: Long,
    val jumpAddress: String? = null,
    val accessTime: String? = null,
    val title: String? = null,
    val resField: String? = null,
    val addTime: Long? = null,
    val remarks: Long? = null,
    @PrimaryKey
    val id: Long? = null,
    var checkShow: Boolean = false,
    var select: Boolean = false,
    var tag: Int = -1,
    var content: String? = null,
    var ticketPrice:Int? = 0,
    var ifPay:Int? = 0
)
