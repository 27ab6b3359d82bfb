/*
 * Runs IMTool's group messaging: each test logs in through IMTool, joins groups, registers a
 * receiver for one group, sends, and checks what reached that receiver. imLogin clears
 * ACCESS_TOKEN and logs out any current user before IMTool.initIM and IMTool.login, then waits for
 * the logged-in status. removeReceive is called before the asserts so the receiver does not
 * outlive the test.
 */
package tv.amm.app.chat

import com.tencent.imsdk.v2.V2TIMManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.amm.app.AppHost
import tv.amm.app.data.entity.IM
import tv.amm.app.im.IMTool
import tv.amm.app.ui.listener.SendListener
import tv.amm.app.util.Sp

/** F8: the app's IM engine (im/IMTool) against the IM stand-in. */
@RunWith(RobolectricTestRunner::class)
class ImToolTest : AppHost() {

    private fun imLogin(user: String) {
        Sp.putString("ACCESS_TOKEN", "")
        imLogout()
        IMTool.initIM(RuntimeEnvironment.getApplication(), "1400")
        IMTool.login(user, "sig-$user")
        assertTrue(waitUntil { V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED })
    }

    private fun imLogout() {
        if (V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED) {
            V2TIMManager.getInstance().logout(null)
            // Waits for the logout status specifically and fails if it never comes.
            assertTrue(waitUntil { V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGOUT })
        }
    }

    @Test
    fun groupMessageSentByImToolReachesTheAppsListener() {
        imLogin("amy")
        IMTool.joinGroup("9101")
        val got = ArrayList<IM>()
        IMTool.receive("9101") { got += it }
        var sent: Boolean? = null
        IMTool.setSendListener(object : SendListener { override fun send(success: Boolean) { sent = success } })
        IMTool.sendTextGroupMsg(IM(msg = "hello room", account = "amy", nickname = "Amy"), "9101")
        assertTrue(waitUntil { got.isNotEmpty() })
        IMTool.removeReceive()
        // The send listener has to have reported success by the time the message is received.
        assertEquals(true, sent)
        assertEquals("hello room", got[0].msg)
        assertEquals("amy", got[0].account)
    }

    @Test
    fun customMessagesOfAnotherGroupAreDropped() {
        imLogin("bob")
        IMTool.joinGroup("9102")
        IMTool.joinGroup("9103")
        val got = ArrayList<IM>()
        IMTool.receive("9102") { got += it }
        // Sent before 9102's message, so if delivered to the 9102 receiver it would arrive ahead
        // of it.
        IMTool.sendGroupMsg(IM(msg = "elsewhere"), "9103")
        IMTool.sendGroupMsg(IM(msg = "here"), "9102")
        assertTrue(waitUntil { got.isNotEmpty() })
        // A 300 ms pause after the first arrival leaves room for any stray message before the
        // receiver is removed.
        waitUntil(300) { false }
        IMTool.removeReceive()
        assertEquals(listOf("here"), got.map { it.msg })
    }
}
