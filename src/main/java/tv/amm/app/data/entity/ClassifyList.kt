/*
 * One classification with its names, sort value and the LiveType list it holds.
 */
package tv.amm.app.data.entity

data class ClassifyList (
        val id: Int,
        val classifyCode: String,
        val classifyNameLangKey: String,
        val classifyName: String,
        val sorts: Int,
        val resultLive: List<LiveType>
)
