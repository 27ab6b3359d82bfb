// Stand-in for hjq ShapeView, written for this app: builds a GradientDrawable and sets it as the view's background.
package com.hjq.shape.builder;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class ShapeDrawableBuilder {
    private final View view;
    private int solidColor;
    private int[] gradientColors;
    private Integer strokeColor;
    private final int strokeWidth;
    private final float[] radii = new float[8];

    public ShapeDrawableBuilder(View view) {
        this.view = view;
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            solidColor = ((ColorDrawable) background).getColor();
        }
        // The stroke width is fixed at one density unit, and at least one pixel, with no setter;
        // the library lets the stroke width be set.
        strokeWidth = Math.max(1, Math.round(view.getResources().getDisplayMetrics().density));
    }

    public ShapeDrawableBuilder setSolidColor(int color) {
        solidColor = color;
        gradientColors = null;
        return this;
    }

    public ShapeDrawableBuilder setSolidGradientColors(int... colors) {
        gradientColors = colors.clone();
        return this;
    }

    public ShapeDrawableBuilder setStrokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public ShapeDrawableBuilder setBottomLeftRadius(float radius) {
        radii[6] = radius;
        radii[7] = radius;
        return this;
    }

    public ShapeDrawableBuilder setBottomLeftRadius(int radius) {
        return setBottomLeftRadius((float) radius);
    }

    public ShapeDrawableBuilder setBottomRightRadius(float radius) {
        radii[4] = radius;
        radii[5] = radius;
        return this;
    }

    public ShapeDrawableBuilder setBottomRightRadius(int radius) {
        return setBottomRightRadius((float) radius);
    }

    public void intoBackground() {
        GradientDrawable drawable = new GradientDrawable();
        if (gradientColors != null && gradientColors.length > 1) {
            // Gradients always run left to right here; the library lets the gradient orientation
            // be chosen.
            drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            drawable.setColors(gradientColors);
        } else {
            drawable.setColor(gradientColors != null && gradientColors.length == 1 ? gradientColors[0] : solidColor);
        }
        if (strokeColor != null) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        drawable.setCornerRadii(radii.clone());
        view.setBackground(drawable);
    }
}
