/*
 * Adds nothing to SwipeRefreshLayout: its two constructors let code and XML inflation create it,
 * and all refresh behaviour comes from the parent class.
 */
package tv.amm.app.ui.play.listplay;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** Pull-to-refresh container of the list player (declared in layout_list_player_recyclerview). */
public class AlivcSwipeRefreshLayout extends SwipeRefreshLayout {

    public AlivcSwipeRefreshLayout(@NonNull Context context) {
        super(context);
    }

    /**
     * Used by layout inflation, passing the XML attributes through.
     */
    public AlivcSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
