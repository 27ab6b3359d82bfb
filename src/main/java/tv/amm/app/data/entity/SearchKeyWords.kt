/*
 * Holds one keyword with its numeric id, group code and language code.
 */
package tv.amm.app.data.entity

data class SearchKeyWords(
    val id: Long,
    val groupCode: String,
    val name: String,
    val langCode: String
)
