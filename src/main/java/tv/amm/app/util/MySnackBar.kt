/*
 * Shows short-duration Snackbars anchored to a given view, either plain or with one action button
 * whose click runs the supplied listener.
 */
package tv.amm.app.util

import android.view.View
import com.google.android.material.snackbar.Snackbar

object MySnackBar {


    fun show(view: View, msg: String) {
        Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show()
    }

    fun showAction(view: View, msg: String, actionTxt: String, listener: View.OnClickListener) {
        Snackbar.make(view, msg, Snackbar.LENGTH_SHORT)
            .setAction(actionTxt, listener)
            .show()
    }
}
