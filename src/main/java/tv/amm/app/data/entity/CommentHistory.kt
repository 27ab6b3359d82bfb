/*
 * Describes one comment-history record, with nullable data fields and mutable flags that default
 * to false or -1.
 */
package tv.amm.app.data.entity

/**
 * ticketPrice and ifPay have no defaults, so callers must pass them, even as null.
 */
data class CommentHistory(
    val addTime: Long?,
    val content: String?,
    val cover: String?,
    val dataId: Long?,
    val id: Long?,
    val moduleName: String?,
    val jumpAddress: String?,
    val remarks: String?,
    val title: String?,
    val userId: Long?,
    var checkShow: Boolean=false,
    var select: Boolean=false,
    var tag: Int = -1,
    var ticketPrice:Int?,
    var ifPay:Int?,
)
