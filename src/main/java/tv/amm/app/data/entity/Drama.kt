package tv.amm.app.data.entity

import java.io.Serializable

/**
 * 短剧信息(剧)
 */
data class Drama(
    val addTime: Long,
    val dramaId: Long,
    val id: Long,
    val isVip: Long,
    val sourceType: Int, // 0 短剧 10三方视频内容
    val state: Long,
    val synopsis: String,
    val tally: Long,
    val title: String,
    val hotNum: String?, //播放量
    val videoId: String,
    var focus: Boolean,
    var collect: Boolean,
    var ticketPrice: Int, //剧默认单价,
    val cover:String?,
    val dataCode:String?,
    val dataId:Long?,
    val dataType:String?,
    val explain:String?,
    val isTop:Boolean?,
    val jumpAddress:String?,
    val subtitle:String?,
) : Serializable {

}
