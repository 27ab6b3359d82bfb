package tv.amm.app.util

import android.content.Intent
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import tv.amm.app.AppHost
import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.ui.dynamic.DynamicPictureDetailActivity
import tv.amm.app.ui.web.WebActivity

/** An XPopup popup as the post detail opens it from its menu icon, and closes it when reporting. */
@RunWith(RobolectricTestRunner::class)
class PopupTest : AppHost() {

    /** Sp outlives the test in this JVM: leave it logged out for the next one. */
    @org.junit.After
    fun loggedOut() = Sp.putString("ACCESS_TOKEN", "")

    @Test
    fun postMenuPopupShowsReportAndClosesOnIt() {
        // the app's login request and saveLogin, without the IM sign-in (its push-token step needs Firebase)
        var login: tv.amm.app.data.entity.Login? = null
        tv.amm.app.network.fetchObj(CoroutineScope(SupervisorJob() + Dispatchers.Main), { tv.amm.app.network.api.loginEmail("bob@example.com", "bob12345", null) }) { login = it }
        assertTrue(waitUntil { login != null })
        Sp.saveLogin(login!!)

        val intent = Intent(RuntimeEnvironment.getApplication(), DynamicPictureDetailActivity::class.java).putExtra("id", "9001")
        val screen = Robolectric.buildActivity(DynamicPictureDetailActivity::class.java, intent).setup().get()
        val option = screen.findViewById<TitleView>(R.id.titleView).optionIcon
        // the menu needs the post loaded; amy's post, so bob is offered a report
        assertTrue(waitUntil {
            option.performClick()
            ShadowDialog.getLatestDialog()?.isShowing == true
        })
        val popup = ShadowDialog.getLatestDialog()
        assertEquals(screen.getString(R.string.report), popup.findViewById<TextView>(R.id.tvReportOrDelete).text.toString())

        popup.findViewById<android.view.View>(R.id.rootLayout).performClick()
        assertTrue(waitUntil { !popup.isShowing })
        assertEquals(WebActivity::class.java.name, org.robolectric.Shadows.shadowOf(screen).nextStartedActivity.component?.className)
        assertFalse(popup.isShowing)
    }
}
