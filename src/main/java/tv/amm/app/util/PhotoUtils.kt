/*
 * Starts EasyPhotos camera capture or album picking, with the result delivered to the host under
 * the given request code. Both methods branch on the runtime type of context, so the smart cast in
 * each branch selects the matching EasyPhotos overload. An object that is neither an Activity nor
 * a Fragment does nothing.
 */
package tv.amm.app.util

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.huantansheng.easyphotos.EasyPhotos

object PhotoUtils {

    fun openCamera(context: Any, requestCode: Int) {
        if (context is Activity) {
            EasyPhotos.createCamera(context,true).start(requestCode)
        } else if (context is Fragment) {
            EasyPhotos.createCamera(context,true).start(requestCode)
        } else if (context is FragmentActivity) {
            EasyPhotos.createCamera(context,true).start(requestCode)
        }

    }

    fun openLocalFile(context: Any, requestCode: Int) {
        if (context is Activity) {
            EasyPhotos.createAlbum(context, true, true, EasyPhotoEngine())
                .start(requestCode)
        } else if (context is Fragment) {
            EasyPhotos.createAlbum(context, true, true, EasyPhotoEngine())
                .start(requestCode)
        } else if (context is FragmentActivity) {
            EasyPhotos.createAlbum(context, true, true, EasyPhotoEngine())
                .start(requestCode)
        }

    }
}
