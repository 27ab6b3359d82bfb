/*
 * Holds one banner's display, size and ordering fields as read-only values that compare by
 * content.
 */
package tv.amm.app.data.entity

/**
 * Only linkUrl and jumpAddress may be null.
 */
data class Banner(
    val advCode: String,
    val advId: Long,
    val height: Long,
    val imgUrl: String,
    val isShow: Long,
    val linkUrl: String?,
    val jumpAddress: String?,
    val position: String,
    val sorts: Long,
    val subtitle: String,
    val title: String,
    val width: Long,
    val carouselTime: Int
)
