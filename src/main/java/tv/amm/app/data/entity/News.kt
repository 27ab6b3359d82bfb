/*
 * Holds one news item whose counts, flags and time are all stored as strings, plus a list of
 * NewsLabel entries.
 */
package tv.amm.app.data.entity

/**
 * Only jumpAddress is nullable; all other fields are required.
 */
data class News(
        var cmsId: String,
        var addTime: String,
        var description: String,
        var title: String,
        var userId: String,
        var platform: String,
        var url: String,
        var isEnable:String,
        var labels: ArrayList<NewsLabel>,
        var likeNum:String,
        var commentNum:String,
        var cover:String,
        var top:String,
        var readNum:String,
        var id:String,
        var collect:String,
        var sorts:String,
        var categoryId:String,
        var status:String,
        var jumpAddress:String?
)
