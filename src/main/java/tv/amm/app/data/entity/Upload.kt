/*
 * Holds an Upload result in which only fileUrl may be null.
 */
package tv.amm.app.data.entity

data class Upload(
    val addTime: Long,
    val fileId: Long,
    val fileUrl: String?,
    val typeCode: String
)
