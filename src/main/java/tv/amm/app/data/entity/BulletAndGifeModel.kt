package tv.amm.app.data.entity

import com.opensource.svgaplayer.SVGADrawable

/*
 *    Desc： 弹幕和动画合體
 */
data class BulletAndGifeModel(
        val svgaDrawable: SVGADrawable,
        val bullet: IM
)
