/*
 * Holds one news label with string fields, an optional colour or colour list, and an integer
 * direction.
 */
package tv.amm.app.data.entity

data class NewsLabel(
        var icon: String,
        var id: String,
        var name: String,
        var sort: String,
        var state: String,
        val backgroundColor: String?,
        //背景渐变色
        val backgroundColors: ArrayList<String>?,
        //渐变色方向
        val backgroundDirection: Int
)
