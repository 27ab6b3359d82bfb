/*
 * Feeds a classic ViewPager with fragments and tab titles by index, resuming only the visible
 * page. The page count comes from titles, so list must hold at least that many fragments.
 */
package tv.amm.app.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ViewPagerAdapter(fm: FragmentManager, var list: List<Fragment>, var titles: Array<String>) : FragmentStatePagerAdapter(fm,
    BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) {


    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    override fun getItem(position: Int): Fragment {
        return list[position]
    }

}
