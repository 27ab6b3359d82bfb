/*
 * Looks up a country's entry in the CountryCodes string array. Each entry is split on commas, with
 * the value to return first and an ISO country code second. One method takes the ISO code from the
 * locale and falls back to that code itself. The other takes it from the SIM and falls back to an
 * empty string.
 */
package tv.amm.app.util

import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log
import tv.amm.app.R

object CountryCodeUtil {
    fun getCountryZipCode(context: Context): String {
        val manager = context.resources.configuration

        //获取当前国家ISO
        val CountryID = manager.locale.country

        //获取国家列表
        val rawCountries = context.resources.getStringArray(R.array.CountryCodes)

        for (i in rawCountries.indices) {
            val g = rawCountries[i].split(",").toTypedArray()
            // Both sides are trimmed of leading and trailing characters up to space. The match is
            // then exact and case-sensitive.
            if (g[1].trim { it <= ' ' } == CountryID.trim { it <= ' ' }) {
                return g[0]
            }
        }

        //如果没有找到返回ISO
        return CountryID
    }

    fun getCountyCode(context: Context): String {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE)
                as TelephonyManager
        //获取SIM卡的国家代码
        val sim = manager.simCountryIso.toUpperCase()
        Log.d("CountryID", "CountryID--->>>$sim")

        //获取国家列表
        val rawCountries = context.resources
                .getStringArray(R.array.CountryCodes)

        for (i in rawCountries.indices) {
            val g = rawCountries[i].split(",").toTypedArray()
            if (g[1].trim { it <= ' ' } == sim.trim { it <= ' ' }) {
                return g[0]
            }
        }

        //如果没有找到返回空字符串
        return ""
    }
}
