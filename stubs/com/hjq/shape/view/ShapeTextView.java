// Stand-in for hjq ShapeView, written for this app: an AppCompatTextView whose background comes from getShapeDrawableBuilder().
package com.hjq.shape.view;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatTextView;

import com.hjq.shape.builder.ShapeDrawableBuilder;

public class ShapeTextView extends AppCompatTextView {
    private ShapeDrawableBuilder builder;

    public ShapeTextView(Context context) {
        super(context);
    }

    public ShapeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeDrawableBuilder getShapeDrawableBuilder() {
        if (builder == null) {
            builder = new ShapeDrawableBuilder(this);
        }
        return builder;
    }
}
