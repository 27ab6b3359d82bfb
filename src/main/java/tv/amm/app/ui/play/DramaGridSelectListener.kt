/*
 * Records the chosen grid index and the parsed jump address in the view model, then calls
 * positiveData. It then gives focus only to the entry at that index and refreshes the grid, info
 * and drama adapters from the shared list.
 */
package tv.amm.app.ui.play

import tv.amm.app.data.entity.Drama
import tv.amm.app.router.UriParser

internal class DramaGridSelectListener(
    private val videoFragment: VideoFragment,
    private val items: ArrayList<Drama>,
    private val adapter: DramaGridAdapter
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
        videoFragment.dramaAdapter.setData(items)
    }
}
