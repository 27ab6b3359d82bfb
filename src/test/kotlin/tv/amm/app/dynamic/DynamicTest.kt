/*
 * Checks the community feed, publishing a post and the image viewer under Robolectric, with bob
 * signed in before each test. post stores a picture post in backend.posts timed after every stored
 * post, so the feed lists it first. The publish test waits for getAssumeRole to put an endpoint
 * into Sp, writes real files, hands them as LocalMedia to ReleaseDynamicActivity, then checks
 * backend.posts and backend.uploads, including the failure path where one file is missing.
 */
package tv.amm.app.dynamic

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.m
import stubs.server.user
import tv.amm.app.AppHost
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.row
import tv.amm.app.data.vm.MainViewModel
import tv.amm.app.ui.dynamic.CommunityListFragment
import tv.amm.app.ui.dynamic.ReleaseDynamicActivity
import tv.amm.app.util.Sp
import tv.amm.app.data.entity.PhotoUrl
import tv.amm.app.widget.images.ImageActivity

/** G1 feed, G2 publish, G7 image viewer. */
@RunWith(RobolectricTestRunner::class)
class DynamicTest : AppHost() {

    @Before
    fun login() {
        val t = backend.login(backend.user("bob")!!)
        Sp.putString("ACCESS_TOKEN", t["access_token"] as String)
        Sp.putString("TOKEN_TYPE", "bearer")
        Sp.putString("ACCOUNT", "bob")
    }

    private fun post(account: String, text: String): String {
        val id = backend.nextId().toString()
        backend.posts += m("dynamicId" to id, "account" to account, "auth" to 0, "city" to "", "cover" to "p/$id.jpg",
            "content" to "{\"user\":[],\"content\":\"$text\"}", "location" to "", "metaValue" to "[{\"url\":\"p/$id.jpg?size=10*10\"}]",
            "typeCode" to "image", "addTime" to maxOf(backend.posts.maxOf { it["addTime"] as Long } + 1, System.currentTimeMillis()), "examine" to 1, "myTop" to 0, "expiryTime" to "")
        return id
    }

    @Test
    fun feedListsTheServersNewestPost() {
        val id = post("carol", "feed ${System.nanoTime()}")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val list = CommunityListFragment.getInstance(0)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, list).commitNow()
        assertTrue(waitUntil { list.dynamicAdapter.data.isNotEmpty() })
        assertEquals(id, list.dynamicAdapter.data[0].dynamicId)
        // The freshly stored post shows the relative time label 刚刚.
        assertEquals("刚刚", list.dynamicAdapter.recyclerView.row(0)!!.findViewById<TextView>(R.id.tvTime).text.toString())
    }

    @Test
    fun publishUploadsThePictureAndPostsTheText() {
        MainViewModel(MyApplication.applicationScope).getAssumeRole()
        // Publishing is only tried once an endpoint is stored.
        assertTrue(waitUntil { Sp.getString("endpoint").isNotEmpty() })
        val media = (1..2).map { i ->
            val file = File(RuntimeEnvironment.getApplication().filesDir, "pic$i.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
            LocalMedia().apply { path = file.path; realPath = file.path; mimeType = "image/jpeg"; width = 10; height = 10 }
        }
        val a = Robolectric.buildActivity(ReleaseDynamicActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ReleaseDynamicActivity::class.java)
            .putParcelableArrayListExtra("photoList", ArrayList(media))).setup().get()
        val text = "my day ${System.nanoTime()}"
        a.findViewById<EditText>(R.id.etContent)!!.setText(text)
        a.findViewById<TextView>(R.id.btnCommit)!!.performClick()
        assertTrue(waitUntil { a.isFinishing })
        // both pictures' uploads answer, and one post is stored
        waitUntil(500) { false }
        assertEquals(1, backend.posts.count { it["content"].toString().contains(text) })
        val p = backend.posts.last()
        assertEquals("bob", p["account"])
        assertTrue(p["content"].toString().contains(text))
        assertEquals("image", p["typeCode"])
        val cover = p["cover"].toString()
        // The cover keeps the ?size=10*10 suffix from the 10 by 10 media, and without its query it
        // ends with one of the upload keys minus its leading slash.
        assertTrue(cover, cover.endsWith("?size=10*10") && backend.uploads.keys.any { cover.substringBefore('?').endsWith(it.trimStart('/')) })
        // a second picture whose file is gone: the upload fails, the spinner goes, nothing is posted and the screen stays
        val gone = LocalMedia().apply { path = "${media[0].path}.gone"; realPath = path; mimeType = "image/jpeg"; width = 10; height = 10 }
        val b = Robolectric.buildActivity(ReleaseDynamicActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ReleaseDynamicActivity::class.java)
            .putParcelableArrayListExtra("photoList", arrayListOf(media[0], gone))).setup().get()
        val failed = "half a day ${System.nanoTime()}"
        b.findViewById<EditText>(R.id.etContent)!!.setText(failed)
        b.findViewById<TextView>(R.id.btnCommit)!!.performClick()
        val spinner = ShadowDialog.getLatestDialog()
        assertTrue(spinner.isShowing)
        // Waits up to 5 s for the spinner to hide; the asserts below check the outcome.
        waitUntil(5000) { !spinner.isShowing }
        waitUntil(1000) { false }
        assertEquals(0, backend.posts.count { it["content"].toString().contains(failed) })
        assertFalse(b.isFinishing)
        assertFalse(spinner.isShowing)
        assertEquals(b.getString(R.string.fail_upload), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun publishWithoutPictureIsRefused() {
        val before = backend.posts.size
        val a = Robolectric.buildActivity(ReleaseDynamicActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.etContent)!!.setText("only words")
        a.findViewById<TextView>(R.id.btnCommit)!!.performClick()
        waitUntil(500) { false }
        // The refusal toast's text is checked literally.
        assertEquals("Add a picture or a video first", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        assertEquals(before, backend.posts.size)
    }

    @Test
    fun imageViewerOpensAtTheTappedPicture() {
        val app = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Opens on index 1 of two pictures.
        ImageActivity.start(app, arrayListOf(PhotoUrl("${backend.base}img/a.png", null), PhotoUrl("${backend.base}img/b.png", null)), 1)
        val a = next(ImageActivity::class.java)
        // The indicator counts from 1, so index 1 of two reads 2/2.
        assertEquals("2/2", a.findViewById<TextView>(R.id.advBannerIndicator)!!.text.toString())
        assertEquals(1, a.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vp_image_pager)!!.currentItem)
        // An empty list makes the activity finish at once.
        ImageActivity.start(app, arrayListOf(), 0)
        assertTrue(next(ImageActivity::class.java).isFinishing)
    }
}
