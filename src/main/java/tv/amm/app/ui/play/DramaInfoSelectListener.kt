/*
 * Handles selection in the drama info list: it stores the chosen index and the parsed jump address
 * in the view model and calls positiveData. It then gives focus only to the entry at that index
 * and refreshes this adapter plus the pair of lists that matches videoFragment.playType.
 */
package tv.amm.app.ui.play

import tv.amm.app.data.entity.Drama
import tv.amm.app.router.UriParser

internal class DramaInfoSelectListener(
    private val videoFragment: VideoFragment,
    private val items: ArrayList<Drama>,
    private val adapter: DramaInfoAdapter
) : (Drama, Int) -> Unit {

    override fun invoke(p1: Drama, p2: Int) {
        videoFragment.mViewModel.index.value = p2
        videoFragment.mViewModel.nextVideoId.value = p1.jumpAddress?.let { UriParser.parse(it) }
        videoFragment.positiveData()
        // Focus is reset across the whole shared list, so at most one entry stays focused.
        items.forEachIndexed { index, drama ->
            drama.focus = p2 == index
        }
        adapter.setData(items)
        // play types 3 and 6 use the variety and series lists
        if (videoFragment.playType == 3 || videoFragment.playType == 6) {
            videoFragment.varietySelectAdapter?.setData(items)
            videoFragment.seriesAdapter?.setData(items)
        } else {
            videoFragment.dramaSelectAdapter?.setData(items)
            videoFragment.dramaAdapter.setData(items)
        }
    }
}
