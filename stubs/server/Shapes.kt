// Stand-in for the app's API server: the non-null text, list and object fields of each reply entity,
// filled with empty values when a record lacks them (Gson leaves missing Kotlin non-null fields null).
package stubs.server

val shapes: Map<String, List<String>> = mapOf(
        "Actor" to "description moduleName pic realName roleName",
        "ApplyConnectBean" to "account avatar isAnchor level nickname pushUrl reason replayUrl roleName signature",
        "Area" to "areaCode city cityEn country countryCode countryEn ip isp latitude longitude province provinceEn",
        "BannerBean" to "advCode imgUrl position subtitle title",
        "Charge" to "product_id order_sn",
        "ClassifyList" to "classifyCode classifyNameLangKey classifyName resultLive[]",
        "Comment" to "account avatar content nickname roleName signature",
        "Configuration" to "image_server server_ip h5_server updateMsg appCode appSize weixinClientId",
        "Danma" to "account",
        "DateTopBean" to "strDate strYears strMonth strDay strWeek",
        "Drama" to "synopsis title videoId",
        "Dynamic" to "account avatar commentPersonNum content cover dynamicId expiryTime identify:Identity isAnchor isConnect level likeList[] location nickname role roleName shareUrl signature title userId typeCode failureReason rewardList[]",
        "Filter" to "typecode typename",
        "FilterTag" to "typegroupcode typegroupname dictionaryDataList[]",
        "Friend" to "accId account nickname avatar",
        "FriendList" to "latelyShareFriendList[] latelyChatFriendList[] friendList[]",
        "GiftGroup" to "id",
        "GroupCode" to "code label",
        "Home" to "title icon playerType showStyle list[] bannerBean[] themeCode",
        "IM" to "rtcPlayUrl rtcPushUrl newsType materialId linkUrl prePlayPicture",
        "Identity" to "id userId name enterpriseName region regionCode industry occupation addTime updateTime",
        "Like" to "account avatar identify:Identity isAnchor isConnect level nickname role roleName sex signature userId",
        "LiveRemindBean" to "userFollowList[]",
        "LiveType" to "liveCode liveName",
        "LiveUser" to "account avatar",
        "Login" to "access_token token_type refresh_token expires_in scope areaCode",
        "MsgDetailBean" to "account avatar comment dataId dataType fromAccid id level moduleId moduleName msgBody msgKey msgSeq nickname objectUserId personDataType releaseAvatar roleName sendRoleType signature toAccid toId type userId",
        "News" to "cmsId addTime description title userId platform url isEnable labels[] likeNum commentNum cover top readNum id collect sorts categoryId status",
        "NewsLabel" to "icon id name sort state",
        "PayVideoResultBean" to "playerName validity",
        "PlayHistory" to "playId",
        "PlayAds" to "playAuth playBeforeAdv playBeforeAdvUrl suspendAdv suspendAdvUrl",
        "Player" to "cover account videoId nickname",
        "ProgramBean" to "account liveCode liveCodeName liveCover liveTitle avatar nickname topicName",
        "QuickList" to "id sorts words",
        "RTCBean" to "rtcPlayUrl rtcPushUrl",
        "RoomInfo" to "videoId rtcPlayUrl historyAddress materialId jumpAddress prePlayPicture",
        "SearchKeyWords" to "groupCode name langCode",
        "ServerMsg" to "promptType",
        "Stream" to "playURL definition",
        "Tag" to "moduleName name",
        "Topic" to "topicTag",
        "TvWeek" to "format name",
        "Upload" to "typeCode",
        "UrlBean" to "url",
        "User" to "token account avatar inviteCode nickname nickName realName roleName",
        "Video" to "account videoId playAuth synopsis playAddress shareUrl playerType",
        "VideoDetailVo" to "videoId tips playBeforeAdv playBeforeAdvUrl suspendAdv suspendAdvUrl",
        "VideoOrderBean" to "addTime groupId id moduleName payDiamond playerId playerName userId validity cover",
).mapValues { it.value.split(" ") }

/** A copy of [data] with every missing non-null field of entity [name] set to "", [] or a filled object. */
fun shape(name: String, data: Map<String, Any?>): M {
    val out: M = LinkedHashMap(data)
    for (f in shapes[name] ?: emptyList()) {
        when {
            f.endsWith("[]") -> out.putIfAbsent(f.dropLast(2), ArrayList<Any>())
            ':' in f -> f.split(':').let { (k, t) -> if (out[k] == null) out[k] = shape(t, emptyMap()) }
            else -> if (out[f] == null) out[f] = ""
        }
    }
    return out
}

fun shapeAll(name: String, list: List<Map<String, Any?>>): List<M> = list.map { shape(name, it) }
