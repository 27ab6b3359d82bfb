/*
 * Shows the fragment's loading state, then asks it to fetch videos.
 */
package tv.amm.app.ui.home

internal class ShowLoadingAndLoadVideos(private val fragment: HomeFragment) : () -> Unit {
    override fun invoke() {
        fragment.showLoading(true)
        fragment.getVideoList()
    }
}
