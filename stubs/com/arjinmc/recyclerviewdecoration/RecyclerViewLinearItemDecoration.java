// Stand-in for RecyclerViewDecoration, written for this app: a coloured line between the rows of a linear list.
package com.arjinmc.recyclerviewdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewLinearItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int thickness;
    private final boolean lastLineVisible;

    private RecyclerViewLinearItemDecoration(Builder builder) {
        paint.setColor(builder.color);
        thickness = builder.thickness;
        lastLineVisible = builder.lastLineVisible;
    }

    private boolean vertical(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return !(lm instanceof LinearLayoutManager) || ((LinearLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL;
    }

    private boolean hasLine(View child, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(child);
        return position != RecyclerView.NO_POSITION && (lastLineVisible || position < state.getItemCount() - 1);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!hasLine(view, parent, state)) {
            outRect.setEmpty();
        } else if (vertical(parent)) {
            outRect.set(0, 0, 0, thickness);
        } else {
            outRect.set(0, 0, thickness, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (thickness <= 0) {
            return;
        }
        boolean vertical = vertical(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasLine(child, parent, state)) {
                continue;
            }
            if (vertical) {
                int top = child.getBottom() + (int) child.getTranslationY();
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + thickness, paint);
            } else {
                int left = child.getRight() + (int) child.getTranslationX();
                c.drawRect(left, parent.getPaddingTop(), left + thickness, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }

    public static class Builder {
        private int color;
        private int thickness;
        private boolean lastLineVisible = true;

        public Builder(Context context) {
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder thickness(int thickness) {
            this.thickness = thickness;
            return this;
        }

        public Builder lastLineVisible(boolean visible) {
            this.lastLineVisible = visible;
            return this;
        }

        public RecyclerViewLinearItemDecoration create() {
            return new RecyclerViewLinearItemDecoration(this);
        }
    }
}
