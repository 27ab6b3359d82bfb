/*
 * Robolectric tests of the app's reaction to a shown-notification broadcast. An imCode of 1023 in
 * custom_content clears the login and starts MultipleLoginActivity as a new task. Other codes,
 * other JSON and an empty payload keep the token.
 */
package tv.amm.app.me

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.amm.app.AppHost
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.util.Sp

@RunWith(RobolectricTestRunner::class)
class PushTest : AppHost() {

    private fun push(custom: String) {
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent("com.tencent.android.tpush.action.NOTIFICATION_SHOWED").setPackage(app.packageName)
            .putExtra("title", "t").putExtra("content", "signed in elsewhere").putExtra("custom_content", custom))
        // The condition is never true, so this just waits the full 300 ms for the receiver to act.
        waitUntil(300) { false }
    }

    @Test
    fun forcedLogoutPushClearsTheLoginAndOpensSignIn() {
        signIn()
        // A non-empty account makes the later empty check prove the push cleared it.
        Sp.putString("ACCOUNT", "someone")
        push("{\"imCode\":1023}")
        assertEquals("", Sp.token)
        assertEquals("", Sp.account)
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MultipleLoginActivity::class.java.name, started.component?.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun otherPushesKeepTheLogin() {
        signIn()
        val token = Sp.token
        push("{\"imCode\":1001}")
        push("{\"type\":\"chat\"}")
        push("")
        assertEquals(token, Sp.token)
    }
}
