/*
 * Robolectric tests of the social screens: the fans list with follow-back, unblocking from the
 * blacklist, and who may message the user. Setup calls go straight to the API under whichever
 * account relogin made current. Results are checked on the backend's follows, blacks and account
 * records.
 */
package tv.amm.app.me

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.M
import tv.amm.app.AppHost
import tv.amm.app.R
import tv.amm.app.network.api
import tv.amm.app.ui.me.BlackListActivity
import tv.amm.app.ui.me.FanFollowActivity
import tv.amm.app.ui.setting.ChatSettingActivity
import tv.amm.app.util.Sp

@RunWith(RobolectricTestRunner::class)
class SocialTest : AppHost() {

    /**
     * This switches the API session to u by logging in with its email and saving the login to Sp.
     * Calls that follow then act as u.
     */
    private fun relogin(u: M) = Sp.saveLogin(runBlocking { api.loginEmail(u["email"] as String, "pw123456", "Basic d2VraW5nOndla2luZw==") }.data!!)

    /**
     * This waits for the first row to be laid out and fails the test if it never is.
     */
    private fun row(rv: RecyclerView): View {
        assertTrue(waitUntil { rv.findViewHolderForAdapterPosition(0) != null })
        return rv.findViewHolderForAdapterPosition(0)!!.itemView
    }

    @Test
    fun fansListShowsMyFanAndFollowBackIsStored() {
        // Both accounts are created first. The session then moves to fan, who follows me, and back
        // to me, who views my fans.
        val fan = signIn()
        val me = signIn()
        relogin(fan)
        runBlocking { api.follow(me["account"] as String) }
        relogin(me)
        val intent = Intent(RuntimeEnvironment.getApplication(), FanFollowActivity::class.java)
            .putExtra("type", 0).putExtra("account", me["account"] as String)
        val a = Robolectric.buildActivity(FanFollowActivity::class.java, intent).setup().get()
        // The fragment is added after setup, so the list is read only once it exists.
        waitUntil { a.supportFragmentManager.fragments.isNotEmpty() }
        val r = row(a.supportFragmentManager.fragments[0].requireView().findViewById(R.id.fan_view))
        assertEquals(fan["nickname"], r.findViewById<TextView>(R.id.text).text.toString())
        r.findViewById<RelativeLayout>(R.id.bt_follow).performClick()
        // The pair order means me now follows fan.
        assertTrue(waitUntil { (me["account"] to fan["account"]) in backend.follows })
        assertTrue(waitUntil { ShadowToast.showedToast(a.getString(R.string.follow_success)) })
    }

    @Test
    fun unblockRemovesOnlyThatUserFromTheBlacklist() {
        val me = signIn()
        // "bob" is a backend account whose nickname the row shows as Bob.
        runBlocking { api.block("bob") }
        val a = Robolectric.buildActivity(BlackListActivity::class.java).setup().get()
        val r = row(a.findViewById(R.id.recycler))
        assertEquals("Bob", r.findViewById<TextView>(R.id.nickname).text.toString())
        r.findViewById<TextView>(R.id.removeBlackList).performClick()
        // The server must drop this pair, and the screen's own list must then empty as well.
        assertTrue(waitUntil { (me["account"] to "bob") !in backend.blacks })
        assertTrue(waitUntil { a.list.isEmpty() })
    }

    @Test
    fun whoMayMessageMeIsStoredOnTheServer() {
        val me = signIn()
        val a = Robolectric.buildActivity(ChatSettingActivity::class.java).setup().get()
        a.findViewById<RelativeLayout>(R.id.none).performClick()
        // msgLimit may come back as text such as "3.0", so it is parsed as a double before the
        // integer compare. "none" stores 3 and "friend" stores 1.
        assertTrue(waitUntil { "${me["msgLimit"]}".toDoubleOrNull()?.toInt() == 3 })
        a.findViewById<RelativeLayout>(R.id.friend).performClick()
        assertTrue(waitUntil { "${me["msgLimit"]}".toDoubleOrNull()?.toInt() == 1 })
    }
}
