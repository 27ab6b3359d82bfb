/*
 * Holds an image url together with an optional Bitmap, both reassignable.
 */
package tv.amm.app.data.entity

import android.graphics.Bitmap

import java.io.Serializable

data class PhotoUrl (
    //图片地址
    var url:String,
    var bitmap: Bitmap?
):Serializable{
}
