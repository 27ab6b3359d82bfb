/*
 * Robolectric tests of the Me area: the profile info editor, favourites, QR web-login approval and
 * its refusal without a session. Each test signs in a fresh account and drives the screens through
 * their views, or through fragment methods where the test calls them. Results between activities
 * are handed back by hand through Robolectric shadows. Outcomes are checked on the backend's
 * records. The map returned by signIn is the backend's own user record, so a change the server
 * makes shows up in it directly.
 */
package tv.amm.app.me

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.amm.app.AppHost
import tv.amm.app.R
import tv.amm.app.network.api
import tv.amm.app.ui.main.MainActivity
import tv.amm.app.ui.me.FavoriteActivity
import tv.amm.app.ui.me.FavoriteFragment
import tv.amm.app.ui.me.MeFragment
import tv.amm.app.ui.qr.AuthLoginActivity
import tv.amm.app.ui.qr.ScanActivity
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
        // The spaces around the name are part of the input. The name expected at the end has none,
        // so they are trimmed before the name reaches the server.
        set.findViewById<EditText>(R.id.edit).setText("  Renamed${me["userId"]} ")
        set.findViewById<TextView>(R.id.tv_option).performClick()
        assertTrue(set.isFinishing)
        val back = shadowOf(set)
        // SetInfoActivity was built on its own, so its result code and data are passed back to
        // InfoActivity by hand. InfoActivity then sends the new name.
        shadowOf(info).receiveResult(shadowOf(info).nextStartedActivityForResult.intent, back.resultCode, back.resultIntent)
        // me is the backend's user record, so it changes once the server stores the new name.
        assertTrue(waitUntil { me["nickname"] == "Renamed${me["userId"]}" })
    }

    @Test
    fun cancelledNameEditSendsNothing() {
        val me = signIn()
        val info = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        assertTrue(waitUntil { info.findViewById<TextView>(R.id.tv_name).text.isNotEmpty() })
        info.findViewById<RelativeLayout>(R.id.rl_name).performClick()
        // A cancelled result with no data, as when the user backs out of the editor.
        shadowOf(info).receiveResult(shadowOf(info).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        val before = me["nickname"]
        // The condition never holds and the result is ignored. The check below only needs the
        // nickname to be unchanged afterwards.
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
        // allCheck is called again on every poll because the favourites may arrive after an
        // earlier call. checkList reaches two once both are loaded and ticked.
        assertTrue(waitUntil { f.allCheck(true); f.checkList.size == 2 })
        val titles = f.checkList.map { it.title }
        assertEquals(setOf("Ocean Street", "Harbour Lights"), titles.toSet())
        // Every ticked item except Ocean Street is unticked before the delete.
        f.checkList.removeAll { it.title != "Ocean Street" }
        f.communicate(FavoriteActivity.DELETE)
        assertTrue(waitUntil { backend.collects.none { it["account"] == me["account"] && it["objectId"] == "200" } })
        // After deleting only Ocean Street, object 200's record is gone and this account's only
        // favourite left is object 100.
        assertEquals(listOf("100"), backend.collects.filter { it["account"] == me["account"] }.map { it["objectId"] })
    }

    /** The camera app's part: a picture, of a QR code of [code] or of nothing, written where [scan] asked, then RESULT_OK. */
    private fun takePicture(scan: ScanActivity, code: String?) {
        // ScanActivity must have started a camera request for a result, and that request is
        // consumed here.
        val asked = shadowOf(scan).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.action)
        // With no code, qr stays null and the picture below is all white.
        val qr = code?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, 300, 300) }
        // Index it maps to column it % 300 and row it / 300, so index 301 is the pixel at column
        // 1, row 1. It is black where the QR matrix is set and white elsewhere.
        val picture = Bitmap.createBitmap(IntArray(300 * 300) { if (qr?.get(it % 300, it / 300) == true) Color.BLACK else Color.WHITE }, 300, 300, Bitmap.Config.ARGB_8888)
        // The PNG is written to the Uri the scan screen passed as EXTRA_OUTPUT. The result below
        // carries no data, so the app has to read the picture from there.
        scan.contentResolver.openOutputStream(asked.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)!!.use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(scan).receiveResult(asked, Activity.RESULT_OK, null)
    }

    /** A10: the Me tab's scan icon takes a picture; one without a code says so, one of a web-login code goes to AuthLoginActivity, whose approval the server records. */
    @Test
    fun scannedWebLoginIsApprovedOnTheServer() {
        val me = signIn()
        // The camera permission is granted up front, so the scan screen can ask for a picture
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Android creates the manifest's file provider, which grants URI permissions, before the app runs
        Robolectric.buildContentProvider(FileProvider::class.java).create(ProviderInfo().apply { authority = "tv.amm.app.fileprovider"; grantUriPermissions = true })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.me
        // The Me tab's fragment and its view appear after the tab switch, so the test waits before
        // looking up the scan icon.
        assertTrue(waitUntil { main.supportFragmentManager.fragments.any { it is MeFragment && it.view != null } })
        main.supportFragmentManager.fragments.first { it is MeFragment }.requireView().findViewById<View>(R.id.scan).performClick()
        val scan = next(ScanActivity::class.java)
        takePicture(scan, null)
        // A picture with no code shows the tip and leaves the scan screen open for another try.
        assertEquals(View.VISIBLE, scan.findViewById<View>(R.id.tip).visibility)
        assertFalse(scan.isFinishing)
        val code = "web-${System.nanoTime()}"
        // Clicking scan again starts a second camera request, which takePicture answers.
        scan.findViewById<View>(R.id.scan).performClick()
        takePicture(scan, code)
        val auth = next(AuthLoginActivity::class.java)
        // The decoded text reaches AuthLoginActivity unchanged, as its accId extra.
        assertEquals(code, auth.intent.getStringExtra("accId"))
        auth.findViewById<View>(R.id.auth).performClick()
        assertTrue(waitUntil { auth.isFinishing })
        // The server records an approval as the code and the approving account joined by a bar.
        assertTrue("$code|${me["account"]}" in backend.bag("webLogins"))
    }

    @Test
    fun webLoginWithoutASessionIsRefused() {
        // An empty access token stands for having no session.
        Sp.putString("ACCESS_TOKEN", "")
        val intent = Intent(RuntimeEnvironment.getApplication(), AuthLoginActivity::class.java).putExtra("accId", "web-88")
        val auth = Robolectric.buildActivity(AuthLoginActivity::class.java, intent).setup().get()
        auth.findViewById<View>(R.id.auth).performClick()
        // The condition never holds and the result is ignored. The checks below only need nothing
        // to have happened by then.
        waitUntil(1000) { false }
        assertFalse(auth.isFinishing)
        // No approval for this code may be recorded, whichever account would follow the bar.
        assertTrue(backend.bag("webLogins").none { it.startsWith("web-88|") })
    }
}
