/*
 * Callback for a click that carries an int type, an IM item and its view.
 */
package tv.amm.app.ui.listener

import android.view.View
import tv.amm.app.data.entity.IM

interface ClickListener {
    fun onClick(type: Int, t: IM, view: View)
}
