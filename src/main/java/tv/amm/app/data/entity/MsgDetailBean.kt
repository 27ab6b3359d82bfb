/*
 * Holds one message-detail record as a mutable data class. Its constructor takes every field with
 * no defaults, so callers must pass all of them. Kotlin derives equals, hashCode, copy and
 * toString from all these properties.
 */
package tv.amm.app.data.entity

/**
 * Only identify, jumpAddress, msgTime, replyComment and title accept null; every other field must
 * be given a non-null value.
 */
data class MsgDetailBean(
    var account: String, var avatar: String, var comment: String, var dataId: String,
    var dataType: String, var del: Int, var fromAccid: String, var id: String,
    var identify: Identity?, var isAnchor: Int, var isConnect: Int, var issuer: Boolean,
    var jumpAddress: String?, var level: String, var moduleId: String, var moduleName: String,
    var msgBody: String, var msgKey: String, var msgSeq: String, var msgTime: Long?,
    var nickname: String, var objectDel: Int, var objectUserId: String, var personDataId: Long,
    var personDataType: String, var readingStatus: Int, var releaseAvatar: String,
    var replyComment: String?, var role: Int, var roleName: String, var sendRoleType: String,
    var sex: Int, var signature: String, var title: String?, var toAccid: String,
    var toId: String, var type: String, var userId: String
)
