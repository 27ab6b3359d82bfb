// Stand-in for recycler-view-divider, written for this app: a coloured, optionally inset divider between list rows.
package com.fondesa.recyclerviewdivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size;
    private final int insetStart;
    private final int insetEnd;

    private RecyclerViewDivider(Builder builder) {
        paint.setColor(builder.color);
        size = builder.size;
        insetStart = builder.insetStart;
        insetEnd = builder.insetEnd;
    }

    public static Builder with(Context context) {
        return new Builder();
    }

    public void addTo(RecyclerView recyclerView) {
        recyclerView.removeItemDecoration(this);
        recyclerView.addItemDecoration(this);
    }

    private static boolean vertical(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return !(lm instanceof LinearLayoutManager) || ((LinearLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL;
    }

    /**
     * This stub never draws a divider after the last item; the library's builder draws one there
     * unless its last divider is hidden.
     */
    private static boolean beforeLast(View child, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(child);
        return position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!beforeLast(view, parent, state)) {
            outRect.setEmpty();
        } else if (vertical(parent)) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        boolean vertical = vertical(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!beforeLast(child, parent, state)) {
                continue;
            }
            if (vertical) {
                int top = child.getBottom() + (int) child.getTranslationY();
                c.drawRect(child.getLeft() + insetStart, top, child.getRight() - insetEnd, top + size, paint);
            } else {
                int left = child.getRight() + (int) child.getTranslationX();
                c.drawRect(left, child.getTop() + insetStart, left + size, child.getBottom() - insetEnd, paint);
            }
        }
    }

    public static class Builder {
        private int color;
        private int size = 1;
        private int insetStart;
        private int insetEnd;

        Builder() {
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public Builder inset(int start, int end) {
            insetStart = start;
            insetEnd = end;
            return this;
        }

        public RecyclerViewDivider build() {
            return new RecyclerViewDivider(this);
        }
    }
}
