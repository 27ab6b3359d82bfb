package tv.amm.app.data.entity

import java.util.ArrayList

/**
 * 筛选分组
 */
data class FilterTag(
        val id: Long,
        val typegroupcode: String,
        val typegroupname: String,
        val dictionaryDataList: ArrayList<Filter>
)
