/*
 * A Runnable that stores an image view, a shape view, a play-history record, a time value, a list
 * holder, the fragment and layout params. When run, it passes all seven to a static method on
 * PlayHistoryFragment$initView$1. All fields are final and set once in the constructor, so every
 * run uses the values captured at creation.
 */
package tv.amm.app.ui.history;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.hjq.shape.view.ShapeView;

import tv.amm.app.base.RecyclerViewHolder;
import tv.amm.app.database.entity.PlayHistory;
import tv.amm.app.widget.AngryImageView;

public final class PlayHistoryRunnable implements Runnable {
    public final AngryImageView imageView;
    public final ShapeView shapeView;
    public final PlayHistory playHistory;
    public final long time;
    public final RecyclerViewHolder holder;
    public final PlayHistoryFragment fragment;
    public final ConstraintLayout.LayoutParams layoutParams;

    public PlayHistoryRunnable(AngryImageView angryImageView, ShapeView shapeView, PlayHistory playHistory, long time, RecyclerViewHolder recyclerViewHolder, PlayHistoryFragment playHistoryFragment, ConstraintLayout.LayoutParams layoutParams) {
        this.imageView = angryImageView;
        this.shapeView = shapeView;
        this.playHistory = playHistory;
        this.time = time;
        this.holder = recyclerViewHolder;
        this.fragment = playHistoryFragment;
        this.layoutParams = layoutParams;
    }

    @Override
    public final void run() {
        // Arguments are passed in the same order as the constructor parameters.
        PlayHistoryFragment$initView$1._lambda$29S7CFijd1HLvn4y_tO0fB1o3uc(this.imageView, this.shapeView, this.playHistory, this.time, this.holder, this.fragment, this.layoutParams);
    }
}
