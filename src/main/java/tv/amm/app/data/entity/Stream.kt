/*
 * Pairs a stream URL with a definition code, which getDefinitionName maps to a display label.
 */
package tv.amm.app.data.entity

import java.io.Serializable

data class Stream(
    val playURL: String,
    val definition: String
) : Serializable {

    /**
     * Codes not listed here return an empty string.
     */
    fun getDefinitionName(): String = when (definition) {
        "4K" -> "4K"
        "2K" -> "2K"
        "OD" -> "原画"
        "HD" -> "超清"
        "FD" -> "流畅"
        "SD" -> "高清"
        "LD" -> "标清"
        else -> ""
    }
}
