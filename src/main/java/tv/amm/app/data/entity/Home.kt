/*
 * Describes one home section with its title, style and Video list; index, last, column, isBind and
 * isAddIndicator can change after creation.
 */
package tv.amm.app.data.entity

import java.util.ArrayList

data class Home(
    val title: String,
    val icon: String,
    val playerType: String,
    val showStyle: String,
    val morePages: String?,
    val paging: Boolean?,
    val isHide: Boolean?,
    val list: ArrayList<Video>,
    var index: Int = 0,
    var last: Int = 0,
    var isBind: Boolean = false,
    var column: Int = 0,
    val oneRow: OneRow?,
    val isAdv: Boolean = false,
    val isBanner: Boolean = false,
    val bannerBean: ArrayList<BannerBean>,
    var isAddIndicator: Boolean,
    val themeCode: String
) {
    /**
     * Builds a banner or advert entry: text fields empty, paging and isHide false, no videos,
     * oneRow null; only banners and the two flags come from the caller.
     */
    constructor(
        bannerBeanList: ArrayList<BannerBean>,
        isAdv: Boolean,
        isBanner: Boolean
    ) : this(
        "",
        "",
        "",
        "",
        "",
        false,
        false,
        arrayListOf(),
        0,
        0,
        isBanner = isBanner,
        isAdv = isAdv,
        column = 0,
        bannerBean = bannerBeanList,
        isAddIndicator = false,
        themeCode = "",
        oneRow = null
    )
}
