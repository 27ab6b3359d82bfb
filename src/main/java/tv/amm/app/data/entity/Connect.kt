package tv.amm.app.data.entity

/**
 *  直播推流实体类
 */
class Connect(
    val account: String,
    val rtcPlayUrl: String,
    val streamId: String,
    val userId: String,
    val nickname: String,
    val isAnchor: Int // 是否主播的一方
)
