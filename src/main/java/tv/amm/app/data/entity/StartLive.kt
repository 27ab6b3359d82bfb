/*
 * Holds one live broadcast as an immutable value: stream addresses, timing, audience and income
 * counters, and host profile fields, with no logic of its own.
 */
package tv.amm.app.data.entity

/**
 * Every property is nullable without a default, so each constructor call passes all of them; the
 * generated equality and copy span every field.
 */
data class StartLive(
    val account: String?,
    val audienceNum: Long?,
    val avatar: String?,
    val diffTime: Long?,
    val endTime: Long?,
    val fansNum: Long?,
    val followNum: Long?,
    val followState: Long?,
    val incomeNum: Long?,
    val isDel: Long?,
    val isHorizontal: Long?,
    val isRecommend: Long?,
    val lat: Long?,
    val level: Long?,
    val likeNum: Long?,
    val liveCode: String?,
    val liveCover: String?,
    val shareUrl: String?,
    val liveExtend: String?,
    val liveId: Long?,
    val liveTitle: String?,
    val lng: Long?,
    val nickname: String?,
    val pushUrl: String?,
    val realAudience: Long?,
    val replayUrl: String?,
    val tips: String?,
    val role: Long?,
    val roleName: String?,
    val sex: Long?,
    val signature: String?,
    val sorts: Long?,
    val startTime: Long?,
    val status: Long?,
    val topicId: Long?,
    val totalTicket: Long?,
    val topicTag: String?,
    val userId: Long?
)
