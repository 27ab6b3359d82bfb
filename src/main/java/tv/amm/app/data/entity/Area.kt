/*
 * Holds one location record, keeping every field, including ip, latitude and longitude, as a
 * non-null String.
 */
package tv.amm.app.data.entity

data class Area(
    val areaCode: String,
    val city: String,
    val cityEn: String,
    val country: String,
    val countryCode: String,
    val countryEn: String,
    val ip: String,
    val isp: String,
    val latitude: String,
    val longitude: String,
    val province: String,
    val provinceEn: String
)
