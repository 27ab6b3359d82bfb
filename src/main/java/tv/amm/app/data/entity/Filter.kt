package tv.amm.app.data.entity

/**
 * 筛选
 */
data class Filter(
        val id: Long,
        val typecode: String,
        val typename: String,
        val groupId: Long
)
