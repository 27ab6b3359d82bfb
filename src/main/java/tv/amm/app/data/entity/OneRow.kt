package tv.amm.app.data.entity

import androidx.annotation.Keep

@Keep
data class OneRow(
    val cover: String,//        封面（类型为分类时必传，其他类型可不传）
    val dataCode: String?,//    返回数据id
    val dataId: Int,//        分类跳转电影时 传分类id
    val dataType: String,//      常量获取接口传dataId     分类id后 dataType 传 type
    val explain: String?,//    显示说明
    val jumpAddress: String?,//       跳转电影传电影ID
    val subtitle: String,//    副标题内容
    val title: String //        标题内容
)
