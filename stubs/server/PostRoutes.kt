// Stand-in for the app's API server: community posts ("dynamics"): feeds, detail, release, pin, delete.
package stubs.server

import com.google.gson.JsonParser

/** auth 0 = public, 1 = friends only, 2 = only me. */
fun Backend.canSee(p: M, viewer: String?): Boolean = !p.b("deleted") && (p["account"] == viewer ||
    (p.i("examine") == 1 && when (p.i("auth")) { 0 -> true; 1 -> followState(viewer, p.s("account")) == 2; else -> false }))

fun Backend.postOf(id: String?, viewer: String?): M = posts.firstOrNull { it.s("dynamicId") == id && canSee(it, viewer) } ?: throw Fail(2, "this post is gone")

fun Backend.postView(p: M, viewer: String?): M {
    val id = p.s("dynamicId")
    val k = "dynamic|$id"
    val likers = likes.filter { it.endsWith("|$k") }.map { it.substringBefore('|') }
    val cs = comments.filter { it["key"] == k }
    return shape("Dynamic", p.filterKeys { it !in setOf("addMinutes", "readers") } + brief(p.s("account")) + m(
        "dynamicId" to id, "userId" to user(p.s("account"))?.s("userId"), "level" to user(p.s("account"))?.s("level"),
        "canComment" to true, "canLike" to true, "canShare" to true, "like" to (viewer in likers), "likeNum" to likers.size,
        "likeList" to likers.take(10).map { shape("Like", brief(it).mapValues { e -> e.value?.toString() }) },
        "commentNum" to cs.size, "commentPersonNum" to cs.map { it["account"] }.distinct().size.toString(),
        "followState" to followState(viewer, p.s("account")), "shareNum" to (shares[k] ?: 0), "shareUrl" to "${base}share/dynamic/$id.html",
        "readNum" to p.l("readNum"), "readPeopleNum" to p.bag("readers").size, "isConnect" to "0", "title" to p.s("title"), "addTime" to stamp(p.l("addTime"))
    ))
}

private fun List<M>.feed(): List<M> = sortedByDescending { it.l("addTime") }

fun Backend.postRoutes() {
    on("GET /dynamic/list") { r ->
        val me = r.me?.s("account")
        val a = r.s("account")
        val l = posts.filter { (a == null || it["account"] == a) && canSee(it, me) }
        (if (a != null) l.feed().sortedByDescending { it.i("myTop") } else l.feed()).page(r).map { postView(it, me) }
    }
    on("GET /dynamic/list/follow") { r ->
        val me = r.acc()
        posts.filter { isFollowing(me, it.s("account")) && canSee(it, me) }.feed().page(r).map { postView(it, me) }
    }
    on("GET /dynamic/detail") { r ->
        val p = postOf(r.s("dynamicId"), r.me?.s("account"))
        p["readNum"] = p.l("readNum") + 1
        r.me?.let { p.bag("readers") += it.s("account") }
        bags.remove("served|${r.me?.s("account")}|${p.s("dynamicId")}")
        postView(p, r.me?.s("account"))
    }
    // The next video post after the one the viewer started from (its detail), one not yet served since.
    on("GET /dynamic/switch") { r ->
        val me = r.me?.s("account"); val from = r.s("dynamicId")
        val served = bag("served|$me|$from")
        val vids = posts.filter { it["typeCode"] == "video" && canSee(it, me) }.feed()
        val i = vids.indexOfFirst { it.s("dynamicId") == from }
        val next = (vids.drop(i + 1) + vids.take(i + 1)).firstOrNull { it.s("dynamicId") != from && served.add(it.s("dynamicId")) }
        postView(next ?: throw Fail(2, "no more videos"), me)
    }
    on("POST /dynamic/release") { r ->
        val u = r.user()
        val content = r.s("content") ?: throw Fail(2, "empty post")
        val json = runCatching { JsonParser.parseString(content).asJsonObject }.getOrNull()
        if ((json?.get("content")?.asString ?: content).isBlank() && r.s("cover") == null) throw Fail(2, "empty post")
        val id = nextId().toString()
        val p = m("dynamicId" to id, "account" to u.s("account"), "auth" to r.i("auth"), "city" to r.s("city"), "cover" to (r.s("cover") ?: ""),
            "content" to content, "location" to (r.s("location") ?: ""), "metaValue" to r.s("metaValue"), "typeCode" to r.str("typeCode"),
            "addTime" to now(), "examine" to 1, "myTop" to 0, "expiryTime" to "")
        posts += p
        json?.getAsJsonArray("user")?.forEach { e -> e.asJsonObject.get("account")?.asString?.let { notice(it, u.s("account"), "alt", "dynamic", id) } }
        postView(p, u.s("account"))
    }
    on("POST /dynamic/delete") { r ->
        val p = postOf(r.s("dynamicId"), r.acc())
        if (p["account"] != r.acc()) throw Fail(2, "not your post")
        p["deleted"] = true; null
    }
    on("POST /dynamic/updateMyTop") { r ->
        val me = r.acc()
        val p = postOf(r.s("dynamicId"), me)
        if (p["account"] != me) throw Fail(2, "not your post")
        if (r.b("top")) posts.filter { it["account"] == me }.forEach { it["myTop"] = 0 }
        p["myTop"] = if (r.b("top")) 1 else 0; null
    }
}
