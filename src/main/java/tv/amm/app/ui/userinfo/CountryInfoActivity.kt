/*
 * Lets the user set a country, province and city, store them through UserViewModel and hand them
 * back to the caller. The values first arrive as intent extras and are shown in tvCountry. Tapping
 * tvCountry opens ChooseCountryActivity, whose result overwrites the fields and the label. btnNext
 * sends the fields to updateCountryData, and the update observer returns them with RESULT_OK once
 * the server code is 0.
 */
package tv.amm.app.ui.userinfo

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.vm.UserViewModel
import tv.amm.app.util.MyToast

class CountryInfoActivity : BaseActivity<UserViewModel>() {
    /**
     * These name and id fields are the one state shared by the label, the update call and the
     * returned intent.
     */
    var country = ""
    var countryId = ""
    var city = ""
    var cityId = ""
    var province = ""
    var provinceId = ""
    var countryInfo = ""

    companion object {
        /**
         * Passed to the chooser and checked again in onActivityResult, so results from other
         * requests are ignored.
         */
        const val REQUEST_CODE = 0x11
        const val RESULT_CODE = 0x13
    }

    override fun getLayout(): Int {
        return R.layout.activity_country_info
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvCountry).setOnClickListener {
            startActivityForResult(Intent(this, ChooseCountryActivity::class.java), REQUEST_CODE)
        }
        findViewById<Button>(R.id.btnNext).setOnClickListener {
            // Sends whatever the fields hold right now, either from the launching intent or from
            // the latest chooser result.
            mViewModel.updateCountryData(country, countryId, city, cityId, province, provinceId)
        }
    }

    override fun liveData() {
        intent.apply {
            country = getStringExtra("countryName").toString()
            countryId = getStringExtra("countryId").toString()
            province = getStringExtra("provinceName").toString()
            provinceId = getStringExtra("provinceId").toString()
            city = getStringExtra("cityName").toString()
            cityId = getStringExtra("cityId").toString()
            // The label joins the non-blank parts with dashes: country A, province B and city C
            // give A-B-C; a blank city gives A-B; a blank province shows only the country.
            if (!country.isNullOrBlank() && !province.isNullOrBlank() && !city.isNullOrBlank()) {
                findViewById<TextView>(R.id.tvCountry).text = String.format("${country}-${province}-${city}")
            } else if (!country.isNullOrBlank() && !province.isNullOrBlank()) {
                findViewById<TextView>(R.id.tvCountry).text = String.format("${country}-${province}")
            } else {
                findViewById<TextView>(R.id.tvCountry).text = country
            }
        }
        mViewModel.update.observe(this, {
            // Code 0 counts as success: the six values go back under the same keys the caller used
            // and the screen closes. Any other code only shows the message.
            if (it.code == 0) {
                MyToast.show(getString(R.string.update_success))
                val intent = Intent()
                intent.putExtra("countryName", country)
                intent.putExtra("countryId", countryId)
                intent.putExtra("provinceName",province)
                intent.putExtra("provinceId",provinceId)
                intent.putExtra("cityName",city)
                intent.putExtra("cityId",cityId)
                setResult(RESULT_OK, intent)
                finish()
            } else {
                MyToast.show(it.message!!)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result from this request with code 289 and a non-null intent updates the fields;
        // the label then follows the same dash rule as in liveData.
        if (requestCode == REQUEST_CODE && resultCode == 289 && data != null) {
            country = data.getStringExtra("countryName").toString()
            countryId = data.getStringExtra("countryId").toString()
            province = data.getStringExtra("provinceName").toString()
            provinceId = data.getStringExtra("provinceId").toString()
            city = data.getStringExtra("cityName").toString()
            cityId = data.getStringExtra("cityId").toString()
            if (!country.isNullOrBlank() && !province.isNullOrBlank() && !city.isNullOrBlank()) {
                findViewById<TextView>(R.id.tvCountry).text = String.format("${country}-${province}-${city}")
            } else if (!country.isNullOrBlank() && !province.isNullOrBlank()) {
                findViewById<TextView>(R.id.tvCountry).text = String.format("${country}-${province}")
            } else {
                findViewById<TextView>(R.id.tvCountry).text = country
            }
        }
    }
}
