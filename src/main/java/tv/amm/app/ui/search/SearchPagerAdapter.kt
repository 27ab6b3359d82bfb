/*
 * Supplies one KeyWordsFragment per tag to a ViewPager2 and forwards each fragment's label
 * callback to ob.
 */
package tv.amm.app.ui.search

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import tv.amm.app.data.entity.Tag

class SearchPagerAdapter(
    fa: FragmentActivity,
    val list: ArrayList<Tag>,
    val ob: (label: String) -> Unit) :
    FragmentStateAdapter(fa) {
    init {
        fa.supportFragmentManager.fragments.filterIsInstance<KeyWordsFragment>().forEach { fragment ->
            fragment.observer = {
                ob(it)
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun createFragment(position: Int): KeyWordsFragment {
        // The page at each position gets the tag at that position, so page count and order follow
        // list.
        val fragment = KeyWordsFragment.newInstance(list[position])
        // The callback is assigned here on new fragments, and in init on restored ones.
        fragment.observer = {
            ob(it)
        }
        return fragment
    }
}
