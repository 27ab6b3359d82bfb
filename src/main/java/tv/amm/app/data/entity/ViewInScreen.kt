/*
 * Pairs a Video with integer x, y, width and height values.
 */
package tv.amm.app.data.entity

data class ViewInScreen(
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
    val video: Video
)
