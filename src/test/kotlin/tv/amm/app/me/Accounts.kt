package tv.amm.app.me

import kotlinx.coroutines.runBlocking
import stubs.server.M
import stubs.server.m
import tv.amm.app.AppHost
import tv.amm.app.network.api
import tv.amm.app.util.Sp

/** A fresh account in the backend, signed in through the app's email login request; the token is kept where the app reads it. */
fun AppHost.signIn(nick: String = "me" + System.nanoTime() % 1000000): M {
    val be = AppHost.backend
    val id = be.nextId()
    val u = m("account" to "u$id", "userId" to id, "email" to "$nick@t.test", "password" to "pw123456", "nickname" to nick,
        "sex" to 1, "birthday" to 0L, "avatar" to "", "role" to 0, "level" to 1, "surplusDiamond" to 0,
        "addTime" to System.currentTimeMillis(), "inviteCode" to id.toString(36))
    synchronized(be) { be.users += u }
    val login = runBlocking { api.loginEmail("$nick@t.test", "pw123456", "Basic d2VraW5nOndla2luZw==") }.data!!
    Sp.saveLogin(login)
    return u
}

/** [signIn], with the account stored where the login screen keeps it; returns the account. */
fun AppHost.signInAccount(): String {
    val acc = signIn()["account"] as String
    Sp.putString("ACCOUNT", acc)
    return acc
}
