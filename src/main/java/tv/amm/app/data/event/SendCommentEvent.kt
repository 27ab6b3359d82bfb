/*
 * Carries comment fields; commentId and replyId default to null when omitted.
 */
package tv.amm.app.data.event

data class SendCommentEvent(var messageEvent: String, var atAccount: String, var commentType: Int,var commentId:String? = null, var replyId:Long? = null)
