/*
 * Turns a LinearLayoutManager into a vertical pager: a PagerSnapHelper snaps scrolling to whole
 * items, and the listener hears about three moments. The first completed layout that has children
 * triggers onInitComplete once; each settle into the idle state reports the snapped page; each
 * child leaving the window reports a release with the last scroll direction. onAttachedToWindow
 * wires the snap helper and the child listener, and onDetachedFromWindow removes both.
 */
package tv.amm.app.ui.play.listplay;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/** Vertical one-page-at-a-time layout that reports page changes to an OnViewPagerListener. */
public class PagerLayoutManager extends LinearLayoutManager implements RecyclerView.OnChildAttachStateChangeListener {

    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private OnViewPagerListener mOnViewPagerListener;
    private RecyclerView mRecyclerView;
    /**
     * Set once the first non-empty layout is reported, so later layouts do not repeat
     * onInitComplete.
     */
    private boolean mInitDone;
    /**
     * Last scroll delta: positive toward later items, negative toward earlier ones, and 0 before
     * any scroll.
     */
    private int mDrift;

    public PagerLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        mOnViewPagerListener = listener;
    }

    public boolean viewPagerListenerIsNull() {
        return mOnViewPagerListener == null;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
        mSnapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(this);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(this);
        // Passing null detaches the snap helper from the RecyclerView; the next onAttachedToWindow
        // attaches it again.
        mSnapHelper.attachToRecyclerView(null);
        mRecyclerView = null;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (!mInitDone && getChildCount() > 0 && mRecyclerView != null) {
            mInitDone = true;
            // Posted so the listener may add views to the page outside the layout pass.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnViewPagerListener != null) {
                        mOnViewPagerListener.onInitComplete();
                    }
                }
            });
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        mDrift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only a scroll that has come to rest picks a page.
        if (state != RecyclerView.SCROLL_STATE_IDLE || mOnViewPagerListener == null) {
            return;
        }
        View snapView = mSnapHelper.findSnapView(this);
        if (snapView != null) {
            int position = getPosition(snapView);
            // isBottom marks the last item: with 10 items, position 9 reports true.
            mOnViewPagerListener.onPageSelected(position, position == getItemCount() - 1, snapView);
        }
    }

    @Override
    public void onChildViewAttachedToWindow(@NonNull View view) {
    }

    @Override
    public void onChildViewDetachedFromWindow(@NonNull View view) {
        if (mOnViewPagerListener != null) {
            // A delta of 0 or more counts as moving forward, so a release before any scroll
            // reports isNext as true.
            mOnViewPagerListener.onPageRelease(mDrift >= 0, getPosition(view), view);
        }
    }
}
