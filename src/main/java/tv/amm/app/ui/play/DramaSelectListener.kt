/*
 * Runs when an episode in the horizontal series strip is picked. It clears every item's focus,
 * resets the highlights list through positiveData, focuses the chosen item, and scrolls
 * series_recycler to it. It then publishes the index and the parsed jump address to the view
 * model. The caller must pass an index that lies inside seriesAdapter.list.
 */
package tv.amm.app.ui.play

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import tv.amm.app.R
import tv.amm.app.data.entity.Drama
import tv.amm.app.router.UriParser

class DramaSelectListener(private val fragment: VideoFragment) : (Int, Drama) -> Unit {
    override fun invoke(index: Int, bean: Drama) {
        fragment.seriesAdapter.list.forEach {
            it.focus = false
        }
        // positiveData sets playListType to 0 before the index is published, so the fragment's
        // index observer moves focus in the episode list and not in the highlights.
        fragment.positiveData()
        fragment.seriesAdapter.list[index].focus = true
        fragment.seriesAdapter.notifyDataSetChanged()
        fragment.requireView().findViewById<RecyclerView>(R.id.series_recycler).scrollToPosition(index)
        fragment.requireView().findViewById<RecyclerView>(R.id.series_recycler).smoothScrollToPosition(index)
        val view = fragment.requireView().findViewById<LinearLayout>(R.id.ll_drama_select)
        // Repeats the same scroll after 600 ms; the callback does nothing if the fragment's
        // view is gone by then.
        view.postDelayed({
            if (fragment.view == null) return@postDelayed
            fragment.requireView().findViewById<RecyclerView>(R.id.series_recycler).scrollToPosition(index)
            fragment.requireView().findViewById<RecyclerView>(R.id.series_recycler).smoothScrollToPosition(index)
        }, 600)
        fragment.mViewModel.index.value = index
        fragment.mViewModel.nextVideoId.value = bean.jumpAddress?.let { UriParser.parse(it) }
    }
}
