/*
 * Adds nothing to RecyclerView: its two constructors pass straight to the parent, so it behaves as
 * a plain RecyclerView wherever code or layout XML creates it.
 */
package tv.amm.app.ui.play.listplay;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/** The list player's RecyclerView (declared in layout_list_player_recyclerview). */
public class RecyclerViewEmptySupport extends RecyclerView {

    public RecyclerViewEmptySupport(@NonNull Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
