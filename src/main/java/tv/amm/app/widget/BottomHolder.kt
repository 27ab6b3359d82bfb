package tv.amm.app.widget

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import tv.amm.app.R

/**
 * Holder of the list footer R.layout.layout_bottom: a spinner and a line of text.
 */
class BottomHolder(view: View) : RecyclerView.ViewHolder(view) {
    val loading: ProgressBar = view.findViewById(R.id.loading)
    val tips: TextView = view.findViewById(R.id.tips)
}
