package tv.amm.app.data.entity

/**
 * 装载所有好友关系实体类
 */
data class FriendList(
    val latelyShareFriendList: List<Friend>,//最近分享过的人
    val latelyChatFriendList: List<Friend>,//最近聊天的人
    val friendList: List<Friend>//可分享身份
)
