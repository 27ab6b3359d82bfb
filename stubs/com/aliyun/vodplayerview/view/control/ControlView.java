// stand-in for the Aliyun VOD player UI module written for this app
package com.aliyun.vodplayerview.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The player's control bar: a row that the player view fills with its buttons; show and hide report to the visible listener. */
public class ControlView extends LinearLayout {
    public interface OnShowMoreClickListener {
        void showMore();
    }

    public interface ControlViewVisibleListener {
        void show();

        void hide();
    }

    private ControlViewVisibleListener visibleListener;

    public ControlView(Context context) {
        super(context);
    }

    public ControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewVisibleListener(ControlViewVisibleListener l) {
        visibleListener = l;
    }

    public void show() {
        setVisibility(VISIBLE);
        if (visibleListener != null) visibleListener.show();
    }

    public void hide() {
        setVisibility(GONE);
        if (visibleListener != null) visibleListener.hide();
    }
}
