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
import tv.amm.app.data.vm.LoginViewModel
import tv.amm.app.ui.dynamic.DynamicPictureDetailActivity
import tv.amm.app.ui.web.WebActivity

/** An XPopup popup as the post detail opens it from its menu icon, and closes it when reporting. */
@RunWith(RobolectricTestRunner::class)
class PopupTest : AppHost() {

    @Test
    fun postMenuPopupShowsReportAndClosesOnIt() {
        val vm = LoginViewModel(CoroutineScope(SupervisorJob() + Dispatchers.Main))
        vm.loginEmail("bob@example.com", "bob12345")
        assertTrue(waitUntil { Sp.token.isNotBlank() })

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
