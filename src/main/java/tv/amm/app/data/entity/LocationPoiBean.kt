/*
 * Moves a location-picker row between Android components through a Parcel. writeToParcel writes
 * city, address, the default flag, latLng and the selection flag in that order, and the Parcel
 * constructor reads them back in the same order, so the two must change together.
 */
package tv.amm.app.data.entity

import android.os.Parcel
import android.os.Parcelable
import com.tencent.tencentmap.mapsdk.maps.model.LatLng

/**
 * A row of the location picker. isDefaultData marks the "no location" row; latLng is null there.
 */
data class LocationPoiBean(
    val city: String,
    val address: String,
    val isDefaultData: Boolean,
    val latLng: LatLng?,
    var itemSelected: Boolean
) : Parcelable {

    /**
     * A missing string comes back as empty text, and each flag travels as an int, with 1 meaning
     * true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt() == 1,
        parcel.readParcelable(LatLng::class.java.classLoader),
        parcel.readInt() == 1
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(city)
        parcel.writeString(address)
        parcel.writeInt(if (isDefaultData) 1 else 0)
        parcel.writeParcelable(latLng, flags)
        parcel.writeInt(if (itemSelected) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<LocationPoiBean> {
        override fun createFromParcel(parcel: Parcel) = LocationPoiBean(parcel)
        override fun newArray(size: Int) = arrayOfNulls<LocationPoiBean>(size)
    }
}
