/*
 * Wraps a list of LelinkServiceInfo entries in one value object.
 */
package tv.amm.app.data.entity

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo

data class ServiceInfoList(val list: List<LelinkServiceInfo>)
