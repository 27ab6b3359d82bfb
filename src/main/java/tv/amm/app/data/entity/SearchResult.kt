/*
 * Holds one search hit; every field is nullable, so readers must handle missing values.
 */
package tv.amm.app.data.entity

data class SearchResult(
    val cover: String?,
    val jumpAddress: String?,
    val info: ArrayList<String>?,
    val score: String?,
    val title: String?
)
