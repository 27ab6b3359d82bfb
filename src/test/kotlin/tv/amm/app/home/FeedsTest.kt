/*
 * Drives the main screen under Robolectric against the stub backend and checks that each feed page
 * shows what the backend's own data predicts. A tap is judged either by the intent that started an
 * activity or by a record that lands in a backend collection. The helpers form one path: the
 * activity is built and waits for its configuration, then the bottom tab is found by its "tag"
 * argument, and then that tab's pager is moved to the page for a labelType. Login state is set
 * before the screen is built. Tests that add backend rows remove them again in a finally block.
 */
package tv.amm.app.home

import tv.amm.app.items
import tv.amm.app.row
import tv.amm.app.texts
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.flyco.tablayout.CommonTabLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.m
import stubs.server.eps
import android.content.ClipboardManager
import android.content.Context
import tv.amm.app.ui.play.ShareDialog
import stubs.server.key
import stubs.server.l
import stubs.server.b
import stubs.server.s
import tv.amm.app.AppHost
import tv.amm.app.MultipleLoginActivity
import android.os.Looper
import java.time.Duration
import tv.amm.app.R
import tv.amm.app.data.entity.News
import tv.amm.app.data.entity.Player
import tv.amm.app.data.entity.Video
import tv.amm.app.me.signInAccount
import tv.amm.app.me.signIn
import tv.amm.app.live.tick
import tv.amm.app.live.tapRow
import tv.amm.app.ui.live.PushActivity
import tv.amm.app.ui.live.PlayActivity
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowToast
import tv.amm.app.router.Router
import tv.amm.app.tag.GlobalVar
import tv.amm.app.ui.filter.FilterActivity
import tv.amm.app.ui.home.HomeFragment
import tv.amm.app.ui.home.HomeLiveFragment
import tv.amm.app.ui.home.HomeMakingUnionFragment
import tv.amm.app.ui.home.MainFragment
import tv.amm.app.ui.home.SubjectActivity
import tv.amm.app.ui.home.WebFragment
import tv.amm.app.ui.main.MainActivity
import tv.amm.app.ui.news.NewsListFragment
import tv.amm.app.ui.search.SearchUserActivity
import tv.amm.app.ui.web.WebActivity
import tv.amm.app.util.Sp
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowDialog
import tv.amm.app.ui.home.HomeNoticeFragment
import tv.amm.app.ui.home.HomeAboutFragment
import tv.amm.app.ui.dialog.TipsDialog
import tv.amm.app.data.entity.ProgramBean
import android.graphics.Bitmap
import android.graphics.Canvas
import com.blankj.utilcode.util.ConvertUtils
import com.zhpan.indicator.IndicatorView
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper

/** Tag pages of the home and live tabs (C2 with its camera button, C3, C4, C5, C7, C8), filter (C9), theme list (C10) and news (C11). */
@RunWith(RobolectricTestRunner::class)
class FeedsTest : AppHost() {

    /** The main screen once the server's config is applied (its default tab would otherwise replace the test's choice). */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { m ->
        assertTrue(waitUntil { m.mViewModel.configuration.value != null })
    }

    /**
     * Only tag 1 changes the bottom navigation (to live). Any other tag is looked up among the
     * tabs already attached, so tag 0 relies on the home tab being the one MainActivity opens
     * with.
     */
    private fun tab(main: MainActivity, tag: Int): MainFragment {
        if (tag == 1) main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.live
        // The lookup runs again on every poll because the tab may not be attached yet. It gives
        // null until a MainFragment whose arguments carry this tag exists.
        val of = { main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().firstOrNull { it.arguments?.getInt("tag") == tag } }
        // Waiting for the view means callers can call requireView on the result straight away.
        assertTrue(waitUntil { of()?.view != null })
        return of()!!
    }

    /** Selects the tab's page for the server tag of that labelType, as a tap on its title does; returns the page's fragment. */
    private fun <T : Fragment> page(main: MainActivity, tag: Int, type: Class<T>, labelType: String): T {
        val t = tab(main, tag)
        // The tab's tag list arrives from the server. Without this wait, indexOfFirst on the next
        // line could give -1.
        assertTrue(waitUntil { t.list.any { it.labelType == labelType } })
        t.requireView().findViewById<ViewPager2>(R.id.pager).currentItem = t.list.indexOfFirst { it.labelType == labelType }
        // The page is matched by isResumed because ViewPager2 keeps neighbouring pages created but
        // not resumed. Only the page now shown qualifies.
        val of = { t.childFragmentManager.fragments.filterIsInstance(type).firstOrNull { it.isResumed } }
        // The limit is given explicitly here, since the switch waits on the page's own creation
        // after the tag list.
        assertTrue(waitUntil(15_000) { of() != null })
        return of()!!
    }

    /**
     * The result serves as the account key when the backend's follows and reserves are checked.
     */
    private fun login() = signInAccount()

    /** Sp outlives a test (it keeps the first context's preferences), so a logged-out start clears the token. */
    private fun loggedOut() {
        // Both keys are emptied before main() builds the activity, so the screens start logged
        // out.
        Sp.putString("ACCESS_TOKEN", "")
        Sp.putString("ACCOUNT", "")
    }

    private fun started(cls: Class<*>): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var found: Intent? = null
        // Each poll drains the whole queue of started intents, since generateSequence stops at the
        // first null, and keeps the last intent for cls. Intents for other classes are consumed
        // here, so a later call will not find them. The result is null when the wait runs out, and
        // callers assert on it.
        waitUntil { generateSequence { app.nextStartedActivity }.forEach { if (it.component?.className == cls.name) found = it }; found != null }
        return found
    }

    @Test
    fun liveTabShowsTheLiveTagsAndItsButtonsNeedLogin() {
        // Logging out first is what makes the camera button below open the login screen.
        loggedOut()
        val main = main()
        val live = tab(main, 1)
        val tabs = live.requireView().findViewById<CommonTabLayout>(R.id.tab)
        assertTrue(waitUntil { tabs.tabCount > 0 })
        // The expected titles are the backend's live-module tags in ascending "sorts" order,
        // compared position by position with the tab strip.
        val names = backend.list("tags").filter { it["moduleName"] == "live" }.sortedBy { it.l("sorts") }.map { it["labelName"] }
        assertEquals(names, (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
        // Search opens its screen even while logged out.
        live.requireView().findViewById<View>(R.id.search).performClick()
        assertTrue(started(SearchUserActivity::class.java) != null)
        // R.id.time is the camera button. Logged out, it opens login instead of anything else.
        live.requireView().findViewById<View>(R.id.time).performClick()
        assertTrue(started(MultipleLoginActivity::class.java) != null)
    }

    @Test
    fun cameraButtonOpensGoingLiveForAnAnchorOnly() {
        // signIn returns a mutable map whose "role" is changed further down.
        val me = signIn()
        val camera = tab(main(), 1).requireView().findViewById<View>(R.id.time)
        ShadowToast.reset()
        camera.performClick()
        // Until the role is changed, a tap only shows this toast.
        assertTrue(tick { ShadowToast.getTextOfLatestToast() == "only anchors can go live" })
        // No activity may start for a user who is not an anchor.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        // The role is raised on the map signIn returned, before the second tap.
        me["role"] = 1
        // the button ignores a tap within a second of the last one
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // The condition never holds, so waitUntil spends its whole 1100 limit. This lets real time
        // pass as well as the looper's two seconds.
        waitUntil(1100) { false }
        camera.performClick()
        // With the role set to 1, the same button starts PushActivity.
        assertTrue(started(PushActivity::class.java) != null)
    }

    /** C3, with C1's area: the banner, then the server's themes of the area the home header shows; another area chosen there reloads the feed. */
    @Test
    fun recommendFeedShowsTheBannerThenTheAreasThemes() {
        val main = main()
        val feed = page(main, 0, HomeFragment::class.java, "recommend")
        val home = tab(main, 0)
        val now = System.currentTimeMillis()
        // Theme code mapped to theme name, used to turn a video's themeCode into the row title the
        // feed shows.
        val themes = backend.list("themes").associate { it["code"] to it["name"] }
        // Takes the aired videos (airTime up to now) of one area and groups them by themeCode.
        // groupBy keeps first-seen order, so the expected rows follow the backend's video order,
        // each as (theme name, titles).
        val of = { area: String? -> backend.videos.filter { it.l("airTime") <= now && it.s("areaId") == area }.groupBy { it["themeCode"] }
            .map { (code, l) -> themes[code] to l.map { it["title"] } } }
        // Ad rows are left out, so the comparison covers only the theme rows.
        val shown = { feed.homeAdapter.list.filter { !it.isAdv }.map { row -> row.title to row.list.map { it.title } } }
        // the header posts its default area half a second after the areas arrive
        assertTrue(waitUntil { home.areaAdapter.data.isNotEmpty() })
        // Advancing the looper one second releases the delayed post of the default area.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The default is the area flagged selectDefault. first throws if no area has the flag.
        val default = home.areaAdapter.data.first { it.selectDefault }
        assertTrue(waitUntil { shown() == of(default.code) })
        val rows = feed.homeAdapter.list
        // Row 0 is the banner row, and its first entry must be the backend's banner with position
        // "recommend".
        val banner = backend.list("banners").first { it["position"] == "recommend" }
        assertEquals(banner["title"], rows[0].bannerBean.first().title)
        // a theme's "more" opens that theme's list under its name
        feed.requireView().findViewById<RecyclerView>(R.id.recycler).row(rows.indexOfFirst { !it.isAdv })!!.findViewById<View>(R.id.rl_more).performClick()
        // The !! fails the test if no SubjectActivity was started.
        val more = started(SubjectActivity::class.java)!!
        // The first theme row for the default area supplies the expected title.
        val name = of(default.code).first().first
        assertEquals(name, more.getStringExtra("title"))
        // The theme code is found back from the name. If two themes share a name, the first entry
        // wins.
        assertEquals(themes.entries.first { it.value == name }.key, more.getStringExtra("themeCode"))
        // The banner plays by itself and its indicator marks the page shown (the checked mark is drawn wider, in bg_selected).
        val row = feed.requireView().findViewById<RecyclerView>(R.id.recycler).row(0)!!
        val dots = row.findViewById<IndicatorView>(R.id.indicatorView)
        // Draws the indicator into a bitmap and samples the pixel 2 dp from its left edge at half
        // height, where the first mark sits.
        val firstMark = {
            val bitmap = Bitmap.createBitmap(dots.width, dots.height, Bitmap.Config.ARGB_8888)
            dots.draw(Canvas(bitmap))
            bitmap.getPixel(ConvertUtils.dp2px(2f), dots.height / 2)
        }
        assertEquals(View.VISIBLE, dots.visibility)
        // Before any time passes, the first page is checked, so its mark has the selected colour.
        assertEquals(feed.resources.getColor(R.color.bg_selected), firstMark())
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        // After three seconds the banner has moved on by itself, so the first mark is white.
        assertEquals(feed.resources.getColor(R.color.white), firstMark())
        // The area control opens areaPopup, whose list mirrors areaAdapter.data.
        home.requireView().findViewById<View>(R.id.lv_area).performClick()
        // Needs at least two areas. With only one, indexOfFirst gives -1 and row(-1) finds
        // nothing.
        val other = home.areaAdapter.data.indexOfFirst { it != default }
        home.areaPopup.contentView.findViewById<RecyclerView>(R.id.areaView).row(other)!!.performClick()
        // The feed must be rebuilt for the other area's code.
        assertTrue(waitUntil { shown() == of(home.areaAdapter.data[other].code) })
        // only the recommend page shows the area: back on the default one, the variety page lists its titles of every area
        home.requireView().findViewById<View>(R.id.lv_area).performClick()
        home.areaPopup.contentView.findViewById<RecyclerView>(R.id.areaView).row(home.areaAdapter.data.indexOf(default))!!.performClick()
        assertTrue(waitUntil { shown() == of(default.code) })
        val variety = page(main, 0, HomeFragment::class.java, "variety")
        // The variety titles are taken from all areas, with only the airTime limit applied.
        val titles = backend.videos.filter { it["labelType"] == "variety" && it.l("airTime") <= now }.map { it["title"] }
        // containsAll ignores order and extra entries, so the page may show more than these
        // titles.
        assertTrue(waitUntil { variety.homeAdapter.list.flatMap { it.list }.map { it.title }.containsAll(titles) })
    }

    @Test
    fun liveFeedShowsItsBannerAndTheRoomsOnAir() {
        // The live feed is the "tom_live" page of tab 1.
        val feed = page(main(), 1, HomeLiveFragment::class.java, "tom_live")
        // Waits for both kinds of row, since the banner and the room list may arrive separately.
        assertTrue(waitUntil { feed.homeAdapter.list.any { it.isBanner } && feed.homeAdapter.list.any { !it.isBanner } })
        val rows = feed.homeAdapter.list
        assertEquals(backend.list("banners").first { it["position"] == "tom_live" }["title"], rows.first { it.isBanner }.bannerBean[0].title)
        // A room counts as on air when its status is 1 and it is neither hidden nor deleted. The
        // rooms stay in backend order, which the card order must match.
        val onAir = backend.lives.filter { it.l("status") == 1L && it["hidden"] != true && it["deleted"] != true }.map { it.l("liveId") }
        assertEquals(onAir, rows.first { !it.isBanner }.list.map { it.dataId })
        // the card of a room with a password asks for it, and goes in with it
        val cards = feed.requireView().findViewById<RecyclerView>(R.id.recycler).row(rows.indexOfFirst { !it.isBanner })!!.findViewById<RecyclerView>(R.id.recycler)
        // Scrolling first makes sure room 7002's card is bound before tapRow looks for it by
        // title.
        cards.scrollToPosition(onAir.indexOf(7002L))
        tapRow(cards, backend.lives.first { it.l("liveId") == 7002L }.s("liveTitle"))
        assertTrue(waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.passLayout) != null })
        // Only setText is called on the dialog's first EditText, with no further tap. PlayActivity
        // is still expected with the password as an extra, so entering the text alone starts the
        // room.
        val pass = ShadowDialog.getLatestDialog().findViewById<android.view.ViewGroup>(R.id.passLayout)
        (0 until pass.childCount).map { pass.getChildAt(it) }.filterIsInstance<android.widget.EditText>().first().setText(backend.lives.first { it.l("liveId") == 7002L }.s("password"))
        assertEquals(backend.lives.first { it.l("liveId") == 7002L }.s("password"), started(PlayActivity::class.java)?.getStringExtra("password"))
    }

    @Test
    fun followingACreatorLandsInTheBackendAndHidesTheButton() {
        val me = login()
        // The creators list is the "production_alliance" page of the home tab.
        val union = page(main(), 0, HomeMakingUnionFragment::class.java, "production_alliance")
        val rv = union.requireView().findViewById<RecyclerView>(R.id.recycler)
        // Waits until row 0 is actually bound, not just counted, since the next lines read its
        // views.
        assertTrue(waitUntil { rv.adapter!!.itemCount > 0 && rv.row(0) != null })
        val creator = rv.items<Player>()[0].account
        // This checks that the creator has "works" videos in the backend.
        assertTrue(backend.videos.any { it["account"] == creator && it["type"] == "works" })
        rv.row(0)!!.findViewById<View>(R.id.tv_follow).performClick()
        // backend.follows holds (follower, followed) pairs, and the tap must add this one.
        assertTrue(waitUntil { (me to creator) in backend.follows })
        // Once followed, the row no longer shows its follow button.
        assertTrue(waitUntil { rv.row(0)!!.findViewById<View>(R.id.tv_follow).visibility != View.VISIBLE })
    }

    @Test
    fun followingACreatorLoggedOutOpensLogin() {
        loggedOut()
        val union = page(main(), 0, HomeMakingUnionFragment::class.java, "production_alliance")
        val rv = union.requireView().findViewById<RecyclerView>(R.id.recycler)
        assertTrue(waitUntil { rv.adapter!!.itemCount > 0 && rv.row(0) != null })
        // The size is recorded so the check can show that a logged-out tap adds no follow.
        val before = backend.follows.size
        rv.row(0)!!.findViewById<View>(R.id.tv_follow).performClick()
        assertTrue(started(MultipleLoginActivity::class.java) != null)
        assertEquals(before, backend.follows.size)
    }

    @Test
    fun aTagWithAWebAddressShowsThePageAndRoutesAppLinks() {
        val url = "${backend.base}cms/detail/tab.html"
        // A live-module tag of labelType "web" whose jumpAddress is a page on the stub backend,
        // with sorts 9.
        val tag = m("id" to 19, "moduleName" to "live", "name" to "Web", "labelName" to "Web", "labelType" to "web", "jumpAddress" to url, "isShow" to 1, "sorts" to 9)
        backend.list("tags") += tag
        // The tag is removed as soon as page() returns or throws, so no later test sees it. The
        // tab has already read its list by then.
        val web = try { page(main(), 1, WebFragment::class.java, "web") } finally { backend.list("tags").remove(tag) }
        val view = web.requireView().findViewById<WebView>(R.id.webView)
        // The WebView must load the tag's jumpAddress itself.
        assertTrue(waitUntil { shadowOf(view).lastLoadedUrl == url })
        val link = "amm://app/web?url=${backend.base}cms/detail/9.html"
        // An app-scheme link is handled by the client (true) rather than loaded in place.
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, link))
        // The link's url query value is handed to WebActivity unchanged.
        assertEquals("${backend.base}cms/detail/9.html", started(WebActivity::class.java)?.getStringExtra("url"))
    }

    @Test
    fun filterNarrowsTheCatalogueByTheChosenFacet() {
        // the drama page has a filter, which its button opens
        val main = main()
        page(main, 0, HomeFragment::class.java, "drama")
        // The filter button sits on the home tab's view and is shown while the drama page is
        // selected.
        val filter = tab(main, 0).requireView().findViewById<View>(R.id.filter)
        assertEquals(View.VISIBLE, filter.visibility)
        filter.performClick()
        // The filter screen receives the page's labelType as "type".
        assertEquals("drama", started(FilterActivity::class.java)?.getStringExtra("type"))
        // A bare FragmentActivity is enough as the context Router.go starts from.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        Router.go("amm://app/player/filter?type=movie&title=Movies", host)
        // The FilterActivity that the route started is the one checked below.
        val a = next(FilterActivity::class.java)
        val now = System.currentTimeMillis()
        // The expected catalogue is every aired movie, in backend order.
        val movies = backend.videos.filter { it["labelType"] == "movie" && it.l("airTime") <= now }
        // The first result section must hold exactly that many items.
        assertTrue(waitUntil { a.resultAdapter.list.firstOrNull()?.list?.size == movies.size })
        // the section reads the tag's name
        val section = a.findViewById<RecyclerView>(R.id.recycler_result).row(0)!!.findViewById<TextView>(R.id.tag_name)
        assertEquals(backend.list("tags").first { it["labelType"] == "movie" }["labelName"], section.text.toString())
        // The first child of the container is taken to be the first facet's chip list.
        val region = a.findViewById<android.view.ViewGroup>(R.id.container).getChildAt(0) as RecyclerView
        val facet = backend.list("filters").first()
        // The option whose typecode is "2" is picked. The cast is unchecked, so its entries must
        // really be maps.
        val pick = (facet["dictionaryDataList"] as List<Map<String, Any?>>).indexOfFirst { it["typecode"] == "2" }
        // A 4000-pixel-wide layout makes sure the chosen chip has a bound view holder. Without it,
        // findViewHolderForAdapterPosition can return null for an off-screen position.
        region.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        region.layout(0, 0, 4000, 200)
        region.findViewHolderForAdapterPosition(pick)!!.itemView.findViewById<View>(R.id.chip).performClick()
        // The chosen typecode "2" is expected to narrow the movies to those whose areaId is "2",
        // keeping backend order.
        val want = movies.filter { it.s("areaId") == "2" }.map { it["title"] }
        assertTrue(waitUntil { a.resultAdapter.list.firstOrNull()?.list?.map { it.title } == want })
    }

    @Test
    fun themeLinkListsTheVideosOfThatTheme() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        Router.go("amm://app/player/label?themeCode=hot&title=Hot", host)
        val a = next(SubjectActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.recycler)
        // A null tagArea means no area filter applies. Otherwise only that area's videos are
        // expected.
        val area = GlobalVar.tagArea.value
        // The theme list is expected to be every video with themeCode "hot", with no airTime
        // limit, in backend order.
        val want = backend.videos.filter { it["themeCode"] == "hot" && (area == null || it.s("areaId") == area) }.map { it["title"] }
        assertTrue(waitUntil { rv.items<Video>().isNotEmpty() })
        assertEquals(want, rv.items<Video>().map { it.title })
    }

    @Test
    fun newsTabListsTheFirstLabelsNewsAndOpensItsLink() {
        val main = main()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.news
        // The news list sits one level down, in a child fragment manager of a top-level fragment.
        // The first one with a view is taken.
        val of = { main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<NewsListFragment>().firstOrNull { it.view != null } }
        assertTrue(waitUntil { of() != null })
        val rv = of()!!.requireView().findViewById<RecyclerView>(R.id.rvNews)
        // The first news label is the one whose items the list shows at the start.
        val label = backend.list("newsLabels").first()["id"]
        // The expected items are the news of that label, in backend order.
        val want = backend.list("news").filter { it["labelId"] == label }
        assertTrue(waitUntil { rv.items<News>().isNotEmpty() })
        assertEquals(want.map { it["title"] }, rv.items<News>().map { it.title })
        rv.row(0)!!.performClick()
        // The activity class is worked out from the jumpAddress path through the router's own
        // tables. The !! fails if the path maps to no activity.
        val opened = started(tv.amm.app.router.Path.activityPath(tv.amm.app.router.UriParser.getPath(want[0].s("jumpAddress")))!!)
        // The dataId query value of the link is passed on as a string extra.
        assertEquals(tv.amm.app.router.UriParser.parse(want[0].s("jumpAddress"))!!["dataId"], opened?.getStringExtra("dataId"))
    }

    @Test
    fun reservingAComingTitleLandsInTheBackend() {
        val me = login()
        // The coming-soon page of the home tab is HomeNoticeFragment.
        val notice = page(main(), 0, HomeNoticeFragment::class.java, "come_soon")
        val rv = notice.requireView().findViewById<RecyclerView>(R.id.recycler)
        assertTrue(waitUntil { rv.adapter!!.itemCount > 0 && rv.row(0) != null })
        val video = rv.items<Video>()[0]
        // This checks that the first listed item really airs in the future.
        assertTrue(backend.videos.first { it.l("id") == video.dataId }.l("airTime") > System.currentTimeMillis())
        rv.row(0)!!.findViewById<View>(R.id.tv_operation).performClick()
        // The reservation is matched by account and programId.
        assertTrue(waitUntil { backend.reserves.any { it["account"] == me && it.l("programId") == video.dataId } })
        // Besides the backend record, the item itself must flip to reserved, and the button text
        // must follow.
        assertTrue(waitUntil { rv.items<Video>()[0].reservation })
        assertEquals(notice.getString(R.string.already_subscribe), rv.row(0)!!.findViewById<TextView>(R.id.tv_operation).text.toString())
        // Share -> Copy link copies that item's link
        rv.row(0)!!.findViewById<View>(R.id.share).performClick()
        // The Copy link row is found in ShareDialog's list by its text.
        tapRow((ShadowDialog.getLatestDialog() as ShareDialog).findViewById(R.id.recycler), notice.getString(R.string.copy_link))
        val v = backend.videos.first { it.l("id") == video.dataId }
        val clip = (notice.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The link is built as base, then share/, the video's type and the id of its first episode
        // from eps.
        assertEquals("${backend.base}share/${v["type"]}/${eps(v).first().s("id")}.html", clip.getItemAt(0).text.toString())
        // The counter under key("player", id) must become exactly 1, so the item must start with
        // no shares.
        assertTrue(waitUntil { backend.shares[key("player", video.dataId)] == 1L })
        // the row raises its count 4 s later and keeps its "Share" word
        val shared = rv.items<Video>()[0].shareNum
        // Four seconds of looper time are when the delayed count raise fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // The share label keeps its word, and only tv_share shows the old count plus one.
        assertEquals(listOf(notice.getString(R.string.share), "${shared + 1}"), listOf(R.id.share, R.id.tv_share).map { rv.row(0)!!.findViewById<TextView>(it).text.toString() })
        // the first chip, "All", lists every coming title, a group chip only that group's
        val soon = backend.videos.filter { it.l("airTime") > System.currentTimeMillis() }
        // Every future title, in backend order, is what the "All" chip lists.
        val every = soon.map { it.l("id") }
        val groups = notice.requireView().findViewById<RecyclerView>(R.id.groupRecycler)
        assertEquals("All", texts(groups.row(0)!!).first())
        assertEquals(every, rv.items<Video>().map { it.dataId })
        // each share is credited to the item shared and raises that item's row only, on screen or not: two quick shares, then the last row's
        // with a chip changed within the 4 s
        val shareRow = { i: Int ->
            val id = rv.items<Video>()[i].dataId
            val before = backend.shares[key("player", id)] ?: 0L
            rv.row(i)!!.findViewById<View>(R.id.share).performClick()
            tapRow((ShadowDialog.getLatestDialog() as ShareDialog).findViewById(R.id.recycler), notice.getString(R.string.copy_link))
            assertTrue(waitUntil { backend.shares[key("player", id)] == before + 1 })
        }
        // After four seconds of looper time, each row's count text must equal the backend's count,
        // with "0" where the item has none.
        val rowsMatchTheBackend = { rows: IntRange ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            assertEquals(rows.map { "${backend.shares[key("player", rv.items<Video>()[it].dataId)] ?: 0}" },
                rows.map { rv.row(it)!!.findViewById<TextView>(R.id.tv_share).text.toString() })
        }
        // Two shares in quick succession, both within one four-second window.
        shareRow(0)
        shareRow(1)
        rowsMatchTheBackend(0..1)
        // The last row is shared next, then the chip is changed before its delayed raise fires.
        shareRow(every.size - 1)
        tapRow(groups, "Drama")
        val dramas = soon.filter { it["type"] == "drama" }.map { it.l("id") }
        // The Drama chip narrows the list to the coming drama titles, in backend order.
        assertTrue(waitUntil { rv.items<Video>().map { it.dataId } == dramas })
        // Counts must still match after the chip change, so the delayed raise reaches the right
        // item.
        rowsMatchTheBackend(dramas.indices)
        tapRow(groups, "All")
        // Going back to All restores the full list.
        assertTrue(waitUntil { rv.items<Video>().map { it.dataId } == every })
    }

    @Test
    fun programTableReservesAFreeShowAndOffersATicketForAPaidOne() {
        val me = login()
        // The program table is HomeAboutFragment on tab 1.
        val table = page(main(), 1, HomeAboutFragment::class.java, "programTable")
        val rv = table.requireView().findViewById<RecyclerView>(R.id.recycler)
        // Programs 8001 (free) and 8002 (paid) must both be listed before either is tapped.
        assertTrue(waitUntil { rv.items<ProgramBean>().any { it.id == 8001 } && rv.items<ProgramBean>().any { it.id == 8002 } })
        val free = rv.items<ProgramBean>().indexOfFirst { it.id == 8001 }
        rv.row(free)!!.findViewById<View>(R.id.tv_operation).performClick()
        // The reservation is stored with programId as the string "8001" and moduleName "program".
        assertTrue(waitUntil { backend.reserves.any { it["account"] == me && it.s("programId") == "8001" && it["moduleName"] == "program" } })
        assertTrue(waitUntil { rv.items<ProgramBean>()[free].isReservation == 1 })
        val paid = rv.items<ProgramBean>().indexOfFirst { it.id == 8002 }
        rv.row(paid)!!.findViewById<View>(R.id.tv_operation).performClick()
        // A paid show opens TipsDialog instead of reserving.
        assertTrue(waitUntil { (ShadowDialog.getLatestDialog() as? TipsDialog)?.isShowing == true })
        // No reservation may exist for the paid show.
        assertFalse(backend.reserves.any { it["account"] == me && it.s("programId") == "8002" })
        // a table longer than a page: sorted anew, load-more at its end lists the rest, each once, in the server's order
        val now = System.currentTimeMillis()
        // Twenty-three free programs with ids 8101 to 8123. They start 31 to 53 hours ahead and
        // have createTime now+1 to now+23, so they are the newest.
        val more = (1..23).map { m("id" to 8100L + it, "account" to "amy", "liveCode" to "music", "liveTitle" to "Show $it", "topicId" to 1L,
            "ticketPrice" to 0L, "reservationStartTime" to now + (30 + it) * 3600_000L, "createTime" to now + it) }
        backend.programs += more
        try {
            // The oldest control reloads the table from its first page.
            table.requireView().findViewById<View>(R.id.oldest).performClick()
            // A listed program is one that is neither deleted nor hidden and starts no more than
            // three hours ago. The list is sorted by createTime, newest first.
            val listed = backend.programs.filter { !it.b("deleted") && !it.b("hidden") && it.l("reservationStartTime") > now - 3 * 3600_000 }
                .sortedByDescending { it.l("createTime") }.map { it.l("id").toInt() }
            // Each poll scrolls to the end and binds the last row, which triggers load-more.
            // Polling stops once enough items are present, and its result is ignored because the
            // next line checks the exact list.
            waitUntil { rv.scrollToPosition(rv.adapter!!.itemCount - 1); rv.row(rv.adapter!!.itemCount - 1); rv.items<ProgramBean>().size >= listed.size }
            // An exact match means any repeated or missing program fails.
            assertEquals(listed, rv.items<ProgramBean>().map { it.id })
        } finally {
            // The extra programs are removed even when the checks fail, so later tests see the
            // original table.
            backend.programs -= more
        }
    }
}
