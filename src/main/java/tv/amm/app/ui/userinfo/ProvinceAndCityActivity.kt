/*
 * Shows a two-level region list, provinces and then their cities, and returns the picked province
 * and city to the caller. One adapter is first filled with the top-level list from the intent.
 * Tapping an entry with children swaps in those children and records the province, while tapping a
 * leaf marks it as selected. tv_option collects the selection and finishes with RESULT_CODE. Back
 * leaves the city list for the province list before it closes the screen.
 */
package tv.amm.app.ui.userinfo

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.CountryEntity
import tv.amm.app.data.vm.UserViewModel
import tv.amm.app.ui.adapter.CountryAdapter
import tv.amm.app.util.Sp
import tv.amm.app.widget.RecycleViewDivider

class ProvinceAndCityActivity : BaseActivity<UserViewModel>() {
    /**
     * Holds the children now shown, or null while the top level is shown; clickBack uses this to
     * choose between going up a level and closing.
     */
    private var cityList: ArrayList<CountryEntity>? = null
    private var provinceList: ArrayList<CountryEntity>? = null
    /**
     * One adapter serves both levels; its list is swapped instead of using a second adapter.
     */
    private val cityAdapter = CountryAdapter()

    private var province = ""
    private var provinceId = ""
    private var city = ""
    private var cityId = ""

    companion object {
        const val RESULT_CODE = 0x13
    }

    override fun getLayout(): Int {
        return R.layout.activity_province_city
    }

    override fun initView() {
        initTitleBar()
        initRecyclerView()
    }

    override fun liveData() {
        // The top-level list is both the fallback page for clickBack and the first page shown.
        provinceList = intent.getSerializableExtra("countryInfo") as ArrayList<CountryEntity>
        cityAdapter.setList(provinceList)
    }

    private fun initTitleBar() {
        findViewById<TextView>(R.id.tv_option).apply {
            setOnClickListener {
                // A selected leaf province wins and stops the scan. For each province that has
                // children, cityList (the last children opened) is checked for a selected city. If
                // no leaf is selected, province keeps the value set when its children were opened.
                for (group in provinceList!!) {
                    if ((group.children.isNullOrEmpty()) && group.itemIsSelected) {
                        province = getName(group)
                        provinceId = group.id
                        break
                    } else if (!group.children.isNullOrEmpty()) {
                        cityList?.forEach {
                            if (it.itemIsSelected) {
                                city = getName(it)
                                cityId = it.id
                            }
                        }
                    }
                }
                val intent = Intent()
                intent.putExtra("provinceName", province)
                intent.putExtra("provinceId", provinceId)
                intent.putExtra("cityName", city)
                intent.putExtra("cityId", cityId)
                setResult(RESULT_CODE, intent)
                finish()
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            clickBack()
        }
    }

    fun getName(bean: CountryEntity): String {
        // The language comes from Sp under LANGUAGE, where -1 means unset, so the device locale
        // decides. zh with CN maps to 0 (title), other zh locales such as zh-TW map to 1 (zh_HK),
        // and anything else maps to 2 (en_US). A stored value outside 0 to 2 yields an empty name.
        var lan = Sp.getInt("LANGUAGE", -1)
        if (lan == -1) {
            val language = resources.configuration.locale.language
            val country = resources.configuration.locale.country
            lan = if (language == "zh") {
                if (country == "CN") {
                    0
                } else {
                    1
                }
            } else {
                2
            }
        }
        when (lan) {
            0 -> {
                return bean.title
            }
            1 -> {
                return bean.zh_HK
            }
            2 -> {
                return bean.en_US
            }
        }
        return ""
    }

    override fun onBackPressed() {
        clickBack()
    }

    private fun clickBack() {
        // Goes up only one level: while children are showing, the province list is restored and
        // cityList is cleared; otherwise the screen finishes.
        if (cityList?.isNullOrEmpty() == false) {
            if (provinceList != null) {
                cityAdapter.setList(provinceList)
            }
            cityList = null
        } else {
            finish()
        }
    }


    private fun initRecyclerView() {
        val divider = RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, R.drawable.divider_bg)
        findViewById<RecyclerView>(R.id.rcCountry).addItemDecoration(divider)
        findViewById<RecyclerView>(R.id.rcCountry).apply {
            layoutManager = LinearLayoutManager(this@ProvinceAndCityActivity)
            adapter = cityAdapter
        }
        cityAdapter.setOnItemClickListener { adapter, view, position ->
            var data = cityAdapter.data
            // Clearing every flag first keeps at most one entry selected in the shown list.
            data.forEach {
                it.itemIsSelected = false
            }
            // Entries with children below level 3 open as the next page and grey out tv_option.
            // Any other entry becomes the selection and gives tv_option the selected colour.
            if (!data[position].children.isNullOrEmpty() && data[position].level < 3) {
                findViewById<TextView>(R.id.tv_option).setTextColor(resources.getColor(R.color.bg_unselected))
                province = getName(data[position])
                provinceId = data[position].id.toString()
                cityList = data[position].children!!
                cityAdapter.setList(cityList)
            } else {
                findViewById<TextView>(R.id.tv_option).setTextColor(resources.getColor(R.color.bg_selected))
                data[position].itemIsSelected = true
                cityAdapter.notifyDataSetChanged()
            }
        }
    }
}
