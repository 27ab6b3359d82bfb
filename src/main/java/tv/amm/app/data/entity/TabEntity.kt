/*
 * Adapts a title and two drawable resource ids to the tab layout's CustomTabEntity interface,
 * which reads them through the three getters.
 */
package tv.amm.app.data.entity

import androidx.annotation.DrawableRes
import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity(
    var title: String,
    @DrawableRes var selectedIcon: Int =0,
    @DrawableRes var unSelectedIcon: Int =0,
) : CustomTabEntity {
    override fun getTabTitle(): String {
        return title
    }

    override fun getTabSelectedIcon(): Int {
        return selectedIcon
    }

    override fun getTabUnselectedIcon(): Int {
        return unSelectedIcon
    }
}
