package tv.amm.app.ui.search

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import tv.amm.app.data.entity.Tag

class SearchPagerAdapter(
    fa: FragmentActivity,
    val list: ArrayList<Tag>,
    val ob: (label: String) -> Unit) :
    FragmentStateAdapter(fa) {
    override fun getItemCount(): Int {
        return list.size
    }

    override fun createFragment(position: Int): KeyWordsFragment {
        val fragment = KeyWordsFragment.newInstance(list[position])
        // The callback is assigned only here, on fragments this method creates.
        fragment.observer = {
            ob(it)
        }
        return fragment
    }
}
