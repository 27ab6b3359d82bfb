// Stand-in for the app's API server: live rooms (start/enter/exit, chat, gifts, tickets, passwords,
// managers, bans, co-hosting, lottery) and live-start reminders.
package stubs.server

import com.tencent.imsdk.v2.IMCloud

@Suppress("UNCHECKED_CAST")
fun M.bag(k: String): MutableSet<String> = getOrPut(k) { LinkedHashSet<String>() } as MutableSet<String>
@Suppress("UNCHECKED_CAST")
fun M.rows(k: String): MutableList<M> = getOrPut(k) { ArrayList<M>() } as MutableList<M>

fun Backend.audience(l: M): Set<String> = l.bag("audience")
fun Backend.liveOf(id: String?): M = lives.firstOrNull { it.s("liveId") == id && !it.b("deleted") } ?: throw Fail(2, "no such live room")
fun Backend.stream(kind: String, id: Any?) = base.replace("http://", "rtmp://") + "$kind/$id"
fun Backend.paid(acc: String, k: String) = charges.values.any { it["ticket"] == k && it["account"] == acc }
fun Backend.isManager(anchor: String, acc: String?) = bag("managers").contains("$anchor|$acc")

/** Moves [price] diamonds from [u] to [to]'s tickets; [k] records a ticket purchase. */
fun Backend.pay(u: M, price: Long, to: String?, k: String? = null) {
    if (price > 0 && u.l("surplusDiamond") < price) throw Fail(2202, "not enough diamonds")
    u["surplusDiamond"] = u.l("surplusDiamond") - price
    user(to)?.let { it["totalTicket"] = it.l("totalTicket") + price }
    if (k != null) charges["T" + nextId()] = m("ticket" to k, "account" to u.s("account"), "price" to price)
}

fun Backend.serverMsg(u: M?, msg: String = "ok") = m("code" to 0, "message" to msg, "promptType" to "", "result" to 0, "surplusDiamond" to u?.l("surplusDiamond"))

/** A room event as the IM message (JSON) that the room's IM group hears. */
fun Backend.roomImJson(l: M, code: Int, acc: String?, extra: M = m()): String {
    val u = user(acc)
    return gson.toJson(m("imCode" to code, "liveId" to l.l("liveId"), "msgId" to nextId().toString(), "account" to acc,
        "nickname" to u?.s("nickname"), "avatar" to u?.s("avatar"), "sendTime" to now()) + extra)
}

/** A room event as the server tells it to the room: the IM message (imMsgList) that the app relays to the room's IM group. */
fun Backend.roomIm(l: M, code: Int, acc: String?, extra: M = m()): M = m("imMsgList" to listOf(roomImJson(l, code, acc, extra)))

fun Backend.canManage(l: M, acc: String) {
    if (l["account"] != acc && !isManager(l.s("account"), acc)) throw Fail(2, "only the anchor or a manager can do this")
}

fun Backend.liveItem(l: M, viewer: String?): M {
    val k = "live|${l.s("liveId")}"
    return shape("Video", m("dataId" to l.l("liveId"), "dataType" to if (l.s("password").isNotEmpty()) "private" else "live", "dataCode" to "live",
        "playerType" to "live", "account" to l.s("account"),
        "nickname" to user(l.s("account"))?.s("nickname"), "title" to l.s("liveTitle"), "cover" to l.s("liveCover"), "liveCover" to l.s("liveCover"),
        "jumpAddress" to "amm://app/live/detail?type=live&dataId=${l.s("liveId")}", "state" to l.i("status"), "ticketPrice" to l.i("ticketPrice"),
        "realAudienceTotal" to l.bag("visitors").size, "like" to liked(viewer, k), "likeNum" to likeCount(k), "commentNum" to l.rows("messages").size,
        "airTime" to stamp(l.l("startTime")), "top" to l.b("top"), "shareNum" to (shares[k] ?: 0), "explain" to l.bag("visitors").size.toString()))
}

fun Backend.room(l: M, viewer: String?): M {
    val a = user(l.s("account")) ?: m()
    val id = l.s("liveId")
    val k = "live|$id"
    val on = l.i("status") == 1
    return shape("RoomInfo", m(
        "liveId" to l.l("liveId"), "account" to a.s("account"), "avatar" to a.s("avatar"), "nickname" to a.s("nickname"), "level" to a.l("level"),
        "sex" to a.l("sex"), "role" to a.l("role"), "roleName" to "anchor", "signature" to a.s("signature"), "userId" to a.l("userId"),
        "fansNum" to follows.count { it.second == a.s("account") }, "followNum" to follows.count { it.first == a.s("account") },
        "followState" to followState(viewer, a.s("account")), "liveTitle" to l.s("liveTitle"), "liveCover" to l.s("liveCover"), "liveCode" to l.s("liveCode"),
        "topicId" to l.l("topicId"), "topicTag" to list("topics").firstOrNull { it.s("topicId") == l.s("topicId") }?.s("topicTag"),
        "status" to if (on) 1 else 2, "isPause" to l.b("pause"), "startTime" to l.l("startTime"), "endTime" to l.l("endTime"),
        "liveDuration" to (((if (on) now() else l.l("endTime")) - l.l("startTime")) / 60_000).toString(),
        "audienceNum" to audience(l).size, "curAudience" to audience(l).size, "realAudience" to audience(l).size, "realAudienceTotal" to l.bag("visitors").size,
        "visitNum" to l.bag("visitors").size.toString(), "audienceList" to audience(l).take(10).map { brief(it) },
        "likeNum" to likeCount(k), "like" to liked(viewer, k), "collect" to collected(viewer, k), "commentNum" to l.rows("messages").size,
        "sharePerNum" to (shares[k] ?: 0), "incomeNum" to l.l("income"), "totalTicket" to a.l("totalTicket"), "isHorizontal" to 0,
        "pushUrl" to if (viewer == a.s("account")) stream("live", id) else null, "rtcPushUrl" to if (viewer == a.s("account")) stream("rtc", id) else null,
        "replayUrl" to if (on) stream("live", id) else "${base}media/live$id.mp4?duration=${(l.l("endTime") - l.l("startTime")) / 1000}", "rtcPlayUrl" to stream("rtc", id), "videoId" to "live$id",
        "shareUrl" to "${base}share/live/$id.html", "jumpAddress" to "amm://app/live/detail?type=live&dataId=$id", "liveGoods" to l.rows("goods"),
        "tempMsgList" to listOfNotNull(l["topMsg"]?.toString()), "goLiveId" to 0, "isKama" to 0, "closeChat" to 0, "prePlay" to 0
    ))
}

private fun Backend.connectBean(l: M, acc: String, status: Int): M = shape("ApplyConnectBean", brief(acc) + m(
    "id" to (user(acc)?.l("userId") ?: 0), "liveId" to l.l("liveId"), "connectionStatus" to status, "isConnect" to if (status == 1) 1 else 0,
    "pushUrl" to stream("rtc", "${l.s("liveId")}_$acc"), "replayUrl" to stream("rtc", "${l.s("liveId")}_$acc"), "level" to user(acc)?.s("level")))

private fun Backend.rtc(l: M, acc: String) = m("rtcPlayUrl" to stream("rtc", l.s("liveId")), "rtcPushUrl" to stream("rtc", "${l.s("liveId")}_$acc"))

fun Backend.liveRoutes() {
    on("GET /live/liveTypeList") { r ->
        val ok = r.me?.i("role") == 1
        list("liveTypes").map { shape("LiveType", it + m("info" to m("allow" to ok, "msg" to if (ok) "" else "only anchors can go live"))) }
    }
    on("GET /live/getClassifyList") {
        list("liveTypes").groupBy { it.s("classify") }.map { (c, l) ->
            m("id" to c.hashCode(), "classifyCode" to c, "classifyNameLangKey" to c, "classifyName" to c, "sorts" to 0, "resultLive" to shapeAll("LiveType", l))
        }
    }
    on("GET /topic/list") { shapeAll("Topic", list("topics")) }
    on("GET /live/getLiveUser") { r ->
        val u = userOf(r.s("account") ?: r.acc())
        m("account" to u.s("account"), "avatar" to u.s("avatar"), "anchorLevel" to u.i("level"),
            "fanLink" to (if (u["fansConnect"] == false) 0 else 1), "inviteLink" to (if (u["applyConnect"] == false) 0 else 1), "adminLink" to (if (u["adminLink"] == true) 1 else 0))
    }
    on("POST /live/getLiveUserInfo") { r ->
        val u = userOf(r.s("account"))
        val l = lives.firstOrNull { it.s("liveId") == r.s("liveId") }
        userView(u, r.me?.s("account")) + m("isManager" to (l != null && isManager(l.s("account"), u.s("account"))),
            "isForbid" to (l?.bag("forbid")?.contains(u.s("account")) == true), "consumeNum" to (l?.rows("consume")?.filter { it["account"] == u["account"] }?.sumOf { it.l("num") } ?: 0))
    }

    // anchor side
    on("POST /live/startLive") { r ->
        val u = r.user()
        if (u.i("role") != 1) throw Fail(2, "only anchors can go live")
        val me = u.s("account")
        lives.filter { it["account"] == me && it.i("status") == 1 }.forEach { it["status"] = 0; it["endTime"] = now() }
        r.i("programId").takeIf { it > 0 }?.let { programOf(it.toString()) }
        val l = m("liveId" to nextId(), "account" to me, "liveTitle" to r.str("liveTitle"), "liveCover" to (r.s("liveCover") ?: u.s("avatar")),
            "liveCode" to r.str("liveCode"), "password" to (r.s("password") ?: ""), "ticketPrice" to r.l("ticketPrice"), "topicId" to r.l("topicId"),
            "programId" to r.l("programId"), "status" to 1, "startTime" to now(), "device" to r.device())
        lives += l
        programs.firstOrNull { it.s("id") == l.s("programId") }?.let { it["liveId"] = l["liveId"] }
        room(l, me)
    }
    on("POST /live/pushSuccess") { r -> liveOf(r.s("liveId")).also { if (it["account"] != r.acc()) throw Fail(2, "not your room") }["pushing"] = true; null }
    on("POST /live/endLive") { r ->
        val l = liveOf(r.s("liveId"))
        // A kicked anchor's app ends its room after dropping its session: the device the room was started on may end it.
        val me = if (r.me == null && l["device"] != null && l["device"] == r.device()) l.s("account") else r.acc()
        if (l["account"] != me) throw Fail(2, "not your room")
        if (l.i("status") == 1) { l["status"] = 0; l["endTime"] = now(); l.bag("audience").clear() }
        room(l, me) + m("endInfo" to r.s("endType"))
    }
    on("POST /live/pauseLive") { r ->
        val l = liveOf(r.s("liveId")).also { if (it["account"] != r.acc()) throw Fail(2, "not your room") }
        l["pause"] = r.b("pauseLive"); serverMsg(r.me) + roomIm(l, if (r.b("pauseLive")) 323 else 324, r.acc())
    }
    on("POST /live/updateTop") { r -> liveOf(r.s("liveId")).also { if (it["account"] != r.acc()) throw Fail(2, "not your room") }["top"] = r.b("top"); null }
    on("GET /live/hideLive") { r -> liveOf(r.s("liveId")).also { if (it["account"] != r.acc()) throw Fail(2, "not your room") }["hidden"] = r.b("isHide"); null }
    on("GET /live/delLive") { r -> liveOf(r.s("liveId")).also { if (it["account"] != r.acc()) throw Fail(2, "not your room") }["deleted"] = true; null }
    on("POST /live/update/ticket") { r -> liveOf(r.s("liveId")).also { if (it["account"] != r.acc()) throw Fail(2, "not your room") }["ticketPrice"] = r.l("ticketPrice"); null }
    on("POST /live/verify/ticket/diamond") { r -> r.user()["ticketDiamond"] = r.l("ticketPrice"); serverMsg(r.me) }
    on("POST /live/addLiveGoods") { r ->
        val l = liveOf(r.s("liveId")); canManage(l, r.acc())
        l.rows("goods") += m("livdId" to l.l("liveId"), "goodsName" to r.str("goodsName"), "goodsCover" to r.s("goodsCover"), "goodsPrice" to r.s("goodsPrice"), "goodsUrl" to r.s("goodsUrl"))
        serverMsg(r.me) + roomIm(l, 330, r.acc(), m("liveGoods" to l.rows("goods")))
    }
    on("POST /live/topMsg") { r -> val l = liveOf(r.s("liveId")); canManage(l, r.acc()); l["topMsg"] = r.str("msg"); serverMsg(r.me) }
    on("POST /live/cancelTopMsg") { r -> val l = liveOf(r.s("liveId")); canManage(l, r.acc()); l.remove("topMsg"); serverMsg(r.me) }

    // viewer side
    on("POST /live/enter") { r ->
        val l = liveOf(r.s("liveId"))
        val me = r.me?.s("account")
        if (l.i("status") == 1 && l["account"] != me) {
            if (me != null && me in l.bag("reject")) throw Fail(2303, "you were removed from this room")
            if (l.s("password").isNotEmpty() && r.s("password") != l.s("password")) {
                val n = l.l("wrong|$me") + 1
                l["wrong|$me"] = n
                throw Fail(if (n >= 3) 911 else 912, if (r.s("password") == null) "this room needs a password" else "wrong password")
            }
            if (l.l("ticketPrice") > 0 && (me == null || !paid(me, "live|${l.s("liveId")}"))) throw Fail(2303, "buy a ticket first")
            if (me != null) { l.bag("audience") += me; l.bag("visitors") += me; return@on room(l, me) + roomIm(l, 321, me) }
        }
        room(l, me)
    }
    on("POST /live/exit") { r -> val l = liveOf(r.s("liveId")); l.bag("audience").remove(r.acc()); serverMsg(r.me) + roomIm(l, 329, r.acc()) }
    on("POST /live/heart") { r -> val l = liveOf(r.s("liveId")); if (l.i("status") == 1 && l["account"] != r.acc()) l.bag("audience") += r.acc(); null }
    on("GET /live/switchLive") { r ->
        val on = lives.filter { it.i("status") == 1 && !it.b("hidden") && !it.b("deleted") }
        val i = on.indexOfFirst { it.s("liveId") == r.s("liveId") }
        val next = if (on.isEmpty()) null else on[((i + if (r.i("type") == 0) -1 else 1) % on.size + on.size) % on.size]
        m("switchAddress" to next?.let { "amm://app/live/detail?type=live&dataId=${it.s("liveId")}" })
    }
    on("GET /live/verifyLiveTicket") { r ->
        val l = liveOf(r.s("liveId")); val me = r.me?.s("account")
        m("pay" to (l.l("ticketPrice") == 0L || l["account"] == me || (me != null && paid(me, "live|${l.s("liveId")}"))), "ticketDiamond" to l.i("ticketPrice"))
    }
    on("POST /live/pay/ticket") { r ->
        val u = r.user(); val l = liveOf(r.s("liveId"))
        val k = "live|${l.s("liveId")}"
        if (!paid(u.s("account"), k)) { pay(u, l.l("ticketPrice"), l.s("account"), k); l["income"] = l.l("income") + l.l("ticketPrice") }
        serverMsg(u)
    }
    on("GET /live/list") { r ->
        val me = r.me?.s("account")
        lives.filter { it["account"] == r.s("account") && !it.b("deleted") && (!it.b("hidden") || it["account"] == me) }
            .sortedWith(compareByDescending<M> { it.b("top") }.thenByDescending { it.l("startTime") }).page(r).map { liveItem(it, me) + m("top" to it.b("top")) }
    }
    on("GET /live/getLiveAudienceList") { r -> audience(liveOf(r.s("liveId"))).toList().page(r, 10).mapNotNull { user(it) }.map { userView(it, r.me?.s("account")) } }
    on("GET /live/getPageLiveAudienceLis") { r -> audience(liveOf(r.s("liveId"))).toList().mapNotNull { user(it) }.map { userView(it, r.me?.s("account")) } }
    on("GET /live/getLiveConsumeList") { r ->
        liveOf(r.s("liveId")).rows("consume").groupBy { it.s("account") }.map { (a, l) -> a to l.sumOf { it.l("num") } }.sortedByDescending { it.second }
            .page(r, 100).mapNotNull { (a, n) -> user(a)?.let { userView(it, r.me?.s("account")) + m("consumeNum" to n) } }
    }
    on("POST /live/sendMsg") { r ->
        val u = r.user(); val l = liveOf(r.s("liveId"))
        if (u.s("account") in l.bag("forbid")) throw Fail(2, "you are muted in this room")
        if (r.b("isBarrage")) pay(u, config().l("barrage_price"), l.s("account"))
        l.rows("messages") += m("imCode" to 322, "liveId" to l.l("liveId"), "msg" to r.str("msg"), "msgId" to nextId().toString(), "account" to u.s("account"),
            "nickname" to u.s("nickname"), "avatar" to u.s("avatar"), "atAccount" to r.s("altAccount"), "sendTime" to now(), "bulletChat" to r.b("isBarrage"))
        serverMsg(u)
    }
    // A recording's chat from diffNum seconds into the live on, each message with its own offset.
    on("GET /live/getLiveMsgList") { r ->
        val l = liveOf(r.s("liveId"))
        val at = { x: M -> (x.l("sendTime") - l.l("startTime")) / 1000 }
        shapeAll("IM", l.rows("messages").filter { at(it) >= r.l("diffNum") }.take(r.i("count", 20)).map { it + m("diffNum" to at(it)) })
    }
    on("POST /live/followAnchor") { r ->
        val me = r.acc(); val a = userOf(r.str("anchorAccount")).s("account")
        if (me != a && follows.add(me to a)) notice(a, me, "follow", "newFriends", me)
        serverMsg(r.me) + (r.s("liveId")?.let { id -> lives.firstOrNull { it.s("liveId") == id }?.let { roomIm(it, 203, me) } } ?: m())
    }

    // moderation
    on("GET /live/getManagerList") { r ->
        val anchor = r.s("liveId")?.let { liveOf(it).s("account") } ?: r.acc()
        bag("managers").filter { it.startsWith("$anchor|") }.mapNotNull { user(it.substringAfter('|')) }.map { userView(it, r.me?.s("account")) + m("isManager" to true) }
    }
    on("POST /live/setManager") { r ->
        val anchor = r.s("liveId")?.let { liveOf(it).s("account") } ?: r.acc()
        if (anchor != r.acc()) throw Fail(2, "only the anchor can appoint managers")
        val k = "$anchor|${userOf(r.str("account")).s("account")}"
        if (r.b("isManager")) bag("managers") += k else bag("managers") -= k
        serverMsg(r.me)
    }
    on("POST /live/forbid") { r ->
        val l = liveOf(r.s("liveId")); canManage(l, r.acc())
        val a = userOf(r.str("account")).s("account")
        if (r.b("isForbid")) l.bag("forbid") += a else l.bag("forbid") -= a
        serverMsg(r.me) + roomIm(l, if (r.b("isForbid")) 327 else 328, a)
    }
    on("POST /live/setLiveReject") { r ->
        val l = liveOf(r.s("liveId")); canManage(l, r.acc())
        val a = userOf(r.str("account")).s("account")
        if (r.b("isReject")) { l.bag("reject") += a; l.bag("audience") -= a } else l.bag("reject") -= a
        serverMsg(r.me) + if (r.b("isReject")) roomIm(l, 332, a) else m()
    }
    on("GET /live/getForbidList") { r -> liveOf(r.s("liveId")).bag("forbid").mapNotNull { user(it) }.map { userView(it, r.me?.s("account")) + m("isForbid" to true) } }

    // gifts
    on("GET /gift/groupList") { r ->
        val me = r.me?.s("account")
        list("giftGroups").filter { it.s("moduleName") == (r.s("moduleName") ?: "live") }.map { g ->
            val fresh = if (me != null && "$me|${g.s("id")}" in bag("giftRead")) 0 else g.i("isNewGift")
            shape("GiftGroup", g + m("isNewGift" to fresh, "isShow" to 1))
        }
    }
    on("GET /gift/list") { r -> list("giftGroups").filter { it.s("moduleName") == (r.s("moduleName") ?: "live") }.flatMap { it.rows("giftList") } }
    on("POST /gift/saveUserClickGiftGroup") { r -> bag("giftRead") += "${r.acc()}|${r.s("giftGroupId")}"; null }
    on("POST /gift/send") { r ->
        val u = r.user()
        val g = list("giftGroups").flatMap { it.rows("giftList") }.firstOrNull { it.s("giftId") == r.s("giftId") } ?: throw Fail(2, "no such gift")
        val n = r.i("countNum").coerceAtLeast(1)
        val l = liveOf(r.s("objectId"))
        pay(u, g.l("giftPrice") * n, l.s("account"))
        l["income"] = l.l("income") + g.l("giftPrice") * n
        l.rows("consume") += m("account" to u.s("account"), "num" to g.l("giftPrice") * n, "giftId" to g.l("giftId"))
        serverMsg(u)
    }
    on("POST /gift/sendSingle") { r ->
        val u = r.user()
        val g = list("giftGroups").flatMap { it.rows("giftList") }.firstOrNull { it.s("giftId") == r.s("giftId") } ?: throw Fail(2, "no such gift")
        pay(u, g.l("giftPrice"), userOf(r.s("account")).s("account")); null
    }

    // lottery
    on("GET /draw/live/drawInfo") { r -> liveOf(r.s("liveId")).let { m("liveId" to it.l("liveId"), "diamond" to it.i("drawDiamond"), "personNum" to it.i("drawPersons")) } }
    on("POST /draw/live/add") { r -> val l = liveOf(r.s("liveId")); canManage(l, r.acc()); l["drawDiamond"] = r.l("diamond"); l["drawPersons"] = r.l("personNum"); null }
    on("POST /draw/start/live") { r ->
        val u = r.user(); val l = liveOf(r.s("liveId"))
        if (l["account"] != u["account"]) throw Fail(2, "not your room")
        val pool = audience(l).shuffled().take(r.i("personNum").coerceAtLeast(1))
        if (pool.isEmpty()) throw Fail(2, "no viewers to draw from")
        pay(u, r.l("diamond"), null)
        val each = r.l("diamond") / pool.size
        pool.forEach { a -> user(a)?.let { it["surplusDiamond"] = it.l("surplusDiamond") + each } }
        l.rows("draws") += m("winners" to pool, "diamond" to each, "time" to now())
        serverMsg(u)
    }
    on("GET /draw/getDrawPrizeUserLog") { r ->
        val d = liveOf(r.s("bnsId")).rows("draws").lastOrNull()
        @Suppress("UNCHECKED_CAST")
        shape("IM", m("liveId" to r.l("bnsId"), "diamond" to (d?.i("diamond") ?: 0), "drawDate" to (d?.l("time") ?: 0),
            "userInfoList" to ((d?.get("winners") as? List<String>) ?: emptyList()).mapNotNull { user(it) }.map { userView(it, null) }))
    }

    // co-hosting
    on("POST /live/connection/anchor/open,POST /live/connection/anchor/close") { r ->
        val l = liveOf(r.s("liveId")); canManage(l, r.acc()); l["connectOpen"] = r.path.endsWith("open"); null
    }
    on("POST /live/connection/anchor/set_up") { r ->
        val u = r.user(); u["fansConnect"] = r.b("fansConnect"); u["applyConnect"] = r.b("applyConnect"); u["adminLink"] = r.b("adminLink"); null
    }
    on("POST /live/connection/anchor/invite") { r ->
        val l = liveOf(r.s("liveId")); canManage(l, r.acc())
        val a = userOf(r.str("account")).s("account")
        l.bag("invites") += a
        // The app leaves this invitation to the server, which pushes it to the room's IM group (none when run outside the app's process).
        runCatching { IMCloud.sendGroupCustomMessage(l.s("account"), l.s("liveId"), roomImJson(l, 337, a).toByteArray()) }
        null
    }
    on("POST /live/connection/anchor/accept") { r ->
        val l = liveOf(r.s("liveId")); canManage(l, r.acc())
        val a = r.str("account")
        if (!l.bag("applies").remove(a)) throw Fail(2, "no such request")
        // An accepted request becomes an invitation, which the viewer takes up (audience/accept_invite).
        l.bag("invites") += a; room(l, r.acc()) + roomIm(l, 337, a)
    }
    on("POST /live/connection/anchor/reject_apply") { r -> val l = liveOf(r.s("liveId")); canManage(l, r.acc()); l.bag("applies") -= r.str("account"); room(l, r.acc()) + roomIm(l, 341, r.str("account")) }
    on("POST /live/connection/anchor/disconnect") { r -> val l = liveOf(r.s("liveId")); canManage(l, r.acc()); l.bag("connects") -= r.str("account"); room(l, r.acc()) + roomIm(l, 347, r.str("account")) }
    on("GET /live/connection/anchor/connect_list") { r -> val l = liveOf(r.s("liveId")); l.bag("connects").map { connectBean(l, it, 1) } }
    on("GET /live/connection/anchor/apply_list") { r ->
        val l = liveOf(r.s("liveId"))
        l.bag("applies").filter { r.s("account") == null || user(it)?.s("nickname")?.contains(r.s("account")!!, true) == true }.page(r).map { connectBean(l, it, 0) }
    }
    on("POST /live/connection/audience/apply") { r ->
        val l = liveOf(r.s("liveId"))
        if (l["connectOpen"] != true) throw Fail(2, "co-hosting is closed")
        l.bag("applies") += r.acc(); room(l, r.acc())
    }
    on("POST /live/connection/audience/cancel_apply") { r -> val l = liveOf(r.s("liveId")); l.bag("applies") -= r.acc(); room(l, r.acc()) }
    on("POST /live/connection/audience/accept_invite") { r ->
        val l = liveOf(r.s("liveId"))
        if (!l.bag("invites").remove(r.acc())) throw Fail(2, "no invitation")
        l.bag("connects") += r.acc(); rtc(l, r.acc())
    }
    on("POST /live/connection/audience/reject_invite") { r -> liveOf(r.s("liveId")).bag("invites") -= r.acc(); null }
    on("POST /live/connection/audience/pushSuccess") { r -> val l = liveOf(r.s("liveId")); if (r.acc() !in l.bag("connects")) throw Fail(2, "not co-hosting"); room(l, r.acc()) }
    on("POST /live/connection/audience/pushFail") { r -> val l = liveOf(r.s("liveId")); l.bag("connects") -= r.acc(); rtc(l, r.acc()) }
    on("POST /live/connection/audience/disconnect") { r -> liveOf(r.s("liveId")).bag("connects") -= r.acc(); null }
    on("POST /live/connection/mixed/PushSuccess") { r -> room(liveOf(r.s("liveId")), r.acc()) }

    // quick phrases
    on("GET /live/fast/list") { r -> val c = r.i("count", 60); shapeAll("QuickList", list("quick")).drop((r.i("index", 1) - 1).coerceAtLeast(0) * c).take(c) }
    on("GET /live/presets/list") { r -> shapeAll("QuickList", list("presets").filter { it["code"] == r.s("code") }).page(r) }

    // live-start reminders for followed anchors
    on("GET /live/friend/anchor/list") { r ->
        val me = r.acc()
        val rem = bag("reminders")
        m("batchReminder" to if (rem.contains("$me|*")) 1 else 0,
            "userFollowList" to follows.filter { it.first == me }.mapNotNull { user(it.second) }.filter { it.i("role") == 1 }.page(r)
                .map { userView(it, me) + m("liveRemind" to if ("$me|${it.s("account")}" in rem) 1 else 0) })
    }
    on("POST /live/broadcast/reminder") { r ->
        val k = "${r.acc()}|${r.s("account") ?: "*"}"
        if (r.i("liveRemind") == 1) bag("reminders") += k else bag("reminders") -= k
        null
    }
}
