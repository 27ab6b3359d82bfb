/*
 * Lets the user pick a country, either from a list parsed from a bundled JSON asset or from a
 * location the view model looks up by IP, and hands the choice back to the caller as intent
 * extras. readAssets loads the level-one countries on a worker thread, fills the adapter on the
 * main thread, then triggers the IP lookup whose result the areaInfo observer shows and matches
 * against the loaded list. Tapping a list row either marks that country or, when it has children,
 * forwards to ProvinceAndCityActivity, whose result is relayed straight back. The country,
 * province and city fields are the shared state that every path writes and that the confirm button
 * and onActivityResult read.
 */
package tv.amm.app.ui.userinfo

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import java.io.InputStream
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_choose_country.*
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.Area
import tv.amm.app.data.entity.CountryEntity
import tv.amm.app.data.vm.UserViewModel
import tv.amm.app.ui.adapter.CountryAdapter
import tv.amm.app.util.KeyBoardUtils
import tv.amm.app.util.MyLog
import tv.amm.app.util.Sp
import tv.amm.app.widget.RecycleViewDivider

class ChooseCountryActivity : BaseActivity<UserViewModel>() {

    /**
     * True while the IP-derived location is the active choice; when set, the confirm button
     * returns the fields as they are instead of looking for a marked list item.
     */
    private var selectCurrentLocation = false

    override fun getLayout(): Int {
        return R.layout.activity_choose_country
    }

    override fun initView() {
        initTitleBar()
        initRecyclerView()
        editTextListener()
        clickLocation()
    }

    /**
     * Asset file name opened by readAssets.
     */
    private var countryJsonName = "country.json"
    override fun liveData() {
        readAssets()
        mViewModel.areaInfo.observe(this) {
            // Chooses how much of the location to show: all three parts when city is present, else
            // country and province, else country alone. Fields not reached by the chosen branch
            // keep their previous values.
            if (it.country.isNotBlank() && it.province.isNotBlank() && !it.city.isNullOrBlank()) {
                tvLocation.text = String.format(it.country + "-" + it.province + "-" + it.city)
                country = it.country
                province = it.province
                city = it.city
            } else if (it.country.isNotBlank() && it.province.isNotBlank()) {
                tvLocation.text = String.format(it.country + "-" + it.province)
                country = it.country
                province = it.province
            } else {
                tvLocation.text = it.country
                country = it.country
            }
            selectCurrentLocation = true
            tvLocation.setCompoundDrawablesRelativeWithIntrinsicBounds(
                resources.getDrawable(R.drawable.icon_mine_country_position_default),
                null,
                resources.getDrawable(R.drawable.icon_download_complete),
                null
            )
            tv_option.setTextColor(resources.getColor(R.color.bg_selected))
            tv_option.isEnabled = true
            // The raw IP country is stored first with no id; matchingCountryData replaces both
            // with the localized name and id when a list title equals it.
            currentCountry = it.country
            currentCountryId = ""
            matchingCountryData(it)
        }
    }

    /**
     * Looks up the IP location in countryList by comparing against title, the name index 0 of
     * getName returns, then stores the localized names and ids of the matching country, province
     * and city. Levels that do not match leave their fields untouched, and the loops keep scanning
     * after a match.
     */
    private fun matchingCountryData(area: Area) {
        for (item in countryList) {
            if (area.country == item.title) {
                country = getName(item)
                countryId = item.id
                currentCountry = getName(item)
                currentCountryId = item.id
                item.children?.let {
                    if (it.isNotEmpty()) {
                        for (itemProvince in it) {
                            if (area.province.isNotBlank() && area.province == itemProvince.title) {
                                province = getName(itemProvince)
                                provinceId = itemProvince.id
                                itemProvince.let {
                                    if (it.children?.isNotEmpty() == true) {
                                        if (it.children != null) {
                                            for (itemCity in it.children!!) {
                                                if (area.city.isNullOrBlank().not() && area.city == itemCity.title) {
                                                    city = getName(itemCity)
                                                    cityId = itemCity.id
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    // 0: simplified Chinese, 1: traditional Chinese, 2: English; falls back to the system locale when unset
    fun getName(bean: CountryEntity): String {
        // -1 means no language saved. Example: with nothing saved and locale zh_TW, language is zh
        // and country is not CN, so index 1 is chosen and zh_HK is returned; any stored value
        // outside 0 to 2 returns an empty string.
        var chooseLanguage = Sp.getInt("LANGUAGE", -1);
        if (chooseLanguage == -1) {
            val localLanguage = resources.configuration.locale.language;
            val localCountry = resources.configuration.locale.country;
            if (localLanguage == "zh") {
                chooseLanguage = if (localCountry == "CN") 0 else 1;
            } else {
                chooseLanguage = 2;
            }
        }
        return when (chooseLanguage) {
            0 -> bean.title;
            1 -> bean.zh_HK;
            2 -> bean.en_US;
            else -> ""
        }
    }

    private var jsonString = ""
    /**
     * Localized name and id of the IP location, kept apart from country and countryId so tapping
     * tvLocation can restore them after a list selection.
     */
    var currentCountry: String = ""
    var currentCountryId: String = ""
    /**
     * Values sent back to the caller; province and city ids stay empty unless the IP match or
     * ProvinceAndCityActivity fills them.
     */
    var country: String = ""
    var countryId: String = ""
    var city: String = ""
    var cityId: String = ""
    var province: String = ""
    var provinceId: String = ""

    /**
     * Full list of level-one countries; searchList holds a filtered subset of the same objects,
     * and the adapter shows one or the other.
     */
    private val countryList = arrayListOf<CountryEntity>()
    private val searchList = arrayListOf<CountryEntity>()
    private val countryAdapter: CountryAdapter = CountryAdapter()
    private fun readAssets() {
        val t = Thread(object : Runnable {
            override fun run() {
                // Runs off the main thread so the asset read and Gson parse do not block the UI;
                // countryList is only changed inside runOnUiThread.
                val js: InputStream = application.assets.open(countryJsonName)
                jsonString = js.bufferedReader().use {
                    it.readText()
                }
                MyLog.e(this, "jsonString ===== $jsonString")
                val dataBeanList =
                    Gson().fromJson(jsonString, Array<CountryEntity>::class.java)
                val levelOneList = arrayListOf<CountryEntity>()
                dataBeanList.forEach { one ->
                    one.children
                    // Only entries whose level is 1 become list rows; their children are carried
                    // along for the province step.
                    if (one.level == 1) levelOneList.add(one)
                }

                runOnUiThread {
                    countryList.addAll(levelOneList)
                    countryAdapter?.setList(countryList)
                }
                // The IP lookup starts only after filling countryList is queued on the main thread,
                // so matchingCountryData in the observer searches a loaded list.
                mViewModel.getAreaInfoFromIp()
            }
        })
        t.start()
    }

    fun clickLocation() {
        tvLocation.setOnClickListener {
            // Does nothing until the IP lookup has produced a country.
            if (currentCountry.isBlank()) return@setOnClickListener
            for (item in countryList) {
                item.itemIsSelected = false
            }
            // Only the country fields are restored; province and city keep whatever the last IP
            // result or list choice left in them.
            country = currentCountry
            countryId = currentCountryId
            adapterNotify()
            tvLocation.setCompoundDrawablesRelativeWithIntrinsicBounds(
                resources.getDrawable(R.drawable.icon_mine_country_position_default),
                null,
                resources.getDrawable(R.drawable.icon_download_complete),
                null
            )
            tv_option.setTextColor(resources.getColor(R.color.bg_selected))
            tv_option.isEnabled = true
            selectCurrentLocation = true
        }
    }

    private fun editTextListener() {
        imgSearch.setOnClickListener {
            searchData()
        }
        editSearch.clearFocus()
        // Every editor action runs the search and returns true, marking the action as handled.
        editSearch.setOnEditorActionListener { v, actionId, event ->
            searchData()
            true
        }
    }

    private fun searchData() {
        searchList?.clear()
        // Matching is a case-sensitive substring test on title only. If nothing matches, the full
        // list is shown again rather than an empty one.
        if (!editSearch.text.toString().isNullOrBlank()) {
            countryList?.forEach {
                if (it.title.contains(editSearch.text.toString())) {
                    searchList?.add(it)
                }
            }
            if (searchList.isNullOrEmpty()) {
                countryAdapter.setList(countryList)
            } else {
                countryAdapter.setList(searchList)
            }
        } else {
            countryAdapter.setList(countryList)
        }
        adapterNotify()
        KeyBoardUtils.closeKeyboard(editSearch, this)
    }

    private fun initTitleBar() {
        // Confirm stays disabled until a location or a country without children is chosen.
        tv_option.isEnabled = false
        tv_option.setOnClickListener {
            // For a list choice, the marked country wins and any province or city left from an
            // earlier IP match is cleared.
            if (!selectCurrentLocation) {
                for (item in countryList) {
                    if (item.itemIsSelected) {
                        country = getName(item)
                        countryId = item.id
                        provinceId = ""
                        province = ""
                        cityId = ""
                        city = ""
                    }
                }
            }
            // Reuses the intent that started this activity to carry the result.
            val intent = this.intent
            intent.putExtra("countryName", country)
            intent.putExtra("countryId", countryId)
            intent.putExtra("provinceName", province)
            intent.putExtra("provinceId", provinceId)
            intent.putExtra("cityName", city)
            intent.putExtra("cityId", cityId)
            setResult(RESULT_CODE, intent)
            this@ChooseCountryActivity.finish()
        }
    }

    private fun initRecyclerView() {
        rcCountry.addItemDecoration(
            RecycleViewDivider(
                this,
                LinearLayoutManager.HORIZONTAL,
                R.drawable.divider_bg
            )
        )
        rcCountry.layoutManager = LinearLayoutManager(this)
        rcCountry.adapter = countryAdapter
        countryAdapter.setOnItemClickListener { adapter, view, position ->
            val item = countryAdapter.getItem(position)
            for (item in countryList) {
                item.itemIsSelected = false
            }
            country = getName(countryAdapter.data[position])
            countryId = countryAdapter.data[position].id
            // A country with provinces hands off to ProvinceAndCityActivity and disables confirm;
            // the final result arrives in onActivityResult.
            if (item.children.isNullOrEmpty().not()) {
                tv_option.isEnabled = false
                tv_option.setTextColor(resources.getColor(R.color.bg_unselected))
                val intent = Intent(this, ProvinceAndCityActivity::class.java)
                intent.putExtra(
                    "countryInfo",
                    item.children as Serializable
                )
                intent.putExtra("countryName", country)
                intent.putExtra("countryId", countryId)
                startActivityForResult(intent, REQUEST_CODE)
            } else {
                tv_option.isEnabled = true
                tv_option.setTextColor(resources.getColor(R.color.bg_selected))
                // Marks the row and drops the check icon from tvLocation, so the list choice
                // replaces the IP location.
                item.itemIsSelected = true
                tvLocation.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    resources.getDrawable(R.drawable.icon_mine_country_position_default),
                    null,
                    null,
                    null
                )
                selectCurrentLocation = false
                adapterNotify()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 19 from the province screen is handled; the activity then finishes,
        // returning country, province and city in a new intent when data is present.
        if (requestCode == REQUEST_CODE && resultCode == 19) {
            if (data != null) {
                province = data.getStringExtra("provinceName").toString()
                provinceId = data.getStringExtra("provinceId").toString()
                city = data.getStringExtra("cityName").toString()
                cityId = data.getStringExtra("cityId").toString()
                val intent = Intent()
                intent.putExtra("countryName", country)
                intent.putExtra("countryId", countryId)
                intent.putExtra("provinceName", province)
                intent.putExtra("provinceId", provinceId)
                intent.putExtra("cityName", city)
                intent.putExtra("cityId", cityId)
                setResult(RESULT_CODE, intent)
            }
            finish()
        }
    }

    private fun adapterNotify() {
        // Rebinds every row so changes to itemIsSelected become visible.
        countryAdapter.notifyDataSetChanged()
    }

    companion object {
        const val REQUEST_CODE = 18
        /**
         * Evaluates to 289.
         */
        const val RESULT_CODE = 17 * 17
    }


}
