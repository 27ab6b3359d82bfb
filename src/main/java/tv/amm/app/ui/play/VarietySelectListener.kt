/*
 * Handles selection in a variety list: the index and the parsed jump address go to the view model
 * and positiveData is called. Focus then moves only to the chosen entry, and this adapter, the
 * info adapter and the series adapter are refreshed.
 */
package tv.amm.app.ui.play

import tv.amm.app.data.entity.Drama
import tv.amm.app.router.UriParser

internal class VarietySelectListener(
    private val videoFragment: VideoFragment,
    private val items: ArrayList<Drama>,
    private val adapter: VarietyAdapter
) : (Drama, Int) -> Unit {
    override fun invoke(p1: Drama, p2: Int) {
        videoFragment.mViewModel.index.value = p2
        videoFragment.mViewModel.nextVideoId.value = p1.jumpAddress?.let { UriParser.parse(it) }
        videoFragment.positiveData()
        items.forEachIndexed { index, drama ->
            drama.focus = p2 == index
        }
        adapter.setData(items)
        videoFragment.dramaInfoAdapter?.setData(items)
        videoFragment.seriesAdapter.setData(items)
    }
}
