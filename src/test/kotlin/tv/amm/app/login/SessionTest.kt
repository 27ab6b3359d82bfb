/*
 * Checks that the launch screen's start-page ad and incoming view links open the right screens,
 * judged by the banners the backend serves and the intents the app starts. The started helper
 * drains every intent the application has started and keeps the last one of the wanted class. It
 * waits up to 8 seconds for a given class, or 300 ms when any intent will do.
 */
package tv.amm.app.login

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.amm.app.AppHost
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.ui.DispatcherActivity
import tv.amm.app.ui.launch.LaunchActivity
import tv.amm.app.ui.me.FavoriteActivity
import tv.amm.app.ui.play.VideoActivity
import tv.amm.app.util.Sp

/** A2 start-page ad, A3 deep links. */
@RunWith(RobolectricTestRunner::class)
class SessionTest : AppHost() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun started(type: Class<*>?): Intent? {
        var found: Intent? = null
        waitUntil(if (type == null) 300 else 8000) {
            // nextStartedActivity removes each intent as it is read, so this empties the queue;
            // with type null any intent counts, and the last one wins.
            generateSequence { shadowOf(app).nextStartedActivity }.forEach { if (type == null || it.component?.className == type.name) found = it }
            found != null
        }
        return found
    }

    @Test
    fun tapOnStartAdOpensItsTarget() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val ad = launch.findViewById<ImageView>(R.id.adv)
        assertTrue(waitUntil { ad.visibility == View.VISIBLE })
        ad.performClick()
        val target = started(VideoActivity::class.java)!!
        // The ad's target must carry the dataId from the query of the start_page banner's
        // jumpAddress, so the ad opens what the backend names.
        val jump = backend.list("banners").first { it["position"] == "start_page" }["jumpAddress"].toString()
        assertEquals(Uri.parse(jump).getQueryParameter("dataId"), target.getStringExtra("dataId"))
    }

    private fun dispatch(link: String): DispatcherActivity =
        Robolectric.buildActivity(DispatcherActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()

    @Test
    fun deepLinkOpensTheNamedScreen() {
        Sp.putBool("init_cutout", true)
        // The dispatcher finishes at once and the named screen gets the link as its data, while
        // the movie link is unpacked into a dataId extra instead.
        assertTrue(dispatch("amm://app/user/collection").isFinishing)
        assertEquals(Uri.parse("amm://app/user/collection"), started(FavoriteActivity::class.java)!!.data)
        dispatch("amm://app/movie/detail?type=movie&dataId=1001")
        assertEquals("1001", started(VideoActivity::class.java)!!.getStringExtra("dataId"))
    }

}
