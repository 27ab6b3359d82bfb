/*
 * Non-null topic id and tag, with mutable focus and index.
 */
package tv.amm.app.data.entity

data class Topic(
    val topicId: Long, val topicTag: String, var focus:Boolean,var index:Int
)
