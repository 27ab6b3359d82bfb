package tv.amm.app.data.entity

/**
 * Every property is a var and part of the generated equals, hashCode and copy, lists included, so
 * changing a field after using an instance as a set element or map key makes it hard to find. Only
 * city, goLiveId and metaValue may be null. Both likeList and rewardList hold Like items.
 * readPeopleNum is Int while the other counts are Long.
 */
data class Dynamic(var account: String,      //account string 用户账号
        var auth: Int,      //auth integer 认证状态
        var myTop: Int,      //myTop integer 置顶
        var avatar: String,      //avatar string 用户头像
        var canComment: Boolean,      //canComment boolean 是否可以评论
        var canLike: Boolean,      //canLike boolean 是否可以点赞
        var canShare: Boolean,      //canShare boolean 是否可以分享
        var city: String?,      //city string 定位城市
        var commentNum: Long,      //commentNum integer
        var commentPersonNum: String,      //commentPersonNum string
        var content: String,      //content string 文章内容
        var cover: String,      //cover string 封面图片
        var dynamicId: String,      //dynamicId string 动态ID
        var expiryTime: String,      //expiryTime string 失效时间
        var followState: Int,      //followState integer 关注状态
        var goLiveId: String?,      //goLiveId string 转播聊天室
        var identify: Identity,
        var isAnchor: String,      //isAnchor string 是否是主播标识
        var isConnect: String,      //isConnect string 是否开启连麦
        var level: String,      //level string 主播等级
        var like: Boolean,      //like boolean
        var likeList: List<Like>,
        var likeNum: Long,      //likeNum integer
        var location: String,      //location string 地理位置
        var metaValue: String?,      //metaValue string 金额
        var nickname: String,      //nickname string 用户昵称
        var readNum: Long,      //readNum integer   阅读量
        var readPeopleNum: Int,      //readPeopleNum integer   读者人数
        var role: String,      //role string 用户角色
        var roleName: String,      //roleName string
        var sex: Int,      //sex integer   性别
        var shareNum: Long,      //shareNum integer
        var shareUrl: String,      //shareUrl string
        var signature: String,      //signature string   个性签名
        var title: String,      //title string 动态标题
        var userId: String,      //userId string 用户ID
        var typeCode: String,      //typeCode string
       var addTime: Long,
       var examine: Int,
       var failureReason: String,
       var rewardList: List<Like>)
