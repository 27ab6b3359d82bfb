package tv.amm.app.data.entity

import java.io.Serializable

/**
 * 评论、回复
 */
data class Comment(
    val account: String,
    val addTime: Long,
    val avatar: String,
    val content: String,
    val dislike: Boolean,
    val dislikeNum: Long,
    val id: Long,
    val level: Long, //       等级
    var like: Boolean, // 点赞
    var likeNum: Long, // 赞数量
    var nickname: String, // 名称
    var replyNum: Long, //评论数
    var initialReplyNum: Long, //记录一个初始数
    var role: Long,
    val roleName: String,
    val sex: Long,
    val signature: String,
    val userId: Long,
    val replyContent: String?,
    val replyUserId: Long?,
    val replyNickname: String?,
    var identify: Identity?,
    var release: Boolean,
    var issuer: Boolean,
    var replyData: ArrayList<Comment>?,
    //回复是否拉取完毕
    var replayListIsEnd: Boolean?,
    //是否清空回复列表
    var clearReplyData: Boolean?,
):Serializable
