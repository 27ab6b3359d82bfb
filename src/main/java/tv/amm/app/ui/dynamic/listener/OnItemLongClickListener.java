/*
 * Single callback receiving a long-pressed holder, its position and a view.
 */
package tv.amm.app.ui.dynamic.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemLongClickListener {
    void onItemLongClick(RecyclerView.ViewHolder viewHolder, int pos, View view);
}
