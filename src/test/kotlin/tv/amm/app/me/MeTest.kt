package tv.amm.app.me

import android.app.Activity
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.amm.app.AppHost
import tv.amm.app.R
import tv.amm.app.network.api
import tv.amm.app.ui.main.MainActivity
import tv.amm.app.ui.me.FavoriteActivity
import tv.amm.app.ui.me.FavoriteFragment
import tv.amm.app.ui.me.MeFragment
import tv.amm.app.ui.setting.InfoActivity
import tv.amm.app.ui.setting.SetInfoActivity
import tv.amm.app.util.Sp
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MeTest : AppHost() {

    @Test
    fun nicknameEditedInSetInfoIsStoredOnTheServer() {
        val me = signIn()
        val info = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        assertTrue(waitUntil { info.findViewById<TextView>(R.id.tv_name).text.toString() == me["nickname"] })
        // the ID is the account's key: the server keeps it, and its row only says so
        assertTrue(waitUntil { info.mViewModel.editState != null })
        info.findViewById<RelativeLayout>(R.id.rl_id).performClick()
        assertEquals(info.getString(R.string.amm_id_updated), ShadowToast.getTextOfLatestToast())
        info.findViewById<RelativeLayout>(R.id.rl_name).performClick()
        val set = next(SetInfoActivity::class.java)
        assertEquals(me["nickname"], set.findViewById<EditText>(R.id.edit).text.toString())
        set.findViewById<EditText>(R.id.edit).setText("  Renamed${me["userId"]} ")
        set.findViewById<TextView>(R.id.tv_option).performClick()
        assertTrue(set.isFinishing)
        val back = shadowOf(set)
        shadowOf(info).receiveResult(shadowOf(info).nextStartedActivityForResult.intent, back.resultCode, back.resultIntent)
        assertTrue(waitUntil { me["nickname"] == "Renamed${me["userId"]}" })
    }

    @Test
    fun cancelledNameEditSendsNothing() {
        val me = signIn()
        val info = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        assertTrue(waitUntil { info.findViewById<TextView>(R.id.tv_name).text.isNotEmpty() })
        info.findViewById<RelativeLayout>(R.id.rl_name).performClick()
        shadowOf(info).receiveResult(shadowOf(info).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        val before = me["nickname"]
        waitUntil(500) { false }
        assertEquals(before, me["nickname"])
    }

    @Test
    fun favouritesAreListedAndBatchDeleteRemovesOnlyTheChecked() {
        val me = signIn()
        runBlocking { api.collect("drama", "200"); api.collect("movie", "100") }
        val a = Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()
        val f = a.supportFragmentManager.fragments.filterIsInstance<FavoriteFragment>().first()
        f.showCheck(true)
        assertTrue(waitUntil { f.allCheck(true); f.checkList.size == 2 })
        val titles = f.checkList.map { it.title }
        assertEquals(setOf("Ocean Street", "Harbour Lights"), titles.toSet())
        f.checkList.removeAll { it.title != "Ocean Street" }
        f.communicate(FavoriteActivity.DELETE)
        assertTrue(waitUntil { backend.collects.none { it["account"] == me["account"] && it["objectId"] == "200" } })
        assertEquals(listOf("100"), backend.collects.filter { it["account"] == me["account"] }.map { it["objectId"] })
    }
}
