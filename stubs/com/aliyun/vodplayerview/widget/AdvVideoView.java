// stand-in for the Aliyun VOD player UI module written for this app
package com.aliyun.vodplayerview.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/** The pre-roll overlay: a tips line, a back button and a full-screen button, each shown or hidden on request. */
public class AdvVideoView extends FrameLayout {
    final TextView tips;
    final ImageView back, full;

    public AdvVideoView(Context context) {
        super(context);
        tips = new TextView(context);
        back = new ImageView(context);
        back.setContentDescription("adv_back");
        full = new ImageView(context);
        full.setContentDescription("adv_full");
        addView(tips);
        addView(back);
        addView(full);
    }

    public void isShowAdvVideoTipsTextView(boolean show) {
        tips.setVisibility(show ? VISIBLE : GONE);
    }

    public void isShowAdvVideoBackIamgeView(boolean show) {
        back.setVisibility(show ? VISIBLE : GONE);
    }

    public void isShowAdvVideoFullImageView(boolean show) {
        full.setVisibility(show ? VISIBLE : GONE);
    }
}
