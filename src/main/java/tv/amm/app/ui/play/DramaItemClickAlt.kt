/*
 * positiveData runs first, then the index and the parsed jump address are written to the view
 * model; no focus flags or adapters are touched.
 */
package tv.amm.app.ui.play

import tv.amm.app.data.entity.Drama
import tv.amm.app.router.UriParser

internal class DramaItemClickAlt(private val videoFragment: VideoFragment) :
    (Int, Drama) -> Unit {
    override fun invoke(p1: Int, p2: Drama) {
        videoFragment.positiveData()
        videoFragment.mViewModel.index.value = p1
        videoFragment.mViewModel.nextVideoId.value = p2.jumpAddress?.let { UriParser.parse(it) }
    }
}
