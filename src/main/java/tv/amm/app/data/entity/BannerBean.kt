/*
 * Immutable value for one banner advert: image and size, visibility flag, sort order, rotation
 * time, and optional H5 or in-app jump targets.
 */
package tv.amm.app.data.entity

data class BannerBean(
        val advCode: String,
        val advId: Long,
        val height: Long,
        val imgUrl: String,
        val isShow: Long,
        val linkUrl: String?, //H5跳转路径
        val jumpAddress: String?, //app 跳转类型
        val position: String,
        val sorts: Long,
        val subtitle: String,
        val title: String,
        val width: Long,
        val carouselTime: Int  // banner 切换时间
)
