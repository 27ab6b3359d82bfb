// Stand-in for NineGridView, written for this app: lays out up to nine thumbnails (loaded with Glide) in a square
// grid, shown while it has pictures, and reports the tapped one to the adapter.
package com.lzy.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class NineGridView extends ViewGroup {
    private static final int MAX_SIZE = 9;
    private final int gap;
    private NineGridViewAdapter adapter;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (3 * getResources().getDisplayMetrics().density);
    }

    public int getMaxSize() {
        return MAX_SIZE;
    }

    public void setAdapter(NineGridViewAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        List<ImageInfo> images = adapter == null ? null : adapter.getImageInfo();
        setVisibility(images == null || images.isEmpty() ? GONE : VISIBLE);
        if (images == null) {
            requestLayout();
            return;
        }
        int count = Math.min(images.size(), MAX_SIZE);
        for (int i = 0; i < count; i++) {
            ImageView cell = new ImageView(getContext());
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int index = i;
            cell.setOnClickListener(v -> adapter.onImageItemClick(getContext(), this, index, images));
            addView(cell);
            // Thumbnails load with Glide directly here, while the real NineGridView loads them
            // through the image loader set with NineGridView.setImageLoader.
            Glide.with(cell).load(images.get(i).getThumbnailUrl()).into(cell);
        }
    }

    private int columns() {
        int count = getChildCount();
        return count == 1 ? 1 : count == 4 ? 2 : 3;
    }

    private int cellSize(int width) {
        int third = (width - 2 * gap) / 3;
        // A lone image takes two cells and a gap here, whereas the real view sizes it from its
        // single-image size and ratio settings.
        return getChildCount() == 1 ? 2 * third + gap : third;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(width, 0);
            return;
        }
        int cell = Math.max(0, cellSize(width - getPaddingLeft() - getPaddingRight()));
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(spec, spec);
        }
        int rows = (count + columns() - 1) / columns();
        setMeasuredDimension(width, rows * cell + (rows - 1) * gap + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = columns();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int size = child.getMeasuredWidth();
            int left = getPaddingLeft() + (i % columns) * (size + gap);
            int top = getPaddingTop() + (i / columns) * (size + gap);
            child.layout(left, top, left + size, top + size);
        }
    }
}
