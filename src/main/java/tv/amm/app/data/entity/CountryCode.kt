package tv.amm.app.data.entity

import java.io.Serializable

/**
 * 通过ip所获取对应的国家id和区号码的实体类
 */
data class CountryCode(
    val areaCode: String?,
    val city: String?,
    val cityEn: String?,
    val country: String?,
    val countryCode: String?,
    val countryEn: String?,
    val ip: String?,
    val isp: String?,
    val latitude: String?,
    val longitude: String?,
    val province: String?,
    val provinceEn: String
) : Serializable
