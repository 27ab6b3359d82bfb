/*
 * Builds one ViewPager2 page per Tag. Tags with an http jumpAddress open in a WebFragment, and the
 * rest choose a fragment by labelType.
 */
package tv.amm.app.ui.home

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import java.util.ArrayList
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.Tag

/**
 * module is passed only to the default HomeFragment.
 */
class PagerAdapter(fa: Fragment, val list: ArrayList<Tag>, val module: Int) :
    FragmentStateAdapter(fa) {
    override fun getItemCount(): Int = list.size

    override fun createFragment(position: Int): Fragment {
        var fragment: BaseFragment<*>
        // The http check comes first, so web tabs need no labelType.
        list[position].jumpAddress?.let {
            if (it.startsWith("http")) {
                return WebFragment.newInstance(it)
            }
        }
        // Non-web tags must have a labelType, or !! throws. "tom_live" gives HomeLiveFragment with
        // the tag and 1, and an unknown value like "x" gives HomeFragment.
        when (list[position].labelType!!) {
            "come_soon" -> {
                fragment = HomeNoticeFragment()
            }
            "tom_live" -> {
                fragment = HomeLiveFragment.newInstance(list[position], 1)
            }
            "production_alliance" -> {
                fragment = HomeMakingUnionFragment()
            }
            "programTable" -> {
                fragment = HomeAboutFragment()
            }
            else -> {
                fragment = HomeFragment.newInstance(list[position], module)
            }
        }

        return fragment
    }
}
