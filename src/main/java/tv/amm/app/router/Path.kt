/*
 * Maps route paths to the activity classes that open them. Four content detail paths all open
 * VideoActivity.
 */
package tv.amm.app.router

import tv.amm.app.ui.filter.FilterActivity
import tv.amm.app.ui.home.SubjectActivity
import tv.amm.app.ui.live.PlayActivity
import tv.amm.app.ui.play.VideoActivity
import tv.amm.app.ui.web.WebActivity

object Path {

    private val pathMap: HashMap<String, Class<*>> = hashMapOf(
        Pair("/movie/detail", VideoActivity::class.java),
        Pair("/works/detail", VideoActivity::class.java),
        Pair("/drama/detail", VideoActivity::class.java),
        Pair("/variety/detail", VideoActivity::class.java),
        Pair("/player/filter", FilterActivity::class.java),
        Pair("/player/label", SubjectActivity::class.java),
        Pair("/live/detail", PlayActivity::class.java),
        Pair("/web", WebActivity::class.java)
    )

    /**
     * A null path or any path missing from the map returns null, and callers then start nothing.
     */
    fun activityPath(path: String?): Class<*>? {
        return pathMap[path]
    }

}
