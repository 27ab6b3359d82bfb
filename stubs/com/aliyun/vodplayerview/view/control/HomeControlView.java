// stand-in for the Aliyun VOD player UI module written for this app
package com.aliyun.vodplayerview.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HomeControlView extends FrameLayout {
    public interface OnSeekListener {
        void onSeekStart(int progress);

        void onProgressChanged(int progress);

        void onSeekEnd(int progress);
    }

    public HomeControlView(Context context) {
        super(context);
    }

    public HomeControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
