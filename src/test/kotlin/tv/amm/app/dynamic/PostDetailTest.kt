/*
 * Covers picture and video post detail screens, the video post page and the my-posts list under
 * Robolectric against backend. Helpers seed backend directly: post stores posts, and said stores
 * comments and replies. open records each activity so close destroys it after the test. UI flows
 * go through stacked dialogs: shown picks the latest showing dialog that holds a given view,
 * comment walks the comment sheet and then its input sheet, and sheetList waits for a comment
 * sheet with an exact count. Tests assert both the views and backend's likes, comments and deleted
 * flags.
 */
package tv.amm.app.dynamic

import tv.amm.app.items
import tv.amm.app.row
import tv.amm.app.tap
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lzy.ninegrid.NineGridView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.m
import stubs.server.canSee
import stubs.server.s
import tv.amm.app.AppHost
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.data.entity.Comment
import tv.amm.app.data.entity.Dynamic
import tv.amm.app.me.signInAccount
import tv.amm.app.ui.dynamic.DynamicPictureDetailActivity
import tv.amm.app.ui.dynamic.DynamicVideoDetailActivity
import tv.amm.app.ui.dynamic.DynamicVideoFragment
import tv.amm.app.ui.dynamic.MyDynamicActivity
import tv.amm.app.util.Sp

/** G3 picture post detail, G4 video post detail, G5 video post page, G6 my posts. */
@RunWith(RobolectricTestRunner::class)
class PostDetailTest : AppHost() {
    /**
     * Controllers started by open and by direct builds, destroyed in close.
     */
    private val opened = ArrayList<ActivityController<*>>()

    /** Stops what the test opened, so their EventBus subscriptions end with the test. */
    @After
    fun close() = opened.forEach { runCatching { it.pause().stop().destroy() } }

    private fun login() = signInAccount()

    private fun post(account: String, type: String = "image", text: String = "post ${System.nanoTime()}", ahead: Long = 0, pictures: Int = 0): String {
        val id = backend.nextId().toString()
        // Image posts get a JSON array of pictures picture urls, and no array at all when pictures
        // is 0. Any other type gets one mp4 url.
        val meta = if (type == "image") List(pictures) { "{\"url\":\"${backend.base}img/p$id-$it.png\"}" }.joinToString(",", "[", "]").takeIf { pictures > 0 }.orEmpty()
            else "[{\"url\":\"${backend.base}media/p$id.mp4\"}]"
        backend.posts += m("dynamicId" to id, "account" to account, "auth" to 0, "city" to "", "cover" to "${backend.base}img/p$id.png",
            "content" to "{\"user\":[],\"content\":\"$text\"}", "location" to "", "metaValue" to meta,
            "typeCode" to type, "addTime" to System.currentTimeMillis() + ahead, "examine" to 1, "myTop" to 0, "expiryTime" to "")
        return id
    }

    private fun <T : Activity> open(type: Class<T>, id: String): T =
        Robolectric.buildActivity(type, Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", id)).also { opened += it }.setup().get()

    /** A finger's tap on the title bar's "..." icon, which shows. */
    private fun tapMore(bar: TitleView) {
        val icon = bar.optionIcon
        // isShown needs the icon and all its ancestors visible, so a hidden bar fails here.
        assertTrue(icon.isShown)
        val at = IntArray(2).also(icon::getLocationInWindow)
        val origin = IntArray(2).also(bar::getLocationInWindow)
        // The point is the icon's centre relative to the bar, from both window positions. For
        // example, icon at x 300 and bar at x 0 with width 48 give x 324.
        tap(bar, at[0] - origin[0] + icon.width / 2f, at[1] - origin[1] + icon.height / 2f)
    }

    private fun shown(id: Int): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(id) != null }

    /** Opens the comment sheet from [open], writes [text] in its input sheet and sends it; returns the comment list. */
    private fun comment(open: View, text: String): RecyclerView {
        open.performClick()
        assertTrue(waitUntil { shown(R.id.tv_input) != null })
        val sheet = shown(R.id.tv_input)!!
        sheet.findViewById<View>(R.id.tv_input).performClick()
        assertTrue(waitUntil { shown(R.id.tvSend) != null })
        val input = shown(R.id.tvSend)!!
        input.findViewById<EditText>(R.id.etChat).setText(text)
        input.findViewById<View>(R.id.tvSend).performClick()
        // Returns the outer comment sheet's list, not the input sheet's.
        return sheet.findViewById(R.id.rvComment)
    }

    /** A comment by [account] on post [id] stored on the server, or with [under] a reply to that comment; returns its id. */
    private fun said(id: String, account: String, under: Long? = null): Long {
        val c = backend.nextId()
        backend.comments += m("id" to c, "account" to account, "moduleName" to "dynamic", "objectId" to id, "key" to "dynamic|$id",
            "content" to "$account $c", "addTime" to System.currentTimeMillis(), "commentId" to under?.toString())
        return c
    }

    /** The list of the comment sheet showing last, once it holds [n] comments. */
    private fun sheetList(n: Int): RecyclerView? = shown(R.id.rvComment)?.findViewById<RecyclerView>(R.id.rvComment)?.takeIf { it.adapter != null && it.items<Comment>().size == n }

    @Test
    fun pictureDetailLikeAndCommentLandAndTheCommentIsListed() {
        val me = login()
        val id = post("carol")
        val a = open(DynamicPictureDetailActivity::class.java, id)
        assertTrue(waitUntil { a.findViewById<TextView>(R.id.tvName).text.toString() == "@Carol" })
        a.findViewById<View>(R.id.imgLike).performClick()
        // Likes are keyed account|module|id.
        assertTrue(waitUntil { "$me|dynamic|$id" in backend.likes })
        assertTrue(waitUntil { a.findViewById<TextView>(R.id.tvLikeNum).text.toString() == "1" })
        val text = "lovely light ${System.nanoTime()}"
        val list = comment(a.findViewById(R.id.etComment), text)
        assertTrue(waitUntil { backend.comments.any { it["key"] == "dynamic|$id" && it["account"] == me && it["content"] == text } })
        assertTrue(waitUntil { list.items<Comment>().any { it.content == text } })
        assertTrue(waitUntil { a.findViewById<TextView>(R.id.tvCommentNum).text.toString() == "1" })
        // two more comments, the later one bound last: a reply under the earlier one, liked and tapped, is the one acted on
        val first = said(id, "carol")
        val a0 = said(id, "amy", first)
        val a1 = said(id, "bob", first)
        val second = said(id, "dan")
        // Twelve replies under second, two more than the first page of ten checked below.
        repeat(12) { said(id, "dan", second) }
        a.findViewById<View>(R.id.imgComment).performClick()
        // Three top-level comments: the one just sent, first and second.
        assertTrue(waitUntil { sheetList(3)?.row(2) != null })
        val sheet = sheetList(3)!!
        // Row 1 holds first, whose replies are a0 and a1 in that order.
        val replies = sheet.row(1)!!.findViewById<RecyclerView>(R.id.rvReply)
        replies.row(1)!!.findViewById<View>(R.id.likeLayout).performClick()
        assertTrue(waitUntil { "$me|comment|$a1" in backend.likes })
        assertTrue(waitUntil { replies.items<Comment>()[1].run { like && likeNum == 1L } })
        // The like on a1 must not show up in second's replies.
        assertFalse(sheet.items<Comment>()[2].replyData!!.any { it.like })
        // Clicking amy's reply a0 opens the input aimed at a0 under first.
        replies.row(0)!!.performClick()
        assertTrue(waitUntil { shown(R.id.tvSend) != null })
        shown(R.id.tvSend)!!.run { findViewById<EditText>(R.id.etChat).setText("to amy"); findViewById<View>(R.id.tvSend).performClick() }
        assertTrue(waitUntil { backend.comments.any { it["content"] == "to amy" && it["commentId"] == "$first" && it["replyId"] == "$a0" } })
        assertTrue(waitUntil { sheet.items<Comment>()[1].replyData!!.any { it.content == "to amy" } })
        // the later comment shows its first 10 replies: its label, bound again, counts the 2 left
        sheet.row(2)!!.findViewById<View>(R.id.tvShowReply).performClick()
        assertTrue(waitUntil { sheet.items<Comment>()[2].replyData!!.size == 10 })
        // 12 replies minus the 10 shown leaves 2 for the label.
        assertEquals("2 replies", sheet.row(2)!!.findViewById<TextView>(R.id.tvShowReply).text.toString())
        // opened from a notice of the reply to Amy, the comment button lists that comment first with its replies loaded, the reply to Amy among them
        val notice = Intent(RuntimeEnvironment.getApplication(), DynamicPictureDetailActivity::class.java).putExtra("id", id).putExtra("from", true)
            .putExtra("commentId", "$first").putExtra("replyId", a0).putExtra("type", "comment")
        val b = Robolectric.buildActivity(DynamicPictureDetailActivity::class.java, notice).also { opened += it }.setup().get()
        // The notice opens the sheet by itself, with first at the top.
        assertTrue(waitUntil { sheetList(3)?.items<Comment>()?.first()?.id == first })
        val opening = shown(R.id.rvComment)!!
        // After closing, the next sheet must be a new dialog, checked by identity.
        opening.findViewById<View>(R.id.ivClose).performClick()
        b.findViewById<View>(R.id.imgComment).performClick()
        assertTrue(waitUntil { shown(R.id.rvComment).let { it != null && it !== opening } })
        assertTrue(waitUntil { sheetList(3)?.items<Comment>()?.first()?.let { it.id == first && it.replyData!!.any { r -> r.content == "to amy" } } == true })
    }

    @Test
    fun deletingMyOwnPictureAfterBothConfirmationsClosesTheDetail() {
        val me = login()
        val id = post(me)
        val a = open(DynamicPictureDetailActivity::class.java, id)
        assertTrue(waitUntil { a.findViewById<TextView>(R.id.tvName).text.isNotEmpty() })
        tapMore(a.findViewById(R.id.titleView))
        assertTrue(waitUntil { shown(R.id.tvReportOrDelete) != null })
        assertEquals(a.getString(R.string.delete), shown(R.id.tvReportOrDelete)!!.findViewById<TextView>(R.id.tvReportOrDelete).text.toString())
        shown(R.id.tvReportOrDelete)!!.findViewById<View>(R.id.rootLayout).performClick()
        // Delete asks twice, and each round waits for a sure button in the latest dialog.
        repeat(2) {
            assertTrue(waitUntil { shown(R.id.sure) != null })
            shown(R.id.sure)!!.findViewById<View>(R.id.sure).performClick()
        }
        assertTrue(waitUntil { backend.posts.first { it["dynamicId"] == id }["deleted"] == true })
        assertTrue(waitUntil { a.isFinishing })
    }

    @Test
    fun blankCommentIsRefusedAndLoggedOutLikeAsksForLogin() {
        // An empty token means logged out.
        Sp.putString("ACCESS_TOKEN", "")
        val id = post("carol")
        val out = open(DynamicPictureDetailActivity::class.java, id)
        assertTrue(waitUntil { out.findViewById<TextView>(R.id.tvName).text.isNotEmpty() })
        out.findViewById<View>(R.id.imgLike).performClick()
        waitUntil(500) { false }
        assertFalse(backend.likes.any { it.endsWith("|dynamic|$id") })
        // Drains started activities from the shadow application until none is left, looking for
        // the login screen; any() stops at the first match.
        assertTrue(generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.any { it.component?.className == MultipleLoginActivity::class.java.name })
        login()
        val a = open(DynamicPictureDetailActivity::class.java, id)
        assertTrue(waitUntil { a.findViewById<TextView>(R.id.tvName).text.isNotEmpty() })
        // Whitespace only counts as blank.
        comment(a.findViewById(R.id.etComment), "   ")
        assertEquals(a.getString(R.string.empty_content), ShadowToast.getTextOfLatestToast())
        // The input sheet stays open after the refusal.
        assertTrue(shown(R.id.tvSend) != null)
        waitUntil(500) { false }
        assertFalse(backend.comments.any { it["key"] == "dynamic|$id" })
    }

    @Test
    fun videoDetailPagesOnToTheNextVideoLikesAndDeletesMine() {
        val me = login()
        // A minute ahead, so the first page is this post.
        val id = post(me, "video", ahead = 60_000)
        val a = open(DynamicVideoDetailActivity::class.java, id)
        val rv = a.findViewById<RecyclerView>(R.id.rvVideo)
        assertTrue(waitUntil { rv.adapter != null && rv.items<Dynamic>().size >= 2 })
        val pages = rv.items<Dynamic>().toList()
        assertEquals(id, pages[0].dynamicId)
        assertTrue(pages.drop(1).all { it.typeCode == "video" && it.dynamicId != id })
        // No video appears twice.
        assertEquals(pages.size, pages.map { it.dynamicId }.distinct().size)
        // a like on the next page, then back to mine
        rv.scrollToPosition(1)
        rv.row(1)!!.findViewById<View>(R.id.imgLike).performClick()
        assertTrue(waitUntil { "$me|dynamic|${pages[1].dynamicId}" in backend.likes })
        // pages holds the adapter's own item objects, so the like set on the item is visible here.
        assertTrue(waitUntil { pages[1].like })
        val next = rv.row(1)!!.findViewById<TextView>(R.id.tvNickname).text.toString()
        rv.scrollToPosition(0)
        // on the screen as laid out, the page's own bar shows and its "..." opens the post's menu beside it
        rv.requestLayout()
        // Measures and lays out the decor view at its current size, so the positions read below
        // are real.
        a.window.decorView.run { measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)); layout(0, 0, width, height) }
        // The activity's own bar is hidden, so the page item's bar is used.
        assertFalse(a.findViewById<TitleView>(R.id.titleView).isShown)
        val bar = rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TitleView>(R.id.titleView)
        tapMore(bar)
        assertTrue(waitUntil { shown(R.id.tvReportOrDelete) != null })
        val menu = shown(R.id.tvReportOrDelete)!!
        val icon = IntArray(2).also(bar.optionIcon::getLocationOnScreen)
        // The menu's window x plus its content width must equal the icon's left edge. For example,
        // icon at 600 and a 200-wide menu need x 400.
        assertEquals(icon[0], menu.window!!.attributes.x + menu.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).measuredWidth)
        // my post's Delete, confirmed twice, takes out my page alone, and the page shows the next video
        assertEquals(a.getString(R.string.delete), menu.findViewById<TextView>(R.id.tvReportOrDelete).text.toString())
        menu.findViewById<View>(R.id.rootLayout).performClick()
        repeat(2) {
            assertTrue(waitUntil { shown(R.id.sure) != null })
            shown(R.id.sure)!!.findViewById<View>(R.id.sure).performClick()
        }
        assertTrue(waitUntil { backend.posts.first { it["dynamicId"] == id }["deleted"] == true })
        // Only my page is gone, and the others keep their order.
        assertTrue(waitUntil { rv.items<Dynamic>().map { it.dynamicId } == pages.drop(1).map { it.dynamicId } })
        assertEquals(next, rv.row(0)!!.findViewById<TextView>(R.id.tvNickname).text.toString())
    }

    @Test
    fun videoDetailWithOneVideoLeftShowsNoEmptyPage() {
        val me = login()
        val id = post("carol", "video")
        // one other video on the server: one request gets it, the other "no more videos"
        val others = backend.posts.filter { it["typeCode"] == "video" && it.s("dynamicId") != id && backend.canSee(it, me) }
        // All but one are hidden, so the request after it gets no more videos; finally restores
        // them for other tests.
        others.drop(1).forEach { it["deleted"] = true }
        try {
            val a = open(DynamicVideoDetailActivity::class.java, id)
            val rv = a.findViewById<RecyclerView>(R.id.rvVideo)
            assertTrue(waitUntil { rv.adapter != null && rv.items<Dynamic?>().isNotEmpty() })
            waitUntil(500) { false }
            // Exactly two pages, with no empty page after them.
            assertEquals(listOf(id, others[0].s("dynamicId")), rv.items<Dynamic?>().map { it?.dynamicId })
            // swiped to, the second page shows that video
            rv.scrollToPosition(1)
            assertTrue(rv.row(1) != null)
        } finally {
            others.drop(1).forEach { it["deleted"] = false }
        }
    }

    @Test
    fun videoPostPageShowsThePostWithItsCounts() {
        val text = "tour ${System.nanoTime()}"
        val id = post("carol", "video", text)
        // One like by amy, so the count reads 1.
        backend.likes += "amy|dynamic|$id"
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val f = DynamicVideoFragment.newInstance(id, "", null, null, false)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        assertTrue(waitUntil { f.requireView().findViewById<TextView>(R.id.tvName).text.toString() == "@Carol" })
        assertEquals(text, f.requireView().findViewById<TextView>(R.id.tvContent).text.toString())
        assertEquals("1", f.requireView().findViewById<TextView>(R.id.tvLikeNum).text.toString())
    }

    @Test
    fun myPostsPinOneToTheTopThenDeleteIt() {
        val me = login()
        val older = post(me, text = "older", pictures = 2)
        val newer = post(me, "video", text = "newer", ahead = 1000)
        // the newer post was rejected, the older one waits for review
        backend.posts.forEach { p -> mapOf(newer to 2, older to 0)[p["dynamicId"]]?.let { p["examine"] = it } }
        val a = Robolectric.buildActivity(MyDynamicActivity::class.java).also { opened += it }.setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rvDynamicList)
        assertTrue(waitUntil { rv.adapter!!.itemCount >= 2 && rv.row(1) != null })
        // newer sorts first, being 1000 ms ahead.
        assertEquals(older, rv.items<Dynamic>()[1].dynamicId)
        assertEquals("刚刚", rv.row(1)!!.findViewById<TextView>(R.id.tvTime).text.toString())
        // Row 0 holds the rejected newer post, labelled as failing review.
        assertEquals(a.getString(R.string.exam_fail), rv.row(0)!!.findViewById<TextView>(R.id.tvStatus).text.toString())
        rv.row(1)!!.findViewById<View>(R.id.imgMenu).performClick()
        assertTrue(waitUntil { shown(R.id.tvTop) != null })
        shown(R.id.tvTop)!!.findViewById<View>(R.id.tvTop).performClick()
        assertTrue(waitUntil { backend.posts.first { it["dynamicId"] == older }["myTop"] == 1 })
        // The pinned post moves to index 0.
        assertTrue(waitUntil { rv.items<Dynamic>().firstOrNull()?.dynamicId == older && rv.row(0) != null })
        // the pending post, now in the row that showed the rejected one, has the plain under-review label
        val status = rv.row(0)!!.findViewById<TextView>(R.id.tvStatus)
        // Compares the label together with all four relative compound drawables being null, so no
        // icon from the row's earlier rejected post remains.
        assertEquals(a.getString(R.string.examing) to listOf(null, null, null, null), status.text.toString() to status.compoundDrawablesRelative.toList())
        // the two-picture post shows its pictures, also in the row that showed the video post
        val grid = rv.row(0)!!.findViewById<NineGridView>(R.id.nineGridView)
        // The grid shows one child per picture.
        assertEquals(View.VISIBLE to 2, grid.visibility to grid.childCount)
        rv.row(0)!!.findViewById<View>(R.id.imgMenu).performClick()
        assertTrue(waitUntil { shown(R.id.tvReport) != null })
        // Here tvReport removes the post, after one confirmation.
        shown(R.id.tvReport)!!.findViewById<View>(R.id.tvReport).performClick()
        assertTrue(waitUntil { shown(R.id.sure) != null })
        shown(R.id.sure)!!.findViewById<View>(R.id.sure).performClick()
        assertTrue(waitUntil { backend.posts.first { it["dynamicId"] == older }["deleted"] == true })
        assertTrue(waitUntil { rv.items<Dynamic>().none { it.dynamicId == older } })
    }
}
