// Stand-in for the app's API server: home feeds, videos and episodes, comments, likes, favourites, history,
// danmaku, search, news, purchases, programs and reservations.
package stubs.server

import com.google.gson.JsonParser

val vodModules = setOf("player", "movie", "drama", "variety", "works", "shortVideo", "cms")
fun norm(mod: String?): String = if (mod == null || mod in vodModules) "player" else mod
fun key(mod: String?, id: Any?): String = "${norm(mod)}|$id"

fun Backend.liked(acc: String?, k: String) = acc != null && "$acc|$k" in likes
fun Backend.likeCount(k: String) = likes.count { it.substringAfter('|') == k }
fun Backend.commentCount(k: String) = comments.count { it["key"] == k && it["commentId"] == null }
fun Backend.collected(acc: String?, k: String) = collects.any { it["account"] == acc && "${it["moduleName"]}|${it["objectId"]}" == k }

@Suppress("UNCHECKED_CAST")
fun eps(v: M): List<M> = (v["episodes"] as? List<M>) ?: emptyList()

/** The video (group) and episode for an id that names either. */
fun Backend.findVideo(id: String?): Pair<M, M> {
    for (v in videos) {
        if (v.s("id") == id) return v to eps(v).first()
        eps(v).firstOrNull { it.s("id") == id }?.let { return v to it }
    }
    throw Fail(2, "no such video")
}

fun jump(v: M, ep: M? = null): String {
    val t = v.s("type")
    return "amm://app/$t/detail?type=$t&dataId=${(ep ?: eps(v).first()).s("id")}&groupId=${v.s("id")}"
}

/** The video and its episode that play [vid], if any. */
fun Backend.episodeOf(vid: String?) = videos.flatMap { v -> eps(v).map { v to it } }.firstOrNull { it.second.s("videoId") == vid }

/** Where episode [ep] streams in [format], [seconds] long; the player and casting stand-ins read its length from the duration parameter. */
fun Backend.mediaUrl(ep: M, format: String = "mp4", seconds: Long = ep.l("duration")) = "${base}media/${ep.s("videoId")}.$format?duration=$seconds"

/** Local midnight of the last day (yyyy-MM-dd) on which order [o] may be watched. */
fun validityDay(o: M): Long = java.text.SimpleDateFormat("yyyy-MM-dd").parse(o.s("validity")).time

/** The day (yyyy-MM-dd) on which program [p] starts. */
fun programDay(p: M): String = java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date(p.l("reservationStartTime")))

/** The share page of [v]'s episode [ep], which a feed item and the detail both carry. */
fun Backend.shareUrl(v: M, ep: M) = "${base}share/${v.s("type")}/${ep.s("id")}.html"

fun Backend.bought(acc: String?, v: M) = v.i("ifPay") == 0 || orders.any { it["account"] == acc && it.s("groupId") == v.s("id") }

fun Backend.videoItem(v: M, viewer: String?): M {
    val k = key(v.s("type"), v.s("id"))
    return shape("Video", v.filterKeys { it != "episodes" && it != "actors" } + m(
        "dataId" to v.l("id"), "dataType" to v.s("type"), "dataCode" to v.s("type"), "jumpAddress" to jump(v), "playerType" to v.s("type"),
        "videoId" to eps(v).first().s("videoId"), "nickname" to user(v.s("account"))?.s("nickname"), "ticketPrice" to v.i("payDiamond"),
        "playAddress" to mediaUrl(eps(v).first()),
        "like" to liked(viewer, k), "likeNum" to likeCount(k), "commentNum" to commentCount(k), "collect" to collected(viewer, k),
        "shareNum" to (shares[k] ?: 0), "airTime" to stamp(v.l("airTime")), "reservationNum" to reserves.count { it.s("programId") == v.s("id") && it["moduleName"] == "player" },
        "reservation" to reserves.any { it["account"] == viewer && it.s("programId") == v.s("id") && it["moduleName"] == "player" },
        "shareUrl" to shareUrl(v, eps(v).first())
    ))
}

fun Backend.drama(v: M, ep: M, viewer: String?): M = shape("Drama", m(
    "id" to ep.l("id"), "dramaId" to v.l("id"), "title" to ep.s("title"), "tally" to eps(v).indexOf(ep) + 1, "videoId" to ep.s("videoId"), "synopsis" to v.s("synopsis"),
    "cover" to (ep["cover"] ?: v["cover"]), "dataId" to ep.l("id"), "dataType" to v.s("type"), "jumpAddress" to jump(v, ep),
    "subtitle" to v.s("subtitle"), "ticketPrice" to v.i("payDiamond"), "hotNum" to v.s("hotNum"), "addTime" to v.l("addTime"), "dataCode" to v.s("type"),
    "collect" to collected(viewer, key(v.s("type"), ep.s("id"))), "state" to 1, "sourceType" to 0
))

fun Backend.detail(v: M, ep: M, viewer: String?): M {
    val k = key(v.s("type"), ep.s("id"))
    val buy = orders.firstOrNull { it["account"] == viewer && it.s("groupId") == v.s("id") }
    // Where the viewer last was in this title: the episode and the second to resume at.
    val last = history.filter { it["account"] == viewer && runCatching { findVideo(it.s("targetId")).first === v }.getOrDefault(false) }.maxByOrNull { it.l("accessTime") }
    return shape("VideoDetailVo", m(
        "id" to ep.l("id"), "groupId" to v.l("id"), "title" to ep.s("title"), "groupTitle" to v.s("title"), "cover" to v.s("cover"),
        "synopsis" to v.s("synopsis"), "subtitle" to v.s("subtitle"), "explain" to v.s("explain"), "videoId" to ep.s("videoId"),
        "areaId" to v.s("areaId"), "movieType" to v.s("type"), "dramaType" to v.s("type"), "releaseDate" to v.s("year"),
        "score" to (scores.filterKeys { it.substringAfter('|') == k }.values.takeIf { it.isNotEmpty() }?.average()?.toLong() ?: v.l("score")),
        "hotNum" to v.l("hotNum"), "gather" to v["gather"], "likeNum" to likeCount(k), "isLike" to liked(viewer, k), "isCollect" to collected(viewer, k),
        "commentNum" to commentCount(k), "shareNum" to (shares[k] ?: 0), "jumpAddress" to jump(v, ep), "shareUrl" to shareUrl(v, ep),
        "groupList" to eps(v).map { drama(v, it, viewer) }, "highlightsList" to ArrayList<M>(),
        "guessYouLikeList" to videos.filter { it !== v && it["type"] == v["type"] }.take(10).map { drama(it, eps(it).first(), viewer) },
        "finalTotal" to eps(v).size, "isHorizontal" to 1, "ticketPrice" to v.i("payDiamond"), "ifPay" to v.i("ifPay"),
        "advType" to v.i("advType"), "playBeforeAdv" to v["playBeforeAdv"], "playBeforeAdvUrl" to v["playBeforeAdvUrl"], "playBeforeForeNum" to v.i("playBeforeForeNum"),
        "suspendAdv" to v["suspendAdv"], "suspendAdvUrl" to v["suspendAdvUrl"],
        "historyAddress" to last?.let { h -> findVideo(h.s("targetId")).let { (_, e) -> "${jump(v, e)}&accessProgress=${h.l("accessProgress") / 1000}" } },
        "tryTime" to v.i("tryTime"), "payDiamond" to v.i("payDiamond"), "payExpire" to v.i("payExpire"),
        "userIfNeedPay" to if (bought(viewer, v)) 0 else 1, "addTime" to v.l("addTime"),
        // the days left to watch a bought title, up to and including its validity day
        "viewValidity" to buy?.let { "${(validityDay(it) - now()) / 86400_000 + 1}" }
    ))
}

/** Title, cover and link of any object that can be collected, watched, bought or commented on. */
fun Backend.target(mod: String?, id: String?): M? = when (norm(mod)) {
    "player" -> runCatching { findVideo(id) }.getOrNull()?.let { (v, ep) ->
        m("title" to v.s("title"), "cover" to v.s("cover"), "jumpAddress" to jump(v, ep), "dataId" to ep.l("id"), "groupId" to v.l("id"),
            "type" to v.s("type"), "ticketPrice" to v.i("payDiamond"), "ifPay" to v.i("ifPay"), "owner" to v.s("account"), "duration" to ep.l("duration") * 1000)
    }
    "live" -> lives.firstOrNull { it.s("liveId") == id }?.let {
        m("title" to it.s("liveTitle"), "cover" to it.s("liveCover"), "jumpAddress" to "amm://app/live/detail?type=live&dataId=$id", "dataId" to it.l("liveId"),
            "type" to "live", "ticketPrice" to it.i("ticketPrice"), "ifPay" to if (it.i("ticketPrice") > 0) 1 else 0, "owner" to it.s("account"))
    }
    "dynamic" -> posts.firstOrNull { it.s("dynamicId") == id && !it.b("deleted") }?.let {
        val text = runCatching { JsonParser.parseString(it.s("content")).asJsonObject.get("content").asString }.getOrDefault(it.s("content"))
        val media = runCatching { JsonParser.parseString(it.s("metaValue")).asJsonArray[0].asJsonObject.get("url").asString }.getOrNull()
        m("title" to text.take(40), "cover" to it.s("cover"), "media" to media, "jumpAddress" to null, "dataId" to it.l("dynamicId"), "type" to "dynamic", "owner" to it.s("account"))
    }
    "news" -> list("news").firstOrNull { it.s("id") == id }?.let { m("title" to it.s("title"), "cover" to it.s("cover"), "jumpAddress" to it["jumpAddress"], "dataId" to it.l("id"), "type" to "news") }
    else -> null
}

fun Backend.commentView(c: M, viewer: String?): M {
    val id = c.s("id")
    val replies = comments.filter { it.s("commentId") == id }
    val to = comments.firstOrNull { it.s("id") == c.s("replyId") }
    val owner = target(c.s("moduleName"), c.s("objectId"))?.s("owner")
    return shape("Comment", brief(c.s("account")) + m(
        "id" to c.l("id"), "content" to c.s("content"), "addTime" to stamp(c.l("addTime")),
        "like" to liked(viewer, "comment|$id"), "likeNum" to likeCount("comment|$id"), "replyNum" to replies.size, "initialReplyNum" to replies.size,
        "replyData" to replies.take(2).map { commentView(it, viewer) }, "replayListIsEnd" to (replies.size <= 2),
        "release" to (c.s("account") == viewer), "issuer" to (c.s("account") == owner), "dislike" to false,
        "replyContent" to to?.s("content"), "replyUserId" to to?.let { user(it.s("account"))?.l("userId") }, "replyNickname" to to?.let { user(it.s("account"))?.s("nickname") }
    ))
}

fun <T> List<T>.sortedBy(r: Req, field: (T, String) -> Long): List<T> {
    val f = r.s("sorts") ?: return this
    val s = sortedBy { field(it, f) }
    return if (r.s("direction").equals("asc", true)) s else s.reversed()
}

fun Backend.program(p: M, viewer: String?): M {
    val u = user(p.s("account"))
    val t = p.l("reservationStartTime")
    val live = lives.firstOrNull { it.s("programId") == p.s("id") && it.i("status") == 1 }
    return shape("ProgramBean", p + m(
        "avatar" to u?.s("avatar"), "nickname" to u?.s("nickname"), "userId" to (u?.l("userId") ?: 0).toDouble(),
        "liveCodeName" to list("liveTypes").firstOrNull { it["liveCode"] == p["liveCode"] }?.s("liveName"),
        "topicName" to list("topics").firstOrNull { it.s("topicId") == p.s("topicId") }?.s("topicTag"),
        "reservationNum" to reserves.count { it.s("programId") == p.s("id") && it["moduleName"] == "program" },
        "isReservation" to if (reserves.any { it["account"] == viewer && it.s("programId") == p.s("id") && it["moduleName"] == "program" }) 1 else 0,
        "reservationStatus" to if (live != null) 1 else if (t > now()) 0 else 2, "liveId" to (live?.l("liveId") ?: p.l("liveId")),
        "realAudience" to (live?.let { audience(it).size } ?: 0), "createTime" to (p.l("createTime") / 1000).toInt(),
        "reservationStartTime" to stamp(t)
    ))
}

fun Backend.programOf(id: String?): M = programs.firstOrNull { it.s("id") == id && !it.b("deleted") } ?: throw Fail(2, "no such program")

fun Backend.mediaRoutes() {
    // home feeds
    on("GET /home/getLabelDataList") { r ->
        val me = r.me?.s("account")
        when (val label = r.s("labelType")) {
            "production_alliance" -> users.filter { u -> videos.any { it["account"] == u["account"] && it["type"] == "works" } }.page(r).map { u ->
                m("id" to u.s("userId"), "nickname" to u.s("nickname"), "title" to u.s("nickname"), "icon" to u.s("avatar"), "code" to u.s("account"),
                    "themeCode" to "production_alliance", "paging" to false, "isHide" to false,
                    "list" to videos.filter { it["account"] == u["account"] && it["type"] == "works" }.map { v ->
                        shape("Player", videoItem(v, me) + m("followState" to followState(me, u.s("account")), "nickname" to u.s("nickname")))
                    })
            }
            "tom_live", "live" -> {
                val on = lives.filter { it.i("status") == 1 && !it.b("hidden") && !it.b("deleted") }.map { liveItem(it, me) }
                listOf(m("title" to "Live now", "themeCode" to "live_now", "playerType" to "live", "showStyle" to "1", "list" to on),
                    m("title" to "Programs", "themeCode" to "programs", "playerType" to "live", "showStyle" to "2",
                        "list" to programs.filter { !it.b("deleted") && !it.b("hidden") && it.l("reservationStartTime") > now() }.map { p ->
                            shape("Video", program(p, me).let { m("dataId" to it["id"], "dataType" to "program", "title" to it["liveTitle"], "cover" to it["liveCover"],
                                "airTime" to it["reservationStartTime"], "account" to it["account"], "nickname" to it["nickname"], "reservationNum" to it["reservationNum"],
                                "reservation" to (it["isReservation"] == 1), "jumpAddress" to null, "ticketPrice" to it["ticketPrice"]) })
                        })
                ).filter { (it["list"] as List<*>).isNotEmpty() }.map { shape("Home", it + m("paging" to false, "isHide" to false)) }.page(r)
            }
            else -> {
                val soon = label == "come_soon"
                var vs = videos.filter { (soon && it.l("airTime") > now()) || (!soon && (label == "recommend" || it["labelType"] == label) && it.l("airTime") <= now()) }
                val params = r.s("params")?.let { p -> runCatching { gson.fromJson<Map<String, Any?>>(p, Map::class.java) }.getOrNull() }.orEmpty()
                params.forEach { (k, want) ->
                    // the home's area (homeAreaId, as /theme/list takes it) is a video's areaId
                    if (k != "sorts" && want != null && want.toString().isNotEmpty() && want != "all") vs = vs.filter { it.s(if (k == "homeAreaId") "areaId" else k) == want.toString() }
                }
                // on come_soon, sorts is a group chip's code (demandType) that selects the videos of that type, or "all"
                if (soon) list("demandType").firstOrNull { it["code"] == r.s("sorts") && it["code"] != "all" }?.let { g -> vs = vs.filter { it["type"] == g["code"] } }
                else vs = vs.sortedBy(r) { v, f -> v.l(f) }
                val theme = r.s("themeCode")
                val themes = list("themes")
                if (theme != null) {
                    listOf(shape("Home", m("title" to (themes.firstOrNull { it["code"] == theme }?.s("name") ?: theme), "themeCode" to theme, "paging" to true,
                        "playerType" to "player", "showStyle" to "1", "list" to vs.filter { it["themeCode"] == theme }.page(r).map { videoItem(it, me) })))
                } else if ((r.s("params") != null && params.keys != setOf("homeAreaId")) || soon) {
                    listOf(shape("Home", m("title" to (list("tags").firstOrNull { it["labelType"] == label }?.s("labelName") ?: label ?: ""), "themeCode" to (label ?: ""), "paging" to true, "playerType" to "player", "showStyle" to "1",
                        "list" to vs.page(r).map { videoItem(it, me) })))
                } else {
                    vs.groupBy { it.s("themeCode") }.map { (code, l) ->
                        val title = themes.firstOrNull { it["code"] == code }?.s("name") ?: code
                        shape("Home", m("title" to title, "themeCode" to code, "paging" to false, "isHide" to false, "playerType" to "player", "showStyle" to "1",
                            "morePages" to "amm://app/player/label?type=player&themeCode=$code&title=${java.net.URLEncoder.encode(title, "UTF-8").replace("+", "%20")}",
                            "list" to l.map { videoItem(it, me) }))
                    }.page(r)
                }
            }
        }
    }
    on("GET /theme/list") { r ->
        videos.filter { it["themeCode"] == r.s("themeCode") && (r.s("homeAreaId") == null || it.s("areaId") == r.s("homeAreaId")) }
            .page(r).map { videoItem(it, r.me?.s("account")) }
    }
    on("GET /player/getScreenList") { shapeAll("FilterTag", list("filters")).map { f -> f + m("dictionaryDataList" to shapeAll("Filter", f.rows("dictionaryDataList"))) } }

    // video detail and playback
    on("GET /player/getPlayerMovieDetail") { r -> findVideo(r.s("movieId")).let { (v, ep) -> detail(v, ep, r.me?.s("account")) } }
    on("GET /player/getPlayerDramaDetail,GET /player/getPlayerVarietyDetail,GET /player/getPlayerWorksDetail") { r ->
        findVideo(r.s("dramaId") ?: r.s("varietyId") ?: r.s("worksId") ?: r.s("groupId")).let { (v, ep) -> detail(v, ep, r.me?.s("account")) }
    }
    on("POST /player/cast/list") { r -> shapeAll("Actor", findVideo(r.s("targetId")).first.let { v -> v.rows("actors").map { it + m("targetId" to v.l("id"), "moduleName" to v.s("type")) } }).page(r) }
    on("GET /player/getLovelyPlayerList") { r ->
        val v = findVideo(r.s("groupId")).first
        videos.filter { it !== v }.page(r, 10).map { drama(it, eps(it).first(), r.me?.s("account")) }
    }
    on("GET /player/getMyWorksList") { r ->
        val a = r.s("account") ?: r.acc()
        videos.filter { it["account"] == a && it["type"] == "works" }.page(r).map { drama(it, eps(it).first(), r.me?.s("account")) }
    }
    on("POST /vod/listSnapshots") { r -> m("url" to "${base}img/snap/${r.s("videoId")}.png") }
    on("POST /vod/get_video_play_auth") { r ->
        val vid = r.str("videoId")
        val found = episodeOf(vid)
        val meta = found?.let { (v, ep) -> m("title" to ep.s("title"), "coverURL" to v.s("cover"), "duration" to ep.l("duration")) } ?: tvReplay(vid) ?: throw Fail(2, "no such video")
        val ads = found?.first ?: m()
        // the player stand-in reads the media's length from the playAuth, as from a media URL
        shape("PlayAds", m("playAuth" to "auth-$vid-${r.me?.s("account") ?: "guest"}?duration=${meta.l("duration")}", "advType" to ads.i("advType"), "playBeforeAdv" to ads["playBeforeAdv"],
            "playBeforeAdvUrl" to ads["playBeforeAdvUrl"], "suspendAdv" to ads["suspendAdv"], "suspendAdvUrl" to ads["suspendAdvUrl"],
            "videoMeta" to m("videoId" to vid, "status" to "Normal") + meta))
    }
    on("GET /player/stream") { r ->
        val vid = r.str("videoId"); val format = r.s("formats") ?: "mp4"
        // a viewer who hasn't bought a paid video streams its trial, where the phone's preview stops
        val url = episodeOf(vid)?.let { (v, ep) -> mediaUrl(ep, format, if (bought(r.me?.s("account"), v)) ep.l("duration") else v.l("tryTime")) }
        listOf(m("playURL" to (url ?: "${base}media/$vid.$format"), "definition" to "HD"))
    }
    on("POST /player/puy/video") { r ->
        val u = r.user()
        val v = findVideo(r.s("id")).first
        if (bought(u.s("account"), v)) throw Fail(2, "already bought")
        if (u.l("surplusDiamond") < v.l("payDiamond")) throw Fail(2202, "not enough diamonds")
        u["surplusDiamond"] = u.l("surplusDiamond") - v.l("payDiamond")
        val days = v.l("payExpire").takeIf { it > 0 } ?: 30
        val validity = java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date(now() + days * 86400_000))
        orders += m("id" to nextId(), "account" to u.s("account"), "groupId" to v.l("id"), "moduleName" to v.s("type"), "payDiamond" to v.l("payDiamond"),
            "addTime" to now(), "validity" to validity)
        m("payDiamond" to v.l("payDiamond"), "playerName" to v.s("title"), "validity" to validity)
    }
    on("GET /player/getMyPayOrder") { r ->
        val me = r.acc()
        orders.filter { it["account"] == me }.reversed().page(r, 10).map { o ->
            val v = findVideo(o.s("groupId")).first
            shape("VideoOrderBean", m("id" to o.s("id"), "addTime" to stamp(o.l("addTime")),
                "groupId" to o.s("groupId"), "moduleName" to o.s("moduleName"), "payDiamond" to o.s("payDiamond"), "playerId" to eps(v).first().s("id"),
                "playerName" to v.s("title"), "userId" to r.user().s("userId"), "validity" to stamp(validityDay(o)), "cover" to v.s("cover"), "jumpAddress" to jump(v)))
        }
    }
    on("POST /score/give") { r -> r.user(); scores["${r.acc()}|${key(r.s("moduleName"), r.s("objectId"))}"] = r.l("score"); null }

    // likes, shares, comments and replies
    on("POST /evaluate/like") { r ->
        val k = key(r.s("moduleName"), r.str("objectId"))
        val t = target(r.s("moduleName"), r.s("objectId")) ?: throw Fail(2, "no such object")
        if (likes.add("${r.acc()}|$k")) {
            likedAt["${r.acc()}|$k"] = now()
            t.s("owner").takeIf { it.isNotEmpty() }?.let { notice(it, r.acc(), "like", norm(r.s("moduleName")), r.s("objectId")) }
        }
        null
    }
    on("POST /evaluate/cancelLike") { r -> likes.remove("${r.acc()}|${key(r.s("moduleName"), r.s("objectId"))}"); null }
    on("POST /evaluate/dislike") { r -> val d = "${r.acc()}|${key(r.s("moduleName"), r.s("objectId"))}"; if (!dislikes.add(d)) dislikes.remove(d); null }
    on("POST /evaluate/share") { r ->
        val k = key(r.s("moduleName"), r.s("objectId"))
        shares[k] = (shares[k] ?: 0) + 1
        r.me?.let { me -> target(r.s("moduleName"), r.s("objectId"))?.s("owner")?.let { notice(it, me.s("account"), "share", norm(r.s("moduleName")), r.s("objectId")) } }
        r.s("userIds")?.split(",")?.mapNotNull { id -> users.firstOrNull { it.s("userId") == id }?.s("account") }?.forEach {
            lately("sharedTo", r.acc(), it); notice(it, r.acc(), "share", norm(r.s("moduleName")), r.s("objectId"))
        }
        m("sharePerNum" to (shares[k] ?: 0))
    }
    on("POST /evaluate/comment") { r ->
        val me = r.acc()
        val content = r.s("content")?.trim() ?: throw Fail(2, "empty comment")
        val t = target(r.s("moduleName"), r.s("objectId")) ?: throw Fail(2, "no such object")
        val c = m("id" to nextId(), "account" to me, "moduleName" to norm(r.s("moduleName")), "objectId" to r.s("objectId"),
            "key" to key(r.s("moduleName"), r.s("objectId")), "content" to content, "addTime" to now())
        comments += c
        val ids = m("dataId" to c.s("id"))
        t.s("owner").takeIf { it.isNotEmpty() }?.let { notice(it, me, "comment", norm(r.s("moduleName")), r.s("objectId"), content, ids) }
        r.s("altAccount")?.split(",")?.forEach { notice(it, me, "alt", norm(r.s("moduleName")), r.s("objectId"), content, ids) }
        commentView(c, me)
    }
    on("POST /evaluate/reply") { r ->
        val me = r.acc()
        val parent = comments.firstOrNull { it.s("id") == r.s("commentId") } ?: throw Fail(2, "no such comment")
        val to = comments.firstOrNull { it.s("id") == r.s("replyId") }
        val c = m("id" to nextId(), "account" to me, "moduleName" to parent["moduleName"], "objectId" to parent["objectId"],
            "commentId" to parent.s("id"), "replyId" to to?.s("id"), "content" to (r.s("content") ?: throw Fail(2, "empty reply")), "addTime" to now())
        comments += c
        val ids = m("dataId" to parent.s("id"), "personDataId" to c.l("id"), "replyComment" to (to ?: parent).s("content"))
        notice((to ?: parent).s("account"), me, "comment", parent.s("moduleName"), parent.s("objectId"), c.s("content"), ids)
        r.s("altAccount")?.split(",")?.forEach { notice(it, me, "alt", parent.s("moduleName"), parent.s("objectId"), c.s("content"), ids) }
        commentView(c, me)
    }
    on("GET /evaluate/comment/list") { r ->
        val k = key(r.s("moduleName"), r.s("objectId"))
        var l = comments.filter { it["key"] == k && it["commentId"] == null }.sortedBy(r) { c, f -> if (f.contains("like", true)) likeCount("comment|${c.s("id")}").toLong() else c.l("addTime") }
        r.s("sortsFirstValue")?.let { first -> l = l.sortedBy { if (it.s("id") == first) 0 else 1 } }
        l.page(r).map { commentView(it, r.me?.s("account")) }
    }
    on("GET /evaluate/replyList") { r ->
        comments.filter { it.s("commentId") == r.s("commentId") }.sortedBy(r) { c, _ -> c.l("addTime") }.page(r).map { commentView(it, r.me?.s("account")) }
    }
    on("POST /evaluate/comment/like") { r -> likes += "${r.acc()}|comment|${r.str("commentId")}"; null }
    on("POST /evaluate/comment/cancelLike") { r -> likes.remove("${r.acc()}|comment|${r.s("commentId")}"); null }
    on("POST /evaluate/replyLike") { r -> likes += "${r.acc()}|comment|${r.str("replyId")}"; null }
    on("POST /evaluate/cancelReplyLike") { r -> likes.remove("${r.acc()}|comment|${r.s("replyId")}"); null }
    on("GET /evaluate/getUserCommentList") { r ->
        val me = r.acc()
        comments.filter { it["account"] == me && !it.b("hiddenLog") }.reversed().page(r).map { c ->
            val t = target(c.s("moduleName"), c.s("objectId"))
            m("id" to c.l("id"), "addTime" to stamp(c.l("addTime")), "content" to c.s("content"), "cover" to t?.get("cover"), "dataId" to t?.get("dataId"),
                "moduleName" to c.s("moduleName"), "jumpAddress" to t?.get("jumpAddress"), "title" to t?.get("title"), "ticketPrice" to t?.get("ticketPrice"), "ifPay" to t?.get("ifPay"))
        }
    }
    on("GET /evaluate/getUserLikeList") { r ->
        val me = r.acc()
        likes.filter { it.startsWith("$me|") && !it.contains("|comment|") }.reversed().page(r).map { l ->
            val (_, mod, id) = l.split("|")
            val t = target(mod, id)
            m("id" to (l.hashCode().toLong() and 0xffffffffL), "addTime" to stamp(likedAt[l] ?: 0), "moduleName" to mod, "dataId" to t?.get("dataId"), "cover" to t?.get("cover"),
                "title" to t?.get("title"), "jumpAddress" to t?.get("jumpAddress"), "remarks" to l, "ticketPrice" to t?.get("ticketPrice"), "ifPay" to t?.get("ifPay"))
        }
    }
    on("POST /evaluate/comment/delete/batch") { r ->
        val me = r.acc(); val ids = r.s("commentLogIds")?.split(",") ?: emptyList()
        comments.filter { it["account"] == me && (r.b("isClear") || it.s("id") in ids) }.forEach { it["hiddenLog"] = true }; null
    }
    on("POST /evaluate/like/delete/batch") { r ->
        val me = r.acc(); val ids = r.s("likeLogIds")?.split(",") ?: emptyList()
        likes.removeIf { it.startsWith("$me|") && !it.contains("|comment|") && (r.b("isClear") || ((it.hashCode().toLong() and 0xffffffffL).toString() in ids)) }; null
    }

    // favourites
    on("POST /collect/collect") { r ->
        val me = r.acc()
        target(r.s("moduleName"), r.s("objectId")) ?: throw Fail(2, "no such object")
        if (!collected(me, key(r.s("moduleName"), r.s("objectId"))))
            collects += m("id" to nextId(), "account" to me, "moduleName" to norm(r.s("moduleName")), "objectId" to r.s("objectId"), "addTime" to now())
        null
    }
    on("POST /collect/cancel") { r -> val me = r.acc(); collects.removeIf { it["account"] == me && "${it["moduleName"]}|${it["objectId"]}" == key(r.s("moduleName"), r.s("objectId")) }; null }
    on("GET /collect/exist") { r -> if (!collected(r.acc(), key(r.s("moduleName"), r.s("objectId")))) throw Fail(2, "not collected"); null }
    on("GET /collect/getList") { r ->
        val me = r.acc()
        collects.filter { it["account"] == me && it["moduleName"] == norm(r.s("moduleName")) }.reversed().page(r).map { c ->
            val t = target(c.s("moduleName"), c.s("objectId"))
            m("id" to c.l("id"), "addTime" to c.l("addTime"), "moduleName" to (t?.get("type") ?: c["moduleName"]), "dataId" to t?.get("dataId"), "cover" to t?.get("cover"),
                "title" to t?.get("title"), "jumpAddress" to t?.get("jumpAddress"), "ticketPrice" to t?.get("ticketPrice"), "ifPay" to t?.get("ifPay"))
        }
    }
    on("POST /collect/batchDelCollect") { r ->
        val me = r.acc(); val ids = r.s("collectIds")?.split(",") ?: emptyList()
        collects.removeIf { it["account"] == me && (r.b("isClear") || it.s("id") in ids) }; null
    }

    // watch history
    on("POST /history/batchSave") { r ->
        val me = r.acc()
        r.json().asJsonArray.forEach { e ->
            val o = e.asJsonObject
            val mod = o.get("moduleName")?.asString ?: ""; val id = o.get("targetId")?.asString ?: ""
            history.removeIf { it["account"] == me && it["moduleName"] == mod && it["targetId"] == id }
            history += m("id" to nextId(), "account" to me, "moduleName" to mod, "targetId" to id,
                "accessProgress" to (o.get("accessProgress")?.asLong ?: 0), "accessTime" to now())
        }
        null
    }
    on("POST /history/getList") { r ->
        val me = r.acc()
        val tab = r.s("moduleName")
        history.filter { it["account"] == me && (tab == null || it["moduleName"] == tab || (tab == "drama" && it["moduleName"] in setOf("movie", "works", "shortVideo"))) }
            .sortedByDescending { it.l("accessTime") }.page(r).mapNotNull { h ->
                val t = target(h.s("moduleName"), h.s("targetId")) ?: return@mapNotNull null
                shape("PlayHistory", m("id" to h.l("id"), "playId" to h.s("targetId"), "dataId" to t["dataId"], "groupId" to t["groupId"], "type" to h.s("moduleName"),
                    "cover" to t["cover"], "title" to t["title"], "accessProgress" to h.l("accessProgress"), "jumpAddress" to t["jumpAddress"], "remarks" to t["duration"],
                    "accessTime" to stamp(h.l("accessTime")).toString(), "addTime" to stamp(h.l("accessTime")), "ticketPrice" to t["ticketPrice"], "ifPay" to t["ifPay"]))
            }
    }
    on("POST /history/clearById") { r -> val me = r.acc(); val ids = r.str("ids").split(","); history.removeIf { it["account"] == me && it.s("id") in ids }; null }
    on("POST /history/clearAll") { r -> val me = r.acc(); history.removeIf { it["account"] == me }; null }

    // danmaku
    on("GET /barrage/getBarrageList") { r ->
        val from = r.l("startTime", Long.MIN_VALUE); val to = r.l("endTime", Long.MAX_VALUE)
        barrages.filter { it.s("dataId") == r.s("dataId") && it["moduleName"] == norm(r.s("moduleName")) && it.l("pointTime") in from..to }
    }
    on("POST /barrage/send") { r ->
        val u = r.user()
        barrages += LinkedHashMap(brief(u.s("account")) + m("id" to nextId(), "dataId" to r.l("dataId"), "moduleName" to norm(r.s("moduleName")), "pointTime" to r.l("pointTime"),
            "content" to r.str("content"), "addTime" to now(), "fontColor" to "#FFFFFF", "fontSize" to "14", "state" to 1)); null
    }

    // search
    on("GET /search/getSearchKeywordList") { r -> shapeAll("SearchKeyWords", list("keywords").filter { r.s("labelType") == null || it["groupCode"] == r.s("labelType") }) }
    on("GET /search/keywords") { r -> val q = r.s("keyword") ?: ""; videos.map { it.s("title") }.filter { q.isNotEmpty() && it.contains(q, true) } }
    on("GET /search/highlight") { r ->
        val q = r.s("keyword") ?: ""
        videos.filter { q.isNotEmpty() && (it.s("title").contains(q, true) || it.s("synopsis").contains(q, true)) && (r.s("moduleName") == null || it["type"] == r.s("moduleName")) }
            .page(r, 10).map { m("title" to it.s("title"), "cover" to it.s("cover"), "jumpAddress" to jump(it), "score" to it.s("score"), "info" to listOf(it.s("type"), it.s("year"))) }
    }

    // news
    on("GET /cms/getCmsLabelList") { r -> shapeAll("NewsLabel", list("newsLabels")).page(r, 50) }
    on("GET /cms/getNewsCmsByLabel") { r ->
        val size = r.i("limit", 10); val from = (r.i("page", 1) - 1).coerceAtLeast(0) * size
        list("news").filter { it.s("labelId") == r.s("cmsLabelId") }.drop(from).take(size).map { n ->
            shape("News", n + m("cmsId" to n.s("id"), "labels" to shapeAll("NewsLabel", list("newsLabels").filter { it.s("id") == n.s("labelId") }),
                "likeNum" to likeCount(key("news", n.s("id"))).toString(), "commentNum" to commentCount(key("news", n.s("id"))).toString(),
                "collect" to collected(r.me?.s("account"), key("news", n.s("id"))).toString()))
        }
    }

    // wallet: the price list, orders and their verification; billing never confirms here, so nothing is paid
    on("GET /pay/rechargeList") { r -> list("payList").filter { (r.s("paymentCode") ?: "googlePay") == (it["paymentCode"] ?: "googlePay") } }
    on("POST /pay/recharge") { r ->
        val me = r.acc()
        val p = list("payList").firstOrNull { it.s("rechargeId") == r.s("rechargeId") } ?: throw Fail(2, "no such product")
        val sn = "SN" + nextId()
        charges[sn] = m("account" to me, "rechargeId" to p.s("rechargeId"), "productId" to p.s("productId"), "paid" to false)
        m("product_id" to p.s("productId"), "order_sn" to sn)
    }
    on("POST /pay/verify/*") { r ->
        r.user()
        val data = runCatching { r.json().asJsonObject.get("signatureData").asString }.getOrNull() ?: throw Fail(2, "no purchase data")
        val order = runCatching { gson.fromJson<Map<String, Any?>>(data, Map::class.java) }.getOrNull()
        val sn = order?.get("obfuscatedProfileId") ?: order?.get("developerPayload") ?: order?.get("orderId")
        if (charges[sn]?.b("paid") != true) throw Fail(2, "purchase could not be verified")
        null
    }

    // VOD reservations
    on("POST /player/operation/reservation") { r ->
        val me = r.acc()
        if (reserves.none { it["account"] == me && it.s("programId") == r.s("programId") && it["moduleName"] == norm(r.s("moduleName")) })
            reserves += m("account" to me, "moduleName" to norm(r.s("moduleName")), "programId" to r.l("programId"), "addTime" to now())
        null
    }
    on("POST /player/batchDelete/reservation") { r ->
        val me = r.acc()
        r.json().asJsonArray.forEach { e ->
            val o = e.asJsonObject
            reserves.removeIf { it["account"] == me && it.s("programId") == o.get("programId").asString && it["moduleName"] == norm(o.get("moduleName")?.asString) }
        }
        null
    }
    on("GET /player/operation/reservation") { r ->
        val mine = reserves.filter { it["account"] == r.acc() && it["moduleName"] == "player" }.mapNotNull { x -> videos.firstOrNull { it.s("id") == x.s("programId") } }
        m("filmOnlineNum" to mine.count { it.l("airTime") <= now() }, "waitOnlineNum" to mine.count { it.l("airTime") > now() })
    }
    on("GET /player/getMyReservationList") { r ->
        val me = r.acc()
        reserves.filter { it["account"] == me && it["moduleName"] == "player" }.mapNotNull { x -> videos.firstOrNull { it.s("id") == x.s("programId") } }
            .filter { (it.l("airTime") > now()) == (r.i("reservationStatus") == 0) }.page(r).map { videoItem(it, me) + m("reservationStatus" to r.i("reservationStatus")) }
    }

    // live programs (schedule) and their reservations
    on("GET /liveProgram/getRootLiveProgramList") { r ->
        val me = r.me?.s("account")
        var l = programs.filter { !it.b("deleted") && !it.b("hidden") && it.l("reservationStartTime") > now() - 3 * 3600_000 }
        when (r.i("select")) { 1 -> l = l.filter { it.i("ticketPrice") > 0 }; 2 -> l = l.filter { it.i("ticketPrice") == 0 } }
        l = when (r.s("sorts")) {
            "hot" -> l.sortedByDescending { p -> reserves.count { it.s("programId") == p.s("id") } }
            "last" -> l.sortedByDescending { it.l("createTime") }
            else -> l.sortedBy { it.l("reservationStartTime") }
        }
        l.page(r).map { program(it, me) }
    }
    on("GET /dictionary/getTypeMapByGroupCode") { r -> programs.filter { !it.b("deleted") && it.l("reservationStartTime") > now() }.page(r).map { program(it, r.me?.s("account")) } }
    on("GET /liveProgram/getCalendarList") { r ->
        val f = java.text.SimpleDateFormat("yyyy-MM-dd")
        val me = r.acc()
        // forward (1) starts the day after the last date shown, back (-1) seven days before the first
        val start = (runCatching { f.parse(r.s("date")).time }.getOrNull() ?: now()) + r.i("deviation").let { if (it > 0) 1 else it * 7 } * 86400_000L
        // weekday and month go by their short names in the app's language (Accept-Language, as en_US)
        val loc = r.header("Accept-Language").firstOrNull()?.replace('_', '-')?.let { java.util.Locale.forLanguageTag(it) }?.takeIf { it.language.isNotEmpty() } ?: java.util.Locale.ENGLISH
        val month = java.text.SimpleDateFormat("MMM", loc); val week = java.text.SimpleDateFormat("EEE", loc)
        (0 until 7).map { d ->
            val c = java.util.Calendar.getInstance().apply { timeInMillis = start + d * 86400_000L }
            val day = f.format(c.time)
            m("strDate" to day, "strYears" to c.get(java.util.Calendar.YEAR).toString(), "strMonth" to month.format(c.time),
                "strDay" to c.get(java.util.Calendar.DAY_OF_MONTH).toString(), "strWeek" to week.format(c.time),
                "isExitData" to if (programs.any { it["account"] == me && !it.b("deleted") && programDay(it) == day }) 1 else 0,
                "isDay" to if (day == f.format(java.util.Date(now()))) 1 else 0)
        }
    }
    on("GET /liveProgram/getAnchorProgramList") { r ->
        programs.filter { it["account"] == r.s("account") && !it.b("deleted") && (!it.b("hidden") || it["account"] == r.me?.s("account")) }
            .sortedBy { it.l("reservationStartTime") }.page(r).map { program(it, r.me?.s("account")) }
    }
    on("GET /liveProgram/getMyLiveProgramList") { r ->
        val me = r.acc(); val d = r.s("date")
        // a range comes as "A~B" (days, both kept), else one day
        programs.filter { it["account"] == me && !it.b("deleted") && (d == null || if (r.i("isRange") == 1) programDay(it) in d.substringBefore("~")..d.substringAfter("~") else programDay(it) == d) }
            .sortedBy { it.l("reservationStartTime") }.page(r).map { program(it, me) }
    }
    on("GET /liveProgram/getMyReservation") { r ->
        val me = r.acc()
        reserves.filter { it["account"] == me && it["moduleName"] == "program" }.mapNotNull { x -> programs.firstOrNull { it.s("id") == x.s("programId") && !it.b("deleted") } }
            .map { program(it, me) }.filter { r.i("reservationStatus") == 2 || (it.i("reservationStatus") == 0) == (r.i("reservationStatus") == 0) }.page(r)
    }
    on("GET /liveProgram/getMyReservationStatusNum") { r ->
        val me = r.acc()
        val l = reserves.filter { it["account"] == me && it["moduleName"] == "program" }.mapNotNull { x -> programs.firstOrNull { it.s("id") == x.s("programId") && !it.b("deleted") } }
        m("awaitNum" to l.count { it.l("reservationStartTime") > now() }, "startedNum" to l.count { it.l("reservationStartTime") <= now() })
    }
    on("POST /liveProgram/operatorReservation") { r ->
        val me = r.acc()
        r.str("programIds").split(",").forEach { id ->
            programOf(id)
            reserves.removeIf { it["account"] == me && it.s("programId") == id && it["moduleName"] == "program" }
            if (r.b("isReservation")) reserves += m("account" to me, "moduleName" to "program", "programId" to id.toLong(), "addTime" to now())
        }
        null
    }
    on("POST /liveProgram/addEdit") { r ->
        val me = r.user()
        if (me.i("role") != 1) throw Fail(2, "only anchors can schedule programs")
        val start = runCatching { java.text.SimpleDateFormat("yyyyMMddHHmmss").parse(r.str("reservationStartTime")).time }.getOrNull()
            ?: throw Fail(2, "bad start time")
        val p = if (r.s("id") != null) programOf(r.s("id")).also { if (it["account"] != me["account"]) throw Fail(2, "not your program") }
        else m("id" to nextId(), "account" to me.s("account"), "createTime" to now()).also { programs += it }
        p += m("liveCode" to r.str("liveCode"), "liveTitle" to r.s("liveTitle"), "reservationStartTime" to start, "topicId" to r.l("topicId"))
        r.s("liveCover")?.let { p["liveCover"] = it }
        r.s("ticketPrice")?.let { p["ticketPrice"] = it.toLong() }
        null
    }
    on("GET /liveProgram/isEdit") { r ->
        val p = programOf(r.s("id"))
        if (p["account"] != r.acc()) throw Fail(2, "not your program")
        if (p.l("reservationStartTime") <= now() || reserves.any { it.s("programId") == p.s("id") && it["moduleName"] == "program" }) throw Fail(2, "this program can no longer be edited")
        null
    }
    on("POST /liveProgram/del") { r -> programOf(r.s("id")).also { if (it["account"] != r.acc()) throw Fail(2, "not your program") }["deleted"] = true; null }
    on("POST /liveProgram/hideProgram") { r -> programOf(r.s("id")).also { if (it["account"] != r.acc()) throw Fail(2, "not your program") }["hidden"] = r.b("isHide"); null }
    on("GET /liveProgram/programDebutLive") { r ->
        val p = programOf(r.s("id"))
        if (p["account"] != r.acc()) throw Fail(2, "not your program")
        if (p.l("reservationStartTime") - now() > 30 * 60_000) throw Fail(2, "the program can start 30 minutes before its time")
        null
    }
    on("POST /liveProgram/pay/ticket") { r ->
        val u = r.user(); val p = programOf(r.s("id"))
        val k = "program|${p.s("id")}"
        if (!paid(u.s("account"), k)) pay(u, p.l("ticketPrice"), p.s("account"), k)
        serverMsg(u)
    }

    // TV channels
    on("GET /player/getPlayerTvDetail") { r -> list("tvs").firstOrNull { it.s("id") == r.s("tvId") } ?: throw Fail(2, "no such channel") }
    // Days go as yyyyMMdd numbers and times as yyyyMMddHHmmss numbers, local time, as the app reads them.
    on("GET /player/getTvWeekList") {
        val f = java.text.SimpleDateFormat("MM-dd")
        val day = tvDay(null)
        (-3..3).map { d -> java.util.Date(day + d * 86400_000L).let { t -> m("itemDate" to tvFmt("yyyyMMdd", t), "format" to f.format(t), "name" to if (d == 0) "Today" else "$d") } }
    }
    on("GET /player/getPlayerTvList") { r ->
        val tv = list("tvs").firstOrNull { it.s("id") == r.s("tvId") } ?: throw Fail(2, "no such channel")
        val day = tvDay(r.s("itemDate"))
        tv.rows("schedule").mapIndexed { i, s ->
            val st = day + s.l("startHour") * 3600_000; val en = st + s.l("hours") * 3600_000
            m("id" to tv.l("id") * 100 + i, "tvId" to tv.l("id"), "title" to s.s("title"), "itemDate" to r.l("itemDate"),
                "startTime" to stamp(st), "endTime" to stamp(en),
                "address" to tv.s("address"), "isLive" to (now() in st until en), "statusName" to if (now() < st) "soon" else if (now() < en) "live" else "replay",
                "videoId" to if (now() >= en) "tv${tv.s("id")}_${tvFmt("yyyyMMdd", java.util.Date(day))}_$i" else null)
        }
    }
}

/** A past programme of a channel, by the replay id that the schedule hands out (tv<channel>_<yyyyMMdd>_<index>). */
fun Backend.tvReplay(vid: String): M? {
    val (tv, _, i) = Regex("tv(\\d+)_(\\d{8})_(\\d+)").matchEntire(vid)?.destructured ?: return null
    val s = list("tvs").firstOrNull { it.s("id") == tv }?.rows("schedule")?.getOrNull(i.toInt()) ?: return null
    return m("title" to s.s("title"), "coverURL" to "", "duration" to s.l("hours") * 3600)
}

fun tvFmt(pattern: String, t: java.util.Date): Long = java.text.SimpleDateFormat(pattern).format(t).toLong()

/** An epoch-millisecond time as the yyyyMMddHHmmss number (local time) that the app reads. */
fun stamp(ms: Long): Long = tvFmt("yyyyMMddHHmmss", java.util.Date(ms))

/** Local midnight of a yyyyMMdd day, or of today. */
fun Backend.tvDay(d8: String?): Long = java.text.SimpleDateFormat("yyyyMMdd").let { f -> f.parse(d8 ?: f.format(java.util.Date(now()))).time }
