// Stand-in for hjq ShapeView, written for this app: a View whose background comes from getShapeDrawableBuilder().
package com.hjq.shape.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.hjq.shape.builder.ShapeDrawableBuilder;

public class ShapeView extends View {
    private ShapeDrawableBuilder builder;

    public ShapeView(Context context) {
        super(context);
    }

    public ShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeDrawableBuilder getShapeDrawableBuilder() {
        if (builder == null) {
            builder = new ShapeDrawableBuilder(this);
        }
        return builder;
    }
}
