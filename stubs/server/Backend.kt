// Stand-in for the app's API server: a small in-memory HTTP backend on 127.0.0.1, seeded from seed.json.
package stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID

typealias M = MutableMap<String, Any?>
typealias H = Backend.(Req) -> Any?

/** A reply with a non-zero code; code 1 = not logged in or token expired. */
class Fail(val code: Int, msg: String) : Exception(msg)

/** Returned as is, outside the {code, message, data} envelope. */
class Raw(val body: Any)
class Bytes(val type: String, val data: ByteArray)

class Part(val name: String, val filename: String?, val type: String?, val data: ByteArray)

class Req(val ex: HttpExchange, val path: String, val p: Map<String, String>, val body: ByteArray, val parts: Map<String, Part>) {
    var me: M? = null
    fun s(k: String): String? = p[k]?.takeIf { it.isNotEmpty() }
    fun str(k: String): String = s(k) ?: throw Fail(2, "$k is required")
    fun i(k: String, d: Int = 0): Int = p[k]?.toDoubleOrNull()?.toInt() ?: d
    fun l(k: String, d: Long = 0): Long = p[k]?.toDoubleOrNull()?.toLong() ?: d
    fun b(k: String): Boolean = p[k] == "true" || p[k] == "1"
    fun user(): M = me ?: throw Fail(1, "not logged in")
    fun acc(): String = user().s("account")
    fun json(): JsonElement = JsonParser.parseString(String(body, Charsets.UTF_8))
    fun header(k: String): List<String> = ex.requestHeaders[k] ?: emptyList()
    /** The app's Device-Id header: which device sent the request. */
    fun device(): String? = header("Device-Id").firstOrNull()
}

fun M.s(k: String): String = this[k]?.let { if (it is Number && it.toDouble() == it.toLong().toDouble()) it.toLong().toString() else it.toString() } ?: ""
fun M.l(k: String): Long = (this[k] as? Number)?.toLong() ?: this[k]?.toString()?.toDoubleOrNull()?.toLong() ?: 0
fun M.i(k: String): Int = l(k).toInt()
fun M.b(k: String): Boolean = this[k] == true || this[k] == 1L || this[k] == "1"
fun m(vararg kv: Pair<String, Any?>): M = linkedMapOf(*kv)

/** Pages a list by the app's offset params: index (items to skip) and count. */
fun <T> List<T>.page(r: Req, count: Int = 20): List<T> {
    val from = r.i("index").coerceIn(0, size)
    return subList(from, (from + r.i("count", count).coerceAtLeast(0)).coerceAtMost(size))
}

class Backend(val seedPath: String = "stubs/server/seed.json") {
    val gson: Gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).disableHtmlEscaping().create()
    val routes = HashMap<String, H>()
    var server: HttpServer? = null
    var base = ""
    var now: () -> Long = { System.currentTimeMillis() }
    var seq = 10000L
    fun nextId(): Long = ++seq

    // state, filled from the seed in start()
    lateinit var seed: M
    val users = ArrayList<M>()
    val access = HashMap<String, Pair<String, Long>>()    // access token -> account, expiry
    val refresh = HashMap<String, String>()               // refresh token -> account
    var accessTtlMs = 2 * 3600 * 1000L
    val codes = HashMap<String, String>()                 // mobile/email -> verification code
    val follows = LinkedHashSet<Pair<String, String>>()   // follower, followed
    val blacks = LinkedHashSet<Pair<String, String>>()
    val likes = LinkedHashSet<String>()                   // "account|module|id"
    val likedAt = HashMap<String, Long>()                 // "account|module|id" -> when liked
    val dislikes = HashSet<String>()
    val shares = HashMap<String, Long>()                  // "module|id" -> count
    val comments = ArrayList<M>()                         // comments and replies (commentId set on replies)
    val collects = ArrayList<M>()
    val history = ArrayList<M>()
    val reserves = ArrayList<M>()                         // account, moduleName, programId, addTime
    val orders = ArrayList<M>()                           // bought videos
    val charges = HashMap<String, M>()                    // order_sn -> recharge order; "T<n>" -> bought ticket
    val uploads = HashMap<String, Bytes>()                // path -> stored bytes
    val barrages = ArrayList<M>()
    val videos = ArrayList<M>()
    val lives = ArrayList<M>()
    val programs = ArrayList<M>()
    val posts = ArrayList<M>()
    val msgs = ArrayList<M>()                             // interaction notices
    val scores = HashMap<String, Long>()                  // "account|module|id" -> score given
    val bags = HashMap<String, MutableSet<String>>()      // managers, reminders, giftRead: "a|b" entries
    fun bag(k: String): MutableSet<String> = bags.getOrPut(k) { LinkedHashSet() }
    val png: ByteArray = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mOYN28FVsQwtCQARQl5AfFNLOAAAAAASUVORK5CYII=")

    /** Registers [h] for one or more "METHOD /path" specs, comma-separated; a path ending in a star matches by prefix. */
    fun on(spec: String, h: H) = spec.split(",").forEach { routes[it.trim()] = h }

    @Suppress("UNCHECKED_CAST")
    fun list(k: String): ArrayList<M> = (seed[k] as? ArrayList<M>) ?: ArrayList()
    @Suppress("UNCHECKED_CAST")
    fun config(): M = seed["config"] as M

    fun start(port: Int = 0): String {
        val srv = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        base = "http://127.0.0.1:${srv.address.port}/"
        val text = File(seedPath).readText().replace("{base}", base)
        seed = gson.fromJson(text, object : TypeToken<LinkedHashMap<String, Any?>>() {}.type)
        load()
        userRoutes(); mediaRoutes(); liveRoutes(); postRoutes()
        srv.createContext("/") { ex -> synchronized(this) { handle(ex) } }
        srv.start()
        server = srv
        return base
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** For the tests of the jobs that send a code (A4 register and reset, J8 binding, J9 deletion): the code a user
     *  would read in the SMS or mail last sent to that number or email. Not served over HTTP. */
    @Synchronized
    fun lastCode(target: String): String? = codes[target]

    /** For A8's test (NetworkTest, the token refresh): every access token expires now; refresh tokens stay valid. */
    @Synchronized
    fun expireTokens() {
        access.keys.toList().forEach { access[it] = access[it]!!.first to 0L }
    }

    private fun load() {
        users += list("users")
        videos += list("videos"); lives += list("lives"); posts += list("posts")
        val t = now()
        list("follows").forEach { follows += (it.s("from") to it.s("to")) }
        list("managers").forEach { bag("managers") += it.s("anchor") + "|" + it.s("account") }
        programs += list("programs").onEach { it["reservationStartTime"] = t + it.l("startInHours") * 3600_000; it["createTime"] = t }
        posts.forEach { it["addTime"] = t + it.l("addMinutes") * 60_000 }
        lives.forEach { if (it.i("status") == 1) it["startTime"] = t - 600_000 }
    }

    private fun handle(ex: HttpExchange) {
        var out: Any?
        val path = ex.requestURI.path.trimEnd('/').ifEmpty { "/" }
        try {
            val p = HashMap<String, String>()
            parseForm(ex.requestURI.rawQuery, p)
            val body = ex.requestBody.readBytes()
            val ct = ex.requestHeaders.getFirst("Content-Type") ?: ""
            var parts = emptyMap<String, Part>()
            if (ct.startsWith("application/x-www-form-urlencoded")) parseForm(String(body, Charsets.UTF_8), p)
            if (ct.startsWith("multipart/")) parts = multipart(body, ct).associateBy { it.name }
            parts.values.filter { it.filename == null }.forEach { p[it.name] = String(it.data, Charsets.UTF_8) }
            val r = Req(ex, path, p, body, parts)
            r.me = who(r)
            val h = routes["${ex.requestMethod} $path"]
                ?: routes.entries.firstOrNull { (k, _) -> k.endsWith("/*") && "${ex.requestMethod} $path".startsWith(k.dropLast(1)) }?.value
            val res: Any? = when {
                h != null -> h(this, r)
                ex.requestMethod == "PUT" -> {
                    uploads[path] = Bytes(ct.ifEmpty { "application/octet-stream" }, body)
                    ex.responseHeaders.add("ETag", "\"${UUID.nameUUIDFromBytes(body)}\"")
                    Raw("")
                }
                ex.requestMethod == "GET" -> uploads[path] ?: if (path.endsWith(".html")) Bytes("text/html", page(path)) else Bytes("image/png", png)
                else -> throw Fail(404, "no such api: $path")
            }
            out = when (res) {
                is Raw, is Bytes -> res
                null, Unit -> m("code" to 0, "message" to "ok")
                is List<*> -> m("code" to 0, "message" to "ok", "data" to res, "count" to res.size)
                else -> m("code" to 0, "message" to "ok", "data" to res)
            }
        } catch (e: Fail) {
            out = m("code" to e.code, "message" to e.message)
        } catch (e: Exception) {
            out = m("code" to 500, "message" to e.toString())
        }
        val bytes: ByteArray
        val type: String
        when (out) {
            is Bytes -> { bytes = out.data; type = out.type }
            is Raw -> { bytes = (if (out.body is String) out.body as String else gson.toJson(out.body)).toByteArray(); type = "application/json" }
            else -> { bytes = gson.toJson(out).toByteArray(); type = "application/json;charset=utf-8" }
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(if (out is Map<*, *> && out["code"] == 404) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun page(path: String): ByteArray =
        "<html><head><meta charset=\"utf-8\"></head><body><h3>${path.substringAfterLast('/').substringBefore('.')}</h3></body></html>".toByteArray()

    /** The logged-in user from "Authorization: <type> <token>" (or AMM-Authorization); an expired token fails with code 1
     * except on the sign-in, sign-up, code and refresh paths, which ignore it. */
    private fun who(r: Req): M? {
        if (listOf("/user/login", "/user/register", "/user/captcha", "/user/oauth").any { r.path.startsWith(it) } && r.path != "/user/login/scan") return null
        val toks = (r.header("Authorization") + r.header("AMM-Authorization")).map { it.substringAfterLast(' ') }
        for (t in toks) {
            val a = access[t] ?: continue
            if (a.second < now()) throw Fail(1, "token expired")
            return users.firstOrNull { it.s("account") == a.first && !it.b("deleted") }
        }
        return null
    }

    fun login(u: M): M {
        val a = UUID.randomUUID().toString().replace("-", "")
        val rt = UUID.randomUUID().toString().replace("-", "")
        access[a] = u.s("account") to now() + accessTtlMs
        refresh[rt] = u.s("account")
        return m("access_token" to a, "token_type" to "bearer", "refresh_token" to rt,
            "expires_in" to (accessTtlMs / 1000).toString(), "scope" to "all", "areaCode" to u.s("areaCode"), "cancelApply" to u.i("cancelApply"))
    }

    fun newCode(target: String): String {
        val c = (100000 + java.util.Random().nextInt(900000)).toString()
        codes[target] = c
        return c
    }

    fun checkCode(target: String?, code: String?) {
        if (target.isNullOrEmpty() || code.isNullOrEmpty() || codes[target] != code) throw Fail(2, "wrong verification code")
        codes.remove(target)
    }

    companion object {
        fun parseForm(q: String?, into: MutableMap<String, String>) {
            q?.split("&")?.filter { it.isNotEmpty() }?.forEach {
                val kv = it.split("=", limit = 2)
                into[URLDecoder.decode(kv[0], "UTF-8")] = URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
            }
        }

        fun multipart(body: ByteArray, ct: String): List<Part> {
            val b = ("--" + ct.substringAfter("boundary=").trim('"')).toByteArray()
            val res = ArrayList<Part>()
            var pos = find(body, b, 0)
            while (pos >= 0) {
                val start = pos + b.size + 2
                val next = find(body, b, start)
                if (next < 0) break
                val headEnd = find(body, "\r\n\r\n".toByteArray(), start)
                val head = String(body, start, headEnd - start, Charsets.UTF_8)
                val disp = head.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
                val name = Regex("name=\"([^\"]*)\"").find(disp)?.groupValues?.get(1) ?: ""
                val file = Regex("filename=\"([^\"]*)\"").find(disp)?.groupValues?.get(1)
                val type = head.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
                res += Part(name, file, type, body.copyOfRange(headEnd + 4, next - 2))
                pos = next
            }
            return res
        }

        private fun find(a: ByteArray, b: ByteArray, from: Int): Int {
            outer@ for (i in from..a.size - b.size) {
                for (j in b.indices) if (a[i + j] != b[j]) continue@outer
                return i
            }
            return -1
        }
    }
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: System.getenv("AMM_PORT")?.toIntOrNull() ?: 0
    val seed = args.getOrNull(1) ?: "stubs/server/seed.json"
    println(Backend(seed).start(port))
}
