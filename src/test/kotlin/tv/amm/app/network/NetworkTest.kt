package tv.amm.app.network

import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tv.amm.app.AppHost
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.data.BaseRs
import tv.amm.app.data.entity.Comment
import tv.amm.app.data.entity.Login
import tv.amm.app.data.vm.LoginViewModel
import tv.amm.app.util.Sp

/** The network layer against the backend stand-in: login, the reply envelope, comments, token refresh. */
@RunWith(RobolectricTestRunner::class)
class NetworkTest : AppHost() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Sp holds the first test's preferences for the whole JVM, so an earlier login may linger. */
    @Before
    @After
    fun loggedOut() {
        Sp.putString("ACCESS_TOKEN", "")
        Sp.putString("REFRESH_TOKEN", "")
    }

    private fun loginResults(email: String, pwd: String): List<Login?> {
        val vm = LoginViewModel(scope)
        val got = ArrayList<Login?>()
        vm.login.observeForever { got += it }
        vm.loginEmail(email, pwd)
        assertTrue(waitUntil { got.isNotEmpty() })
        return got
    }

    /** The app's login request and its saveLogin, without LoginViewModel's IM sign-in (it needs Firebase). */
    private fun login(email: String, pwd: String): Login {
        val ok = await<Login?> { done -> fetchObj(scope, { api.loginEmail(email, pwd, null) }) { done(it) } }!!
        Sp.saveLogin(ok)
        return ok
    }

    private fun <T> await(start: ((T) -> Unit) -> Unit): T {
        val box = ArrayList<T>()
        start { box += it }
        assertTrue(waitUntil { box.isNotEmpty() })
        return box[0]
    }

    /** The app starts it from the top activity it tracks (which may be an earlier test's), else from the application. */
    private fun startedLoginScreen(): Boolean {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val top = com.blankj.utilcode.util.ActivityUtils.getTopActivity()?.let { shadowOf(it) }
        val started = generateSequence { app.nextStartedActivity } + generateSequence { top?.nextStartedActivity }
        return started.toList().any { it.component?.className == MultipleLoginActivity::class.java.name }
    }

    @Test
    fun loginWithWrongThenRightPassword() {
        assertEquals(listOf(null), loginResults("amy@example.com", "amy-wrong"))
        assertTrue(Sp.token.isBlank())
        val toast = ShadowToast.getTextOfLatestToast()
        assertFalse(toast.isNullOrBlank())
        // the code the server refused with reaches a caller that asks for it, with the same message
        val (code, msg) = await<Pair<Int, String>> { done ->
            fetchObjRetCode(scope, { api.loginEmail("amy@example.com", "amy-wrong", null) }) { c, m, _ -> done(c to m) }
        }
        assertEquals(2, code)
        assertEquals(toast, msg)

        val ok = login("amy@example.com", "amy12345")
        assertFalse(ok.access_token.isNullOrBlank())
        assertEquals(ok.access_token, Sp.token)
    }

    @Test
    fun envelopeErrorsToastOrReachACallerThatReadsThemAndExceptionsGiveNull() {
        ShadowToast.reset()
        assertNull(await<BaseRs?> { done -> scope.fetchBase({ api.loginEmail("carol@example.com", "carol-wrong", null) }) { done(it) } })
        assertTrue(ShadowToast.showedToast("wrong account or password"))
        // a caller that turns the toast off reads the code itself
        ShadowToast.reset()
        val rs = await<BaseRs?> { done -> scope.fetchBase({ api.loginEmail("carol@example.com", "carol-wrong", null) }, showToast = false) { done(it) } }
        assertEquals(2, rs!!.code)
        assertEquals(0, ShadowToast.shownToastCount())

        val failed = await<Pair<Boolean, BaseRs?>> { done -> scope.fetchBase({ throw IOException("down") }) { done(true to it) } }
        assertNull(failed.second)
    }

    @Test
    fun expiredTokenIsRefreshedOnceAndTheRequestRepeated() {
        login("dan@example.com", "dan12345")
        val oldToken = Sp.token
        val oldRefresh = Sp.getString("REFRESH_TOKEN", "")
        backend.expireTokens()
        val text = "after refresh ${System.nanoTime()}"
        val rs = await<BaseRs?> { done -> scope.fetchBase({ api.comment("100", "player", text) }) { done(it) } }
        assertEquals(0, rs!!.code)
        assertTrue(Sp.token.isNotBlank())
        assertNotEquals(oldToken, Sp.token)
        assertNotEquals(oldRefresh, Sp.getString("REFRESH_TOKEN", ""))
        assertFalse(startedLoginScreen())
    }
}
