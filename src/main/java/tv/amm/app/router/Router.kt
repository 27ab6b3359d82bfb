package tv.amm.app.router

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

object Router {
    fun go(uri1: String, ctx: Context) {
        val uri: String = uri1.replace(" ", "")
        if (uri.startsWith("amm://")) {
            val variablesMap: HashMap<String, String>? = UriParser.parse(uri)
            val path: String? = UriParser.getPath(uri)
            val cls: Class<*>? = Path.activityPath(path)
            if (cls != null) {
                val intent = Intent(ctx, cls)
                variablesMap?.forEach {
                    intent.putExtra(it.key, it.value)
                }
                ctx.startActivity(intent)

            }
        } else if (uri.startsWith("http://") || uri.startsWith("https://")) {
            // Web addresses go to whatever app handles ACTION_VIEW for that URI.
            ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        }

    }

    /**
     * Unlike the first overload, this one does no space stripping or scheme check. It casts ctx to
     * Activity, so a non-Activity context throws ClassCastException.
     */
    fun go(uri: String, sharedElement: View, ctx: Context) {
        val variablesMap: HashMap<String, String>? = UriParser.parse(uri)
        val path: String? = UriParser.getPath(uri)
        val cls: Class<*>? = Path.activityPath(path)
        if (cls != null) {
            var intent = Intent(ctx, cls)
            variablesMap?.forEach {
                intent.putExtra(it.key, it.value)
            }
            // The target activity must give its shared view the same transition name,
            // "shared_element_end_root", for the animation to match.
            val options = ActivityOptions.makeSceneTransitionAnimation(
                ctx as Activity,
                sharedElement,
                "shared_element_end_root"
            )
            ctx.startActivity(intent, options.toBundle())

        }

    }
}
