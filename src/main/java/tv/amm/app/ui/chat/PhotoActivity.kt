/*
 * Shows one image full-screen from the "photo" intent extra. Values starting with "http" or
 * containing "tv.amm.app" go straight to Glide. Anything else is treated as a local path and
 * loaded through a content URI, but only after the storage permission request comes back granted.
 * Tapping the image closes the screen with finishAfterTransition so a shared-element return can
 * play.
 */
package tv.amm.app.ui.chat

import android.Manifest
import android.graphics.Color
import android.view.Window
import com.github.chrisbanes.photoview.PhotoView
import com.permissionx.guolindev.PermissionX
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.vm.NULL
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.fullLayout
import tv.amm.app.util.FileUtil

class PhotoActivity : BaseActivity<NULL>() {

    override fun transition() {
        // Android requires window features to be requested before content is set, otherwise
        // requestFeature throws.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
    }

    override fun getLayout() = R.layout.activity_photo

    override fun liveData() { }

    override fun initView() {
        window.navigationBarColor = Color.TRANSPARENT
        fullLayout(this, false, true)
        // A missing extra becomes an empty string and falls through to the local-file branch.
        val photo = intent.getStringExtra("photo") ?: ""
        if (photo.startsWith("http") || photo.contains("tv.amm.app")) {
            GlideApp.with(this).load(photo).placeholder(R.color.semitransparent).into(findViewById<PhotoView>(R.id.photo))
        } else {
            // Local files need storage access before they can be loaded
            PermissionX.init(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    GlideApp.with(this).load(FileUtil.getImageContentUri(this, photo)).placeholder(R.color.semitransparent).into(findViewById<PhotoView>(R.id.photo))
                } else {
                    // A denial shows the failure icon instead of an empty view.
                    findViewById<PhotoView>(R.id.photo).setImageResource(R.drawable.icon_message_chat_image_failure_default)
                }
            }
        }

        findViewById<PhotoView>(R.id.photo).setOnClickListener {
            finishAfterTransition()
        }
    }
}
