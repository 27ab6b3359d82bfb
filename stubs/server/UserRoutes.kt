// Stand-in for the app's API server: config, ads, tags, sign-up/sign-in, tokens, codes, profile, binding,
// follows, blacklist and notices.
package stubs.server

import com.tencent.imsdk.v2.IMCloud

val hiddenUserKeys = setOf("password", "mobile", "email", "areaCode", "pushToken", "pushDevice", "cancelApply", "deleted", "weixin", "facebook", "google", "msgLimit")

fun Backend.user(acc: String?): M? = users.firstOrNull { it.s("account") == acc && !it.b("deleted") }
fun Backend.userOf(acc: String?): M = user(acc) ?: throw Fail(2, "no such user")
fun Backend.isFollowing(a: String?, b: String?) = a != null && (a to b) in follows

fun Backend.followState(viewer: String?, a: String): Int =
    if (!isFollowing(viewer, a)) 0 else if (isFollowing(a, viewer)) 2 else 1

fun Backend.userView(u: M, viewer: String?): M = shape("User", u.filterKeys { it !in hiddenUserKeys } + m(
    "accid" to u.s("account"), "nickName" to u["nickname"],
    "fansNum" to follows.count { it.second == u.s("account") }, "followNum" to follows.count { it.first == u.s("account") },
    "followState" to followState(viewer, u.s("account")), "isBlack" to ((viewer to u.s("account")) in blacks),
    "roleName" to if (u.i("role") == 1) "anchor" else "user", "extend" to m("msgLimit" to u.i("msgLimit"))
))

/** The small user fields that comments, posts and lists carry. */
fun Backend.brief(acc: String): M {
    val u = user(acc) ?: m("account" to acc)
    return m("account" to acc, "accid" to acc, "avatar" to u.s("avatar"), "nickname" to u.s("nickname"), "userId" to u.l("userId"),
        "sex" to u.i("sex"), "level" to u.i("level"), "role" to u.i("role"), "roleName" to if (u.i("role") == 1) "anchor" else "user",
        "signature" to u.s("signature"), "isAnchor" to u.i("role").toString())
}

/** Records an interaction notice for [to] about object [objectId] of [module]; type is like, comment, share, alt or follow.
 * [extra] names the comment (dataId), the reply (personDataId) and the comment replied to (replyComment). The notice's official
 * IM account tells [to] of it with a custom message that names the module, which the app's conversation list opens. */
fun Backend.notice(to: String, from: String, type: String, module: String, objectId: Any?, text: String = "", extra: M = m()) {
    if (to == from || user(to) == null) return
    val id = nextId()
    val t = target(module, objectId?.toString()) ?: m()
    msgs += shape("MsgDetailBean", brief(from) + m("id" to id.toString(), "toId" to to, "toAccid" to to, "fromAccid" to from,
        "type" to type, "dataType" to type, "moduleName" to module, "moduleId" to objectId.toString(), "dataId" to "", "personDataId" to 0,
        "title" to t["title"], "releaseAvatar" to (t["media"] ?: t["cover"]), "jumpAddress" to t["jumpAddress"],
        "comment" to text, "msgBody" to text, "msgTime" to stamp(now()), "readingStatus" to 0, "del" to 0,
        "sendRoleType" to "1", "msgKey" to type, "msgSeq" to id.toString(), "objectUserId" to to, "isAnchor" to 0, "isConnect" to 0, "level" to "") + extra)
    @Suppress("UNCHECKED_CAST") val official = (seed["officialIm"] as M)[if (type == "follow") "follow" else "notice"] as M
    val body = gson.toJson(m("type" to 0, "msg" to "${user(from)?.s("nickname")}: $type", "moduleName" to module)).toByteArray()
    // The server's official account, with its name and face, sends it through the IM service (none when run outside the app's process).
    runCatching {
        IMCloud.importAccount(official.s("account"), official.s("nickname"), official.s("avatar"))
        IMCloud.sendC2CCustomMessage(official.s("account"), to, body)
    }
}

/** Keeps [to] as the latest of [me]'s recent contacts of kind [k] (sharedTo, chattedWith). */
fun Backend.lately(k: String, me: String, to: String) = bag(k).run { remove("$me|$to"); add("$me|$to") }

private fun Backend.findLogin(name: String?, areaCode: String? = null): M? = users.firstOrNull {
    !it.b("deleted") && name != null && ((it.s("mobile") == name && (areaCode.isNullOrEmpty() || it.s("areaCode") == areaCode)) || it.s("email").equals(name, true))
}

private fun Backend.signIn(u: M?, ok: (M) -> Boolean): M {
    if (u == null || !ok(u)) throw Fail(2, "wrong account or password")
    return login(u)
}

private fun Backend.register(r: Req, key: String, target: String) {
    checkCode(target, r.s("captcha"))
    if (findLogin(target) != null) throw Fail(2, "already registered")
    if (r.str("password").length < 6) throw Fail(2, "password too short")
    newUser(r.s("nickname"), key to target, "areaCode" to r.s("areaCode"), "password" to r.s("password"), "sex" to r.i("sex"), "birthday" to r.l("birthday"))
}

private fun Backend.newUser(nickname: String?, vararg kv: Pair<String, Any?>): M {
    val id = nextId()
    return m("account" to "u$id", "userId" to id, "nickname" to (nickname ?: "user$id"), "avatar" to "${base}img/avatar/u$id.png",
        "role" to 0, "level" to 1, "surplusDiamond" to 0, "addTime" to now(), "inviteCode" to id.toString(36), *kv).also { users += it }
}

/** The live account bound to a sign-in platform's id (weixin, facebook or google), other than [but]. */
private fun Backend.boundTo(platform: String, id: String, but: M? = null): M? = users.firstOrNull { it !== but && !it.b("deleted") && it.s(platform) == id }

fun Backend.userRoutes() {
    on("GET /server/getAppConfig") { shape("Configuration", config()) }
    on("GET /user/adv/list") { r ->
        val pos = r.s("position")
        list("banners").filter { it.s("position") == pos || (pos == null && it.s("position") == r.s("positionBnsId")) }
            .map { shape("BannerBean", it + m("isShow" to 1)) }
    }
    on("GET /label/getUserLabelList,GET /label/list") { r ->
        shapeAll("Tag", list("tags").filter { it.s("moduleName") == r.s("moduleName") }.sortedBy { it.i("sorts") })
    }
    on("GET /user/getIpInfo") { shape("Area", list("countries").first() + m("ip" to "127.0.0.1")) }
    on("GET /config/getPlatformCountryList") { list("countries") }
    on("GET /dictionary/getDictionaryByGroupCode") { r -> shapeAll("GroupCode", list(r.s("groupCode") ?: "demandType")) }
    on("GET /player/getDictionaryByGroupCode") { r -> shapeAll("GroupCode", list(r.s("groupCode") ?: "homeAreaId")) }

    // codes, sign-up, sign-in, tokens
    on("POST /user/captcha/sms") { r -> newCode(r.str("mobile")); null }
    on("POST /user/captcha/sms/username") { r -> newCode(r.str("username")); null }
    on("POST /user/captcha/verify") { r ->
        val t = r.str("mobile")
        if (codes[t] == null || codes[t] != r.s("captcha")) throw Fail(2, "wrong verification code")
        m("token" to "cap-" + java.util.UUID.randomUUID())
    }
    on("POST /user/register/mobile") { r -> register(r, "mobile", r.str("mobile")); null }
    on("POST /user/register/email") { r -> register(r, "email", r.str("email")); null }
    on("POST /user/login/mobile") { r -> signIn(findLogin(r.str("username"), r.s("areaCode"))) { it.s("password") == r.s("password") } }
    on("POST /user/login/email") { r -> signIn(findLogin(r.str("username"))) { it.s("password") == r.s("password") } }
    on("POST /user/login/captcha") { r ->
        val name = r.str("username")
        signIn(findLogin(name, r.s("areaCode"))) { codes[name] != null && codes[name] == r.s("password") }.also { codes.remove(name) }
    }
    // The platform's answer (the code the app hands on) stands for the platform's user id; its first sign-in makes the account.
    on("GET /user/login/weixin,GET /user/login/facebook,GET /user/login/google") { r ->
        val p = r.path.substringAfterLast('/'); val id = r.str("code")
        login(boundTo(p, id) ?: newUser(null, p to id))
    }
    on("POST /user/oauth/token") { r ->
        val acc = refresh.remove(r.s("refresh_token") ?: "") ?: throw Fail(2, "invalid refresh token")
        login(userOf(acc))
    }
    on("POST /user/editPwdByCaptcha") { r ->
        val u = findLogin(r.str("mobile"), r.s("areaCode")) ?: throw Fail(2, "no such user")
        checkCode(r.s("mobile"), r.s("captcha"))
        if (r.str("newPwd").length < 6) throw Fail(2, "password too short")
        u["password"] = r.s("newPwd"); null
    }
    on("GET /user/query/status") { r ->
        val s = r.s("signIn") ?: ""
        val u = if (r.i("querySignIn") == 1) findLogin(s.substringAfter('-'), s.substringBefore('-', "")) else findLogin(s)
        m("cancelApply" to (u?.i("cancelApply") ?: 0))
    }
    on("POST /user/applyCancel") { r ->
        val u = r.user()
        checkCode(r.s("applyNum"), r.s("captcha"))
        u["cancelApply"] = 1
        access.entries.removeIf { it.value.first == u.s("account") }; null
    }
    on("POST /user/revoke/applyCancel") { r ->
        val s = r.s("signIn") ?: ""
        val u = (if (r.i("querySignIn") == 1) findLogin(s.substringAfter('-'), s.substringBefore('-', "")) else findLogin(s))
        if (u == null || u.s("password") != r.s("passWord")) throw Fail(2, "wrong account or password")
        u["cancelApply"] = 0; null
    }
    on("POST /user/login/scan") { r -> bag("webLogins") += r.str("username") + "|" + r.acc(); null }

    // profile
    on("GET /user/info") { r -> userView(if (r.s("account") == null) r.user() else userOf(r.s("account")), r.me?.s("account")) }
    on("GET /user/getUserExtendInfo") { r -> m("msgLimit" to r.user().i("msgLimit")) }
    // The account is the user's key everywhere (follows, posts, IM ...), so it can't be changed.
    on("POST /user/getEditUserInfoState") { r -> r.user(); m("editAccount" to false, "editAvatar" to true, "editNickname" to true, "editSex" to true) }
    on("POST /user/info/modify") { r ->
        val u = r.user()
        if (r.p.containsKey("account")) throw Fail(2, "the ID can't be changed")
        if (r.p.containsKey("nickname") && r.s("nickname").isNullOrBlank()) throw Fail(2206, "nickname can't be empty")
        for (k in listOf("nickname", "signature", "avatar", "country", "countryId", "city", "cityId", "province", "provinceId")) r.s(k)?.let { u[k] = it }
        for (k in listOf("sex", "birthday", "msgLimit")) r.s(k)?.let { u[k] = it.toLong() }
        null
    }
    on("POST /user/watchDuration/add") { r -> r.user().let { it["watchDuration"] = it.l("watchDuration") + r.l("duration") }; null }
    on("GET /connect") { r ->
        val u = r.user()
        m("areaCode" to u["areaCode"], "mobile" to u["mobile"], "email" to u["email"], "password" to if (u.s("password").isEmpty()) null else "1",
            "weixin" to u["weixin"], "facebook" to u["facebook"])
    }
    on("POST /connect/mobile") { r ->
        val u = r.user()
        val mobile = r.str("mobile")
        checkCode(mobile, r.s("captcha"))
        if (r.s("token") == null && u.s("mobile") == mobile) {
            u.remove("mobile"); null
        } else {
            if (findLogin(mobile)?.let { it !== u } == true) throw Fail(2, "this number is bound to another account")
            u["mobile"] = mobile; u["areaCode"] = r.s("areaCode"); login(u)
        }
    }
    on("POST /connect/email") { r ->
        val u = r.user()
        val email = r.str("email")
        checkCode(email, r.s("captcha"))
        if (findLogin(email)?.let { it !== u } == true) throw Fail(2, "this email is bound to another account")
        u["email"] = email; login(u)
    }
    on("GET /connect/weixin,GET /connect/facebook,GET /connect/google") { r ->
        val u = r.user(); val p = r.path.substringAfterLast('/'); val id = r.str("code")
        if (boundTo(p, id, u) != null) throw Fail(-1, "this account is bound to another user")
        u[p] = id; m("code" to 0, "message" to "$p bound")
    }
    on("POST /connect/cancel/*") { r -> r.user().remove(r.path.substringAfterLast('/')); null }

    // follows, blacklist, search
    on("POST /user/follow") { r ->
        val me = r.acc(); val to = userOf(r.str("account")).s("account")
        if (me == to) throw Fail(2, "can't follow yourself")
        if (follows.add(me to to)) notice(to, me, "follow", "newFriends", me)
        null
    }
    on("POST /user/follow/cancel") { r -> follows.remove(r.acc() to r.str("account")); null }
    on("GET /user/black/pull") { r -> blacks += r.acc() to userOf(r.str("account")).s("account"); null }
    on("GET /user/black/cancel") { r -> blacks.remove(r.acc() to r.str("account")); null }
    on("GET /user/black/list") { r -> val me = r.acc(); blacks.filter { it.first == me }.mapNotNull { user(it.second) }.page(r, 100).map { userView(it, me) } }
    on("GET /user/follow/list") { r ->
        val a = r.s("account") ?: r.acc()
        follows.filter { it.first == a }.mapNotNull { user(it.second) }.page(r, 100).map { userView(it, r.me?.s("account")) }
    }
    on("GET /user/fans/list") { r ->
        val a = r.s("account") ?: r.acc()
        follows.filter { it.second == a }.mapNotNull { user(it.first) }.page(r, 100).map { userView(it, r.me?.s("account")) }
    }
    on("GET /user/friend/list") { r -> val me = r.acc(); users.filter { followState(me, it.s("account")) == 2 }.page(r, 200).map { userView(it, me) } }
    on("GET /user/search/user") { r ->
        val q = r.s("query") ?: ""
        users.filter { !it.b("deleted") && (it.s("nickname").contains(q, true) || it.s("account").equals(q, true)) }.page(r, 50).map { userView(it, r.me?.s("account")) + m("isSearch" to true) }
    }
    on("GET /user/share/friend/list") { r ->
        val me = r.acc()
        fun friend(u: M) = shape("Friend", brief(u.s("account")) + m("accId" to u.s("account"), "toId" to u.l("userId")))
        fun recent(k: String) = bag(k).filter { it.startsWith("$me|") }.reversed().mapNotNull { user(it.substringAfter('|')) }.map { friend(it) }
        m("latelyShareFriendList" to recent("sharedTo"), "latelyChatFriendList" to recent("chattedWith"),
            "friendList" to users.filter { followState(me, it.s("account")) != 0 }.map { friend(it) })
    }

    // IM account and notices
    on("GET /msg/info") { r ->
        // Signed out (after a logout or a kick), IMTool asks again for an IM account to follow live rooms with: one per device.
        val acc = r.me?.s("account") ?: ("guest-" + (r.device() ?: throw Fail(1, "not logged in")))
        brief(acc) + m("token" to "sig-$acc")
    }
    on("POST /msg/savePushToken") { r ->
        val device = r.device()
        // Logout unbinds after the app has dropped its session: without one, a device may only drop its own binding.
        if (r.me == null) users.filter { device != null && it["pushDevice"] == device }.forEach { it.remove("pushToken"); it.remove("pushDevice") }
        else { r.user()["pushToken"] = r.s("token"); r.user()["pushDevice"] = device }
        null
    }
    on("GET /msg/getUserInfo") { r -> userView(userOf(r.s("accid")), r.me?.s("account")) }
    on("GET /msg/getImAccid") { r -> userView(userOf(r.s("account")), r.me?.s("account")) }
    on("GET /msg/verifySendMsg") { r ->
        val me = r.acc(); val to = userOf(r.str("accid"))
        val a = to.s("account")
        when {
            (a to me) in blacks || to.i("msgLimit") == 3 -> throw Fail(5408, "this user doesn't accept messages")
            to.i("msgLimit") == 1 && followState(me, a) != 2 -> throw Fail(5407, "only friends can message this user")
            to.i("msgLimit") == 2 && !isFollowing(a, me) -> throw Fail(5409, "this user only accepts messages from people they follow")
        }
        lately("chattedWith", me, a); null
    }
    on("GET /msg/getInteractionList") { r ->
        val me = r.acc(); val t = r.s("msgInteractType")
        msgs.filter { it["toId"] == me && it.i("del") == 0 && it["type"] != "follow" && (t == "all" || it["type"] == t) }.reversed().page(r)
    }
    on("GET /msg/getHelpMsgList") { r -> val me = r.acc(); msgs.filter { it["toId"] == me && it.i("del") == 0 && it["type"] == "follow" }.reversed().page(r) }
    on("POST /msg/readMsg") { r ->
        val me = r.acc()
        msgs.filter { it["toId"] == me && (r.s("id") == null || it["id"] == r.s("id")) }.forEach { if (r.i("op") == 2) it["del"] = 1 else it["readingStatus"] = 1 }
        null
    }
    on("POST /msg/allReadOrClearMsg") { r ->
        val me = r.acc()
        msgs.filter { it["toId"] == me }.forEach { if (r.i("opType") == 2) it["del"] = 1 else it["readingStatus"] = 1 }
        null
    }
    on("GET /msg/getMsgReadState") { r ->
        val mine = msgs.filter { it["toId"] == r.acc() && it.i("del") == 0 }
        mine.groupBy { it.s("moduleName") }.map { (mod, l) ->
            m("moduleName" to mod, "dataType" to mod, "readingStatus" to if (l.any { it.i("readingStatus") == 0 }) 0 else 1,
                "dateTypeReadList" to l.groupBy { it.s("type") }.map { (t, x) ->
                    m("moduleName" to mod, "dataType" to t, "readingStatus" to if (x.any { it.i("readingStatus") == 0 }) 0 else 1, "dateTypeReadList" to ArrayList<M>())
                })
        }
    }

    // uploads: multipart file kept in memory, served back at the returned URL; OSS objects are PUT straight here
    on("POST /oss/upload/file") { r ->
        r.user()
        val f = r.parts.values.firstOrNull { it.filename != null } ?: throw Fail(2, "no file")
        val id = nextId()
        val path = "/upload/$id-" + (f.filename ?: "file").replace(Regex("[^A-Za-z0-9._-]"), "_")
        uploads[path] = Bytes(f.type ?: "application/octet-stream", f.data)
        m("addTime" to now(), "fileId" to id, "fileUrl" to base + path.drop(1), "typeCode" to (r.s("type_code") ?: ""))
    }
    on("GET /oss/assumeRole") { r ->
        r.user()
        Raw(m("code" to 0, "StatusCode" to "200", "endpoint" to base.dropLast(1), "AccessKeyId" to "local-" + r.acc(), "AccessKeySecret" to "local",
            "SecurityToken" to "local", "expiration" to "", "Duration" to "3600", "fileBucketName" to "files", "videoBucketName" to "videos"))
    }
}
