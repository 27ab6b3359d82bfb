// Stand-in for RecyclerViewDecoration, written for this app: even gaps between the cells of a grid or staggered grid.
package com.arjinmc.recyclerviewdecoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class RecyclerViewGridSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int marginHorizontal;
    private final int marginVertical;

    private RecyclerViewGridSpaceItemDecoration(Builder builder) {
        marginHorizontal = builder.marginHorizontal;
        marginVertical = builder.marginVertical;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int spans = 1;
        int column = 0;
        boolean firstRow = position == 0;
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) lm;
            spans = grid.getSpanCount();
            column = ((GridLayoutManager.LayoutParams) lp).getSpanIndex();
            firstRow = grid.getSpanSizeLookup().getSpanGroupIndex(position, spans) == 0;
        } else if (lm instanceof StaggeredGridLayoutManager) {
            spans = ((StaggeredGridLayoutManager) lm).getSpanCount();
            column = ((StaggeredGridLayoutManager.LayoutParams) lp).getSpanIndex();
            firstRow = position < spans;
        }
        outRect.left = column * marginHorizontal / spans;
        outRect.right = marginHorizontal - (column + 1) * marginHorizontal / spans;
        outRect.top = firstRow ? 0 : marginVertical;
        outRect.bottom = 0;
    }

    public static class Builder {
        private int marginHorizontal;
        private int marginVertical;

        public Builder(Context context) {
        }

        public Builder marginHorizontal(int margin) {
            marginHorizontal = margin;
            return this;
        }

        public Builder marginVertical(int margin) {
            marginVertical = margin;
            return this;
        }

        public RecyclerViewGridSpaceItemDecoration create() {
            return new RecyclerViewGridSpaceItemDecoration(this);
        }
    }
}
