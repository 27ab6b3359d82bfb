package tv.amm.app.glide

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Makes Glide's annotation processor generate GlideApp / GlideRequest in this package.
 */
@GlideModule
class AppGlide : AppGlideModule()
