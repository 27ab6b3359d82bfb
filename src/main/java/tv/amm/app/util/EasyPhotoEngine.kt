/*
 * Lets the EasyPhotos album load its photos through Glide, which decodes each photo Uri straight
 * into the given ImageView.
 */
package tv.amm.app.util

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.engine.ImageEngine

/** Loads the album's photos with Glide. */
class EasyPhotoEngine : ImageEngine {
    override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView) {
        Glide.with(context).load(uri).into(imageView)
    }
}
