/*
 * Robolectric tests of ProfileActivity, opened for the account given in its "account" extra. The
 * tests cover following and then blocking another user, an anchor's live rooms with their viewer
 * counts, and refusing to follow yourself. The account signed in last is the one acting, and each
 * outcome is checked both on the screen and in the backend's records.
 */
package tv.amm.app.me

import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import tv.amm.app.AppHost
import tv.amm.app.R
import tv.amm.app.ui.setting.ProfileActivity
import androidx.recyclerview.widget.RecyclerView
import stubs.server.bag
import tv.amm.app.data.entity.Video
import tv.amm.app.items
import tv.amm.app.row
import tv.amm.app.ui.setting.ProfileLiveFragment

@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppHost() {

    @Test
    fun followThenBlockFromTheProfilePage() {
        val star = signIn()
        // The account signed in second holds the saved login, so it follows the first account,
        // whose profile is opened.
        val me = signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), ProfileActivity::class.java).putExtra("account", star["account"] as String)
        val a = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        val follow = a.findViewById<TextView>(R.id.follow)
        // The button starts out reading follow only once the profile's state has loaded.
        assertTrue(waitUntil { follow.text.toString() == a.getString(R.string.follow) })
        a.findViewById<View>(R.id.bt_follow).performClick()
        // Follows are kept as pairs of follower and followed account.
        assertTrue(waitUntil { (me["account"] to star["account"]) in backend.follows })
        assertTrue(waitUntil { follow.text.toString() == a.getString(R.string.followed) })
        a.findViewById<View>(R.id.iv_option).performClick()
        // The options menu opens one dialog and choosing block opens a confirmation.
        // getLatestDialog returns the newest one each time.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.block).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.sure).performClick()
        assertTrue(waitUntil { (me["account"] to star["account"]) in backend.blacks })
    }

    @Test
    fun anAnchorsProfileListsHerRoomsWithTheirViewers() {
        signIn()
        // The carol account is expected to exist in the backend already, with live rooms.
        val intent = Intent(RuntimeEnvironment.getApplication(), ProfileActivity::class.java).putExtra("account", "carol")
        val a = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        // The lookup is a lambda because the live fragment and its view appear only after setup.
        // Each call searches again.
        val of = { a.supportFragmentManager.fragments.filterIsInstance<ProfileLiveFragment>().firstOrNull { it.view != null } }
        assertTrue(waitUntil { of() != null })
        val rv = of()!!.requireView().findViewById<RecyclerView>(R.id.ab_recycler)
        assertTrue(waitUntil { rv.items<Video>().isNotEmpty() && rv.row(0) != null })
        // Ids are compared as strings, so a number type on either side does not break the match.
        val room = backend.lives.first { it["liveId"].toString() == rv.items<Video>()[0].dataId.toString() }
        assertEquals("carol", room["account"])
        // The count shown on a room's row equals the number of entries in that room's visitors.
        assertEquals(room.bag("visitors").size.toString(), rv.row(0)!!.findViewById<TextView>(R.id.selectionNum).text.toString())
    }

    @Test
    fun followingYourselfIsRefused() {
        val me = signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), ProfileActivity::class.java).putExtra("account", me["account"] as String)
        val a = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        val follow = a.findViewById<TextView>(R.id.follow)
        assertTrue(waitUntil { follow.text.toString() == a.getString(R.string.follow) })
        a.findViewById<View>(R.id.bt_follow).performClick()
        // The condition never holds and the result is ignored. The check below only needs the
        // label unchanged and no pair recorded.
        waitUntil(800) { false }
        assertEquals(a.getString(R.string.follow), follow.text.toString())
        // A pair of the same account on both sides must never be stored.
        assertTrue((me["account"] to me["account"]) !in backend.follows)
    }
}
