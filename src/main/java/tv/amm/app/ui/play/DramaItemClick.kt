/*
 * Handles a drama click by calling positiveData, then writing the index and the parsed jump
 * address to the view model; nextVideoId is set to null when jumpAddress is null.
 */
package tv.amm.app.ui.play

import tv.amm.app.data.entity.Drama
import tv.amm.app.router.UriParser

internal class DramaItemClick(private val videoFragment: VideoFragment) :
    (Int, Drama) -> Unit {
    override fun invoke(p1: Int, p2: Drama) {
        videoFragment.positiveData()
        videoFragment.mViewModel.index.value = p1
        videoFragment.mViewModel.nextVideoId.value = p2.jumpAddress?.let { UriParser.parse(it) }
    }
}
